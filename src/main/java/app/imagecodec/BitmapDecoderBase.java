/*
 * Adapts ImageDecoder to the t1.j_2 decoder interface. a() casts its input to an
 * ImageDecoder.Source and hands it to decodeSource. decodeSource reads the decoding options, lets
 * a BitmapHeaderListener set allocator, size and colour space once the header is known, and wraps
 * the decoded Bitmap. b() accepts any input that casts to a Source. Subclasses must also be
 * C1.d_2, because decodeSource casts this to that type.
 */
package app.imagecodec;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.util.Log;

import C1.r_2;
import C1.w_2;

import java.io.IOException;

import v1.u_2;

public abstract class BitmapDecoderBase<T>
    implements t1.j_2
{
    public final w_2 sharedPool = w_2.a();

    @Override
    public final u_2 a(Object obj, int i, int j, t1.h_2 options)
        throws IOException
    {
        return decodeSource((ImageDecoder.Source)obj, i, j, options);
    }

    @Override
    public final boolean b(Object imagedecoder, t1.h_2 options)
    {
        // The cast throws ClassCastException for anything that is not an ImageDecoder.Source, so b
        // returns true only when it returns at all.
        CutoutCompat.castToImageSource(imagedecoder);
        return true;
    }

    public final C1.e_2 decodeSource(ImageDecoder.Source source, int i, int j, t1.h_2 options)
            throws IOException {
        t1.b_2 decodeformat = (t1.b_2)options.c(r_2.f);
        C1.l_2 strategy = (C1.l_2)options.c(C1.l_2.f);
        t1.g_2<Boolean> hardwareOption = r_2.i_2;

        boolean flag;
        // A missing hardware option counts as false.
        if(options.c(hardwareOption) != null && ((Boolean)options.c(hardwareOption)).booleanValue())
        {
            flag = true;
        } else
        {
            flag = false;
        }
        t1.i colorSpace = (t1.i)options.c(r_2.g);
        BitmapHeaderListener listener = new BitmapHeaderListener(this, i, j, flag, decodeformat, strategy, colorSpace);
        C1.d_2 resourceDecoder = (C1.d_2)this;
        Bitmap bitmap = ImageDecoder.decodeBitmap(source, listener);
        if(Log.isLoggable("BitmapImageDecoder", 2))
        {
            bitmap.getWidth();
            bitmap.getHeight();
        }
        return new C1.e_2(bitmap, resourceDecoder.b);
    }

}
