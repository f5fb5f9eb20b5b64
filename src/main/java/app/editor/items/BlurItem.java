/*
 * Blurred-region item: a rectangle over sourceBitmap whose covered pixels are cropped, blurred
 * with RenderScript or BlurUtils, and kept in previewBitmap. moveBy, resizeBy and the end of a
 * touch gesture call updatePreview, which crops by the item's x, y, width and height. dragTo
 * instead crops by the start and end points, mapped into cropStart and cropEnd. The dragging flag
 * is set on touch down and cleared on up; while it is set, updatePreview blurs a quarter-scale
 * crop of large areas. With useDefaultTransform set, transforming and drawing fall back to Shape,
 * and each rebuild recycles the previous preview.
 */
package app.editor.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.MotionEvent;

import app.util.AppUtils;

import base.Shape;

import blur.BlurUtils;

public final class BlurItem extends Shape {
    /**
     * One RenderScript context, created when the class loads, is shared by every instance;
     * blurBitmap is synchronized because all calls go through it.
     */
    public static final RenderScript renderScript = RenderScript.create(AppUtils.getAppContext());
    public boolean dragging;
    public float endX;
    public float endY;
    /**
     * Both points are written without a null check in applyMatrix, so they must be assigned before
     * applyMatrix or dragTo runs.
     */
    public PointF cropEnd;
    public PointF cropStart;
    public float startX;
    public float startY;
    /**
     * Pixels the blur reads from; the item's rectangle is clipped to this bitmap's bounds before
     * cropping.
     */
    public Bitmap sourceBitmap;
    public Bitmap previewBitmap;
    public boolean useDefaultTransform;
    public boolean useAltBlur;
    /**
     * Callers clamp this to 1..25 before blurring, the range ScriptIntrinsicBlur accepts;
     * updatePreview also scales it down with the crop.
     */
    public int blurRadius;

    public BlurItem(Context context) {
        super(context);
    }

