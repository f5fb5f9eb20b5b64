/*
 * Configures an ImageDecoder once the image header is known. It chooses the hardware or software
 * allocator, a low-RAM memory policy for RGB_565 hints, a target size from the requested size and
 * a scaling strategy, and the target colour space. BitmapDecoderBase.decodeSource builds one
 * listener per decode from the options it reads, and the fields hold those values unchanged.
 */
package app.imagecodec;

import android.annotation.SuppressLint;
import android.graphics.ColorSpace;
import android.graphics.ImageDecoder;
import android.os.Build;
import android.util.Log;
import android.util.Size;

public final class BitmapHeaderListener implements ImageDecoder.OnHeaderDecodedListener {

    public final BitmapDecoderBase owner;

    public final int wid;
    public final int hei;
    public final boolean isHard;
    public final t1.b_2 hintFormat;
    public final C1.l_2 hintStrategy;
    public final t1.i colorSpace;

    public BitmapHeaderListener(BitmapDecoderBase base, int i, int j, boolean flag, t1.b_2 decodeformat, C1.l_2 strategy, t1.i preferredColorSpace)
    {
        this.owner = base;
        wid = i;
        hei = j;
        isHard = flag;
        hintFormat = decodeformat;
        hintStrategy = strategy;
        colorSpace = preferredColorSpace;
    }

    @SuppressLint("Override")
    @Override
    public void onHeaderDecoded(ImageDecoder imagedecoder, android.graphics.ImageDecoder.ImageInfo imageinfo, android.graphics.ImageDecoder.Source source)
    {
        // The owner's shared w_2 is asked with the requested size, the hardware flag and false;
        // true selects the hardware allocator, false the software one.
        if(owner.sharedPool.b(wid, hei, isHard, false))
        {
            DecoderAllocatorCompat.setAllocatorType(imagedecoder);
        } else
        {
            MiscCompat.setAllocatorDefault(imagedecoder);
        }
        if(hintFormat == t1.b_2.PREFER_RGB_565)
        {
            DecoderMemoryPolicy.applyMemorySizePolicy(imagedecoder);
        }
        imagedecoder.setOnPartialImageListener(new PartialImageListener());
        Size size = imageinfo.getSize();
        // Integer.MIN_VALUE means "use the original dimension"
        int i = wid;
        // Example: wid 0x80000000 with a source 4000 pixels wide gives i = 4000, so the strategy
        // sees the original width as the requested one.
        if(wid == 0x80000000)
        {
            i = size.getWidth();
        }
        int j = hei;
        if(hei == 0x80000000)
        {
            j = size.getHeight();
        }
        // The strategy returns one factor that is applied to both axes, which keeps the aspect
        // ratio; a 4000x3000 source with factor 0.25 gives a 1000x750 target, rounding each side.
        float f = hintStrategy.b(size.getWidth(), size.getHeight(), i, j);
        int targetWidth = Math.round(f * (float)size.getWidth());
        int targetHeight = Math.round(f * (float)size.getHeight());
        if(Log.isLoggable("ImageDecoder", 2))
        {
            size.getWidth();
            size.getHeight();
        }
        imagedecoder.setTargetSize(targetWidth, targetHeight);
        if(Build.VERSION.SDK_INT >= 28)
        {
            boolean flag;
            // Display P3 is used only when it was requested and the source reports a wide-gamut
            // colour space; every other case, including a null source colour space, falls back to
            // sRGB.
            if(colorSpace == t1.i.DISPLAY_P3 && imageinfo.getColorSpace() != null && imageinfo.getColorSpace().isWideGamut())
            {
                flag = true;
            } else
            {
                flag = false;
            }
            imagedecoder.setTargetColorSpace(ColorSpace.get(flag ? android.graphics.ColorSpace.Named.DISPLAY_P3 : android.graphics.ColorSpace.Named.SRGB));
        } else
        if(Build.VERSION.SDK_INT >= 26)
        {
            imagedecoder.setTargetColorSpace(ColorSpace.get(android.graphics.ColorSpace.Named.SRGB));
            return;
        }
    }
}
