/*
 * Holds three anti-aliased text paints and the text layouts built with them. The fill paint is
 * plain white. The glow paint is a 10-pixel stroke blurred with radius 15. The outline paint is a
 * 3-pixel stroke blurred with radius 30.
 */
package app.editor.items;

import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.StaticLayout;
import android.text.TextPaint;

public final class TextPaints {
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG.
     */
    public final TextPaint fillPaint = new TextPaint(1);
    public final TextPaint glowPaint = new TextPaint(1);
    public final TextPaint outlinePaint = new TextPaint(1);

    public StaticLayout textLayout;
    public StaticLayout glowLayout;
    public StaticLayout outerGlowLayout;

    public TextPaints() {
        fillPaint.setColor(Color.WHITE);
        fillPaint.setTextAlign(Paint.Align.LEFT);
        fillPaint.setStrokeWidth(2.0f);
        fillPaint.setStyle(Paint.Style.FILL);
        glowPaint.setTextAlign(Paint.Align.LEFT);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeWidth(10.0f);
        glowPaint.setMaskFilter(new BlurMaskFilter(15.0f, BlurMaskFilter.Blur.NORMAL));
        outlinePaint.setTextAlign(Paint.Align.LEFT);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3.0f);
        outlinePaint.setMaskFilter(new BlurMaskFilter(30.0f, BlurMaskFilter.Blur.NORMAL));
    }
}