    /**
     * Returns a new mutable copy with the blur applied and leaves the input bitmap unchanged. The
     * Element.U8_4 intrinsic works on four 8-bit channels per pixel. The allocations and script
     * are destroyed only after copyTo has filled the output.
     */
    public static synchronized Bitmap blurBitmap(Bitmap bitmap, int radius) {
        Bitmap output = bitmap.copy(bitmap.getConfig(), true);
        RenderScript rs = renderScript;
        Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, output);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(output);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        return output;
    }

    @Override
    public final void applyMatrix(Matrix matrix) {
        if (!this.useDefaultTransform) {
            Matrix matrix2 = composeMatrix(matrix);
            float[] ptsStart = new float[]{this.startX, this.startY};
            float[] ptsEnd = new float[]{this.endX, this.endY};
            // The inverted matrix is discarded; invert only tests invertibility, and a singular
            // matrix leaves the raw start and end points in place.
            if (matrix2.invert(new Matrix())) {
                matrix2.mapPoints(ptsStart);
                matrix2.mapPoints(ptsEnd);
            }
            this.cropStart.x = ptsStart[0];
            this.cropStart.y = ptsStart[1];
            this.cropEnd.x = ptsEnd[0];
            this.cropEnd.y = ptsEnd[1];
            return;
        }
        super.applyMatrix(matrix);
    }

    @Override
    public final void drawItem(Canvas canvas) {
        if (!this.useDefaultTransform) {
            if (this.previewBitmap != null && !this.previewBitmap.isRecycled()) {
                // min and max normalise the corners, so a drag in any direction gives a valid
                // rect, e.g. start (50,80) and end (10,20) give (10,20,50,80).
                int cx = (int) Math.min(this.cropStart.x, this.cropEnd.x);
                int cy = (int) Math.min(this.cropStart.y, this.cropEnd.y);
                int cx2 = (int) Math.max(this.cropStart.x, this.cropEnd.x);
                int cy2 = (int) Math.max(this.cropStart.y, this.cropEnd.y);
                canvas.drawBitmap(this.previewBitmap, new Rect(0, 0, this.previewBitmap.getWidth(), this.previewBitmap.getHeight()), new Rect(cx, cy, cx2, cy2), null);
                return;
            }
            return;
        }
        super.drawItem(canvas);
    }

    @Override
    public final void dragTo(float x, float y) {
        this.dragging = true;
        if (this.sourceBitmap == null) {
            return;
        }
        this.endX = x;
        this.endY = y;
        // An identity matrix passed through applyMatrix recomputes cropStart and cropEnd from the
        // new end point before the crop is taken.
        applyMatrix(new Matrix());
        int cx = (int) Math.min(this.cropStart.x, this.cropEnd.x);
        int cy = (int) Math.min(this.cropStart.y, this.cropEnd.y);
        int cx2 = (int) Math.max(this.cropStart.x, this.cropEnd.x);
        int cy2 = (int) Math.max(this.cropStart.y, this.cropEnd.y);
        // The width is cut at the source's right edge, and a negative origin is then shifted in.
        // For example, cx=-10, cx2=40 and a source 100 wide give cw=min(50,110)=50, then cw=40 and
        // cx=0.
        int cw = Math.min(cx2 - cx, this.sourceBitmap.getWidth() - cx);
        int ch = Math.min(cy2 - cy, this.sourceBitmap.getHeight() - cy);
        if (cw > 0 && ch > 0) {
            if (cx < 0) {
                cw += cx;
                cx = 0;
            }
            if (cy < 0) {
                ch += cy;
                cy = 0;
            }
            if (cw > 0 && ch > 0) {
                Bitmap crop = Bitmap.createBitmap(this.sourceBitmap, cx, cy, cw, ch);
                if (this.previewBitmap != null && !this.previewBitmap.isRecycled()) {
                    this.previewBitmap.recycle();
                }
                // This crop is always taken at full resolution, even while dragging.
                int radius = Math.max(1, Math.min(25, this.blurRadius));
                if (this.useAltBlur) {
                    this.previewBitmap = BlurUtils.blur(crop, radius);
                } else {
                    this.previewBitmap = blurBitmap(crop, radius);
                }
                // The crop is kept if the blur returned that same bitmap or it is sourceBitmap itself.
                if (crop != this.previewBitmap && !crop.isRecycled() && crop != this.sourceBitmap) {
                    crop.recycle();
                    return;
                }
                return;
            }
            return;
        }
    }

    @Override
    public final void release() {
        // Only the preview is released; sourceBitmap is left untouched.
        if (this.previewBitmap != null && !this.previewBitmap.isRecycled()) {
            this.previewBitmap.recycle();
            this.previewBitmap = null;
        }
    }

    @Override
    public final void drawInRect(Canvas canvas, RectF rectF) {
        if (this.previewBitmap != null && !this.previewBitmap.isRecycled()) {
            float ix = this.x;
            float iy = this.y;
            // sx and sy are how far the item hangs off the source's left and top edges. The
            // preview covers only the visible part, so it is drawn offset by that amount.
            float sx = Math.max(0.0f, -ix);
            float sy = Math.max(0.0f, -iy);
            float sw = (float) this.previewBitmap.getWidth();
            float sh = (float) this.previewBitmap.getHeight();
            float dw = rectF.width();
            float dh = rectF.height();
            // Output pixels per item unit. For example, x=-20, width 100, a source 200 wide and a
            // rect 50 wide give kx=0.5, dx=left+10, visibleW=80 and a destination 40 wide.
            float kx = dw / this.width;
            float ky = dh / this.height;
            float dx = rectF.left + (sx * kx);
            float dy = rectF.top + (sy * ky);
            int left = Math.max(0, (int) ix);
            int top = Math.max(0, (int) iy);
            int right = Math.min(this.sourceBitmap.getWidth(), ((int) ix) + ((int) this.width));
            int bottom = Math.min(this.sourceBitmap.getHeight(), ((int) iy) + ((int) this.height));
            float visibleW = (float) Math.max(0, right - left);
            float visibleH = (float) Math.max(0, bottom - top);
            canvas.drawBitmap(this.previewBitmap, new Rect(0, 0, (int) sw, (int) sh), new RectF(dx, dy, (visibleW * kx) + dx, (visibleH * ky) + dy), null);
        }
    }

    @Override
    public final boolean handleMultiTouch(MotionEvent motionEvent) {
        // The flag is set before super, so previews rebuilt during
        // the gesture use the fast path.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN || motionEvent.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            this.dragging = true;
        }
        boolean ret = super.handleMultiTouch(motionEvent);
        // Clearing the flag first makes the final preview full
        // resolution.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP || motionEvent.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            this.dragging = false;
            this.updatePreview();
        }
        return ret;
    }

    @Override
    public final boolean handleSingleTouch(MotionEvent motionEvent) {
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.dragging = true;
        }
        boolean ret = super.handleSingleTouch(motionEvent);
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP || motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            this.dragging = false;
            this.updatePreview();
        }
        return ret;
    }

    @Override
    public final void moveBy(float dx, float dy) {
        // The item's position picks which source pixels are blurred, so every move rebuilds the
        // preview.
        super.moveBy(dx, dy);
        updatePreview();
    }

    @Override
    public final void resizeBy(float dx, float dy) {
        float scale = this.scale;
        // Screen deltas are divided by scale to get item units, e.g. dx=30 at scale 2 adds 15 to
        // width; each side stays at least 10.
        float dw = dx / scale;
        float dh = dy / scale;
        float width = this.width + dw;
        float height = this.height + dh;
        if (height < 10.0f) {
            height = 10.0f;
        }
        if (width < 10.0f) {
            width = 10.0f;
        }
        this.width = width;
        this.height = height;
        this.appliedScale = scale;
        // Bounds are updated before the preview, which reads the new width and height.
        updateBounds();
        updatePreview();
    }

    public final void updatePreview() {
        if (this.sourceBitmap == null) {
            return;
        }
        float ix = this.x;
        float iy = this.y;
        float iw = this.width;
        float ih = this.height;
        // The item rectangle is clipped to the source, e.g. x=-20, width 100 and a source 50 wide
        // give left=0, right=50, cw=50.
        int left = Math.max(0, (int) ix);
        int top = Math.max(0, (int) iy);
        int right = Math.min(this.sourceBitmap.getWidth(), ((int) ix) + ((int) iw));
        int bottom = Math.min(this.sourceBitmap.getHeight(), ((int) iy) + ((int) ih));
        int cw = right - left;
        int ch = bottom - top;
        // An item wholly outside the source has no preview at all; drawing methods check for null.
        if (cw <= 0 || ch <= 0) {
            if (this.previewBitmap != null && !this.previewBitmap.isRecycled()) {
                this.previewBitmap.recycle();
            }
            this.previewBitmap = null;
            return;
        }
        // Blur a downscaled copy while dragging large areas to keep the preview fast
        float kx = 1.0f;
        if (this.dragging && Math.max(cw, ch) > 200) {
            // For example, an 800x300 area while dragging is blurred as a 200x75 bitmap.
            kx = 0.25f;
        }
        Bitmap crop;
        if (kx == 1.0f) {
            crop = Bitmap.createBitmap(this.sourceBitmap, left, top, cw, ch);
        } else {
            Matrix m = new Matrix();
            m.postScale(kx, kx);
            crop = Bitmap.createBitmap(this.sourceBitmap, left, top, cw, ch, m, true);
        }
        if (this.previewBitmap != null && !this.previewBitmap.isRecycled()) {
            this.previewBitmap.recycle();
        }
        // The radius shrinks with the crop so the look stays similar, e.g. 20 becomes 5 at 0.25,
        // while 2 becomes 0 and is raised to 1.
        int radius = (int) ((float) this.blurRadius * kx);
        if (radius < 1) radius = 1;
        if (radius > 25) radius = 25;
        if (this.useAltBlur) {
            this.previewBitmap = BlurUtils.blur(crop, radius);
        } else {
            this.previewBitmap = blurBitmap(crop, radius);
        }
        if (crop != null) {
            if (crop != this.previewBitmap && !crop.isRecycled() && crop != this.sourceBitmap) {
                crop.recycle();
            }
        }
    }
}
