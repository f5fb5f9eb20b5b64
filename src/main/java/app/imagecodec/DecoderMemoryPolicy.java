/*
 * Two unrelated setters: one puts an ImageDecoder on the low-RAM memory policy for RGB_565 hints,
 * the other sets a bottom app bar's spot shadow colour to 0.
 */
package app.imagecodec;

import android.graphics.ImageDecoder;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class DecoderMemoryPolicy
{
    public static void applyMemorySizePolicy(ImageDecoder decoder)
    {
        decoder.setMemorySizePolicy(ImageDecoder.MEMORY_POLICY_LOW_RAM);
    }

    public static void applySpotShadowColor(BottomAppBar bar)
    {
        bar.setOutlineSpotShadowColor(0);
    }
}
