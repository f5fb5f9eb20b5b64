/*
 * Static helpers for display-cutout and image-source calls; each takes one argument and returns
 * nothing.
 */
package app.imagecodec;

import android.graphics.ImageDecoder;
import android.view.DisplayCutout;
import android.view.WindowManager;

public final class CutoutCompat
{
    public static void getCutoutBottomInset(DisplayCutout cutout)
    {
        cutout.getSafeInsetBottom();
    }

    public static void resetCutoutMode(WindowManager.LayoutParams params)
    {
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
    }

    public static void castToImageSource(Object source)
    {
        // Works as a type check: an argument that is not a Source throws ClassCastException here,
        // which BitmapDecoderBase.b relies on.
        ImageDecoder.Source s = (ImageDecoder.Source) source;
    }
}
