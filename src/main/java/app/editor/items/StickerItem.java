/*
 * Bitmap image item: setImage sets the bitmap, position and scale, and sizes the item to the
 * bitmap's pixels. drawInRect stretches the whole bitmap into a rectangle with paint, whose alpha
 * follows setPaintAlpha.
 */
package app.editor.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.draroza.editor.CanvasView;

import base.Shape;

public class StickerItem extends Shape {
    public Bitmap bitmap;
    public final Paint paint;

    public StickerItem(Context context) {
        super(context);
        kind = CanvasView.ItemKind.STICKER;
        paint = new Paint();
    }

    @Override
    public final void setPaintAlpha(int alpha) {
        this.alpha = alpha;
        this.paint.setAlpha(alpha);
    }

    @Override
    public final void drawInRect(Canvas canvas, RectF rectF) {
        // A null source rect draws the full bitmap, scaled to fill rectF.
        canvas.drawBitmap(this.bitmap, null, rectF, this.paint);
    }

    /**
     * scale and appliedScale are both set to the given scale. Width and height equal the bitmap's
     * pixel size, so updateBounds then works from the new image.
     */
    public final void setImage(Bitmap bitmap, float x, float y, float scale) {
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.appliedScale = scale;
        this.width = (float) bitmap.getWidth();
        this.height = (float) bitmap.getHeight();
        updateBounds();
    }
}
