package com.draroza.editor;

import android.graphics.Canvas;
import android.graphics.Matrix;

public abstract class CanvasItem {

    public CanvasView.ItemKind state = CanvasView.ItemKind.READY;
    // What the item is; CanvasView picks the items a touch may select by it.
    public CanvasView.ItemKind kind = CanvasView.ItemKind.READY;
    public String text;

    public final Matrix matrix = new Matrix();
    public int color;

    public int offsetX = 0;
    public int offsetY = 0;

    public void touchDown(float x, float y) {
    }

    public void touchUp() {
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setWidth(int width) {
    }

    public void setAngle(float degree) {
    }

    /**
     * Offsets accumulate, and applyOffset later translates by the running total: moving by (5, 3)
     * twice gives an offset of (10, 6).
     */
    public final void move(int dx, int dy) {
        offsetX += dx;
        offsetY += dy;
    }

    public abstract void draw(Canvas canvas);

    /** Maps the item's image-pixel geometry through matrix onto the canvas it is drawn on next. */
    public void applyMatrix(Matrix matrix) {
    }

    public Matrix composeMatrix(Matrix matrix) {
        return applyOffset(matrix);
    }

    public void drawItem(Canvas canvas) {
        draw(canvas);
    }

    /** Extends the item to a new touch point (image pixels) while it is being drawn. */
    public void dragTo(float x, float y) {
    }

    /** Frees what the item holds once it has left the canvas for good. */
    public void release() {
    }

    public abstract void transform(Matrix matrix);

    // Puts the item's offset in front of the given matrix; without an offset the matrix is returned as is.
    public final Matrix applyOffset(Matrix matrix) {
        if (offsetX != 0 || offsetY != 0) {
            this.matrix.reset();
            this.matrix.setTranslate(offsetX, offsetY);
            this.matrix.postConcat(matrix);
            // The returned matrix is this item's own field, so the next call with a nonzero offset
            // overwrites it.
            return this.matrix;
        }
        return matrix;
    }
}
