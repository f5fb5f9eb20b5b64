/*
 * Makes an ImageDecoder allocate in hardware memory; BitmapHeaderListener calls it when its pool
 * check passes.
 */
package app.imagecodec;

import android.graphics.ImageDecoder;

public final class DecoderAllocatorCompat
{
    public static void setAllocatorType(ImageDecoder decoder)
    {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_HARDWARE);
    }
}
