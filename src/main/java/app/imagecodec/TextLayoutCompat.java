/*
 * Creates PrecomputedText parameter builders from a paint and writes a cutout mode into window
 * layout parameters.
 */
package app.imagecodec;

import android.text.PrecomputedText;
import android.text.TextPaint;
import android.view.WindowManager;

public final class TextLayoutCompat
{
    public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint paint)
    {
        return new PrecomputedText.Params.Builder(paint);
    }

    public static void setCutoutMode(WindowManager.LayoutParams params, int mode)
    {
        // The mode is stored as given, with no check against the defined cutout constants.
        params.layoutInDisplayCutoutMode = mode;
    }
}
