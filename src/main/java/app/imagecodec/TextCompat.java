/*
 * Static wrappers that clip a rectangle out of a canvas, set font variation settings on a paint,
 * and mark a text input layout as important for autofill.
 */
package app.imagecodec;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

public final class TextCompat
{
    public static void clipOutRect(Canvas canvas, RectF rect)
    {
        canvas.clipOutRect(rect);
    }

    public static void setFontVariation(TextPaint paint, String settings)
    {
        paint.setFontVariationSettings(settings);
    }

    public static void setImportantForAutofill(TextInputLayout layout)
    {
        layout.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }
}
