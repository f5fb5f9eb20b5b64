package base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.draroza.editor.CanvasItem;

/**
 * A canvas item placed in a box: x and y are its top-left corner in image pixels, and the box is
 * width by height scaled by scale. The item draws itself into that box (drawInRect) through the
 * matrix last given to applyMatrix, and is moved, resized and pinched by touches given in image
 * pixels.
 */
public abstract class Shape extends CanvasItem {
    public final Context context;
    public int alpha = 255;
    public float x;
    public float y;
    public float width;
    public float height;
    public float scale = 1.0f;
    public float appliedScale = 1.0f;
    public boolean resizable = true;
    public boolean rotatable;
    public boolean keepAspectRatio = true;
    public boolean movable = true;

    public final RectF bounds = new RectF();
    public final Matrix drawMatrix = new Matrix();

    private float lastX;
    private float lastY;
    private boolean resizing;
    private float pinchDistance;

    public Shape(Context context) {
        this.context = context;
    }

    /** Keeps the matrix that maps image pixels to the target canvas. */
    public void applyMatrix(Matrix matrix) {
        drawMatrix.set(composeMatrix(matrix));
    }

    public void drawItem(Canvas canvas) {
        canvas.save();
        canvas.concat(drawMatrix);
        drawInRect(canvas, bounds);
        canvas.restore();
    }

    public void drawInRect(Canvas canvas, RectF rectF) {
    }

    @Override
    public final void draw(Canvas canvas) {
        drawItem(canvas);
    }

    /** Moves the item's corner through the matrix, from the shown image's pixels into the canvas image's. */
    @Override
    public void transform(Matrix matrix) {
        float[] pts = {x, y};
        matrix.mapPoints(pts);
        x = pts[0];
        y = pts[1];
        updateBounds();
    }

    public void updateBounds() {
        refreshBounds();
    }

    public final void refreshBounds() {
        bounds.set(x, y, x + width * scale, y + height * scale);
    }

    public boolean contains(float px, float py) {
        return bounds.contains(px, py) || onHandle(px, py);
    }

    /** The resize handle is the bottom-right corner: up to 24 px around it, a quarter of the box at most. */
    private boolean onHandle(float px, float py) {
        float reach = Math.min(24f, Math.min(bounds.width(), bounds.height()) / 4f);
        return resizable && Math.abs(px - bounds.right) < reach && Math.abs(py - bounds.bottom) < reach;
    }

    /** One finger: a press on the corner resizes, elsewhere it moves. Coordinates are image pixels. */
    public boolean handleSingleTouch(MotionEvent event) {
        float px = event.getX();
        float py = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                resizing = onHandle(px, py);
                lastX = px;
                lastY = py;
                return contains(px, py);
            case MotionEvent.ACTION_MOVE:
                if (resizing) {
                    resizeBy(px - lastX, py - lastY);
                } else if (movable) {
                    moveBy(px - lastX, py - lastY);
                }
                lastX = px;
                lastY = py;
                return true;
            default:
                resizing = false;
                return true;
        }
    }

    /** Two fingers scale the item by the change of their distance. */
    public boolean handleMultiTouch(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return true;
        }
        float distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            pinchDistance = distance;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pinchDistance > 0 && resizable) {
            scale = scale * distance / pinchDistance;
            appliedScale = scale;
            pinchDistance = distance;
            updateBounds();
        }
        return true;
    }

    public void moveBy(float dx, float dy) {
        x += dx;
        y += dy;
        updateBounds();
    }

    /** Keeps the aspect ratio: the box grows by the larger of the two deltas. */
    public void resizeBy(float dx, float dy) {
        float shownWidth = width * scale;
        if (shownWidth <= 0 || width <= 0) {
            return;
        }
        float delta = Math.abs(dx) > Math.abs(dy) ? dx : dy * width / Math.max(height, 1f);
        scale = Math.max(10f, shownWidth + delta) / width;
        appliedScale = scale;
        updateBounds();
    }

    public void setPaintAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setPaintColor(int color) {
        setColor(color);
    }

    public void setPaintStrokeWidth(float strokeWidth) {
    }

    public void setTextSize(float size) {
    }

    /** Takes the alpha of the canvas's item paint. */
    public void applyParams(Paint params) {
        setPaintAlpha(params.getAlpha());
    }

    public void applyTransform(Matrix matrix) {
        transform(matrix);
    }
}
