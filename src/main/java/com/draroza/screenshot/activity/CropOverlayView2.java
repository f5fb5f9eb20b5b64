/*
 * Lets the user mark a horizontal band of a bitmap and cut the bitmap down to it. The constructor
 * stacks an image view, a shading overlay, two handle bars and three buttons. showCutter shows the
 * handles across the full image height, CropTouchListener moves them by writing cropTop and
 * cropBottom, and cropSelection maps that band onto bitmap rows and goes back to the guide state.
 * The constructor never sets bitmap, so showCutter does nothing until a caller assigns it, and
 * busy makes all three entry points return at once.
 */
package com.draroza.screenshot.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class CropOverlayView2 extends FrameLayout {
    /**
     * Band edges are in view pixels of this panel, the same coordinates as touch y; the top handle
     * starts at cropTop and the bottom handle ends at cropBottom.
     */
    public int cropBottom;
    public final Button cancelButton;
    public final CropFrameView bottomHandle;
    public final int handleGap;
    public int cropTop;
    public final CropFrameView topHandle;
    public Bitmap bitmap;
    public boolean busy;
    public final View overlay;
    public final int minHeight;
    public final Button cutButton;
    public final int handleSize;
    public int lastTouchY;
    /**
     * Set on touch-down and cleared on touch-up; if both are true, moves drag only the top edge.
     */
    public boolean draggingBottom;
    public boolean draggingTop;
    public final PreviewImageView imageView;
    public final Button guideButton;

    public CropOverlayView2(Context context) {
        super(context, null);
        this.imageView = new PreviewImageView(context, null, 0);
        this.topHandle = new CropFrameView(context);
        this.bottomHandle = new CropFrameView(context);
        this.overlay = new View(context);
        Button guideBtn = new Button(context);
        guideBtn.setText(2131886380);
        this.guideButton = guideBtn;
        Button cutBtn = new Button(context);
        cutBtn.setText(2131886267);
        this.cutButton = cutBtn;
        Button cancelBtn = new Button(context);
        cancelBtn.setText(2131886190);
        this.cancelButton = cancelBtn;
        // These are raw pixels, not scaled by density: handleSize is each handle's height,
        // handleGap is the smallest space the drag code keeps between the edges, and minHeight
        // keeps cropTop that far above the view bottom and cropBottom that far below its top.
        this.minHeight = 40;
        this.handleSize = 80;
        this.handleGap = 160;
        this.imageView.setScaleType(ImageView.ScaleType.FIT_START);
        // Later children draw on top: the image first, then the overlay, then the handles, then
        // the buttons.
        addView(this.imageView, -1, -2);
        addView(this.overlay, -1, -1);
        this.topHandle.setTopLine(true);
        addView(this.topHandle, -1, this.handleSize);
        addView(this.bottomHandle, -1, this.handleSize);
        this.overlay.setWillNotDraw(false);
        // Guide and cut buttons share the bottom-end corner; cancel gets only vertical gravity and
        // sits at the bottom start.
        FrameLayout.LayoutParams lpGuide = new FrameLayout.LayoutParams(-2, -2);
        lpGuide.gravity = Gravity.BOTTOM | Gravity.END;
        addView(guideBtn, lpGuide);
        guideBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#F44336")));
        guideBtn.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams lpCut = new FrameLayout.LayoutParams(-2, -2);
        lpCut.gravity = Gravity.BOTTOM | Gravity.END;
        addView(cutBtn, lpCut);
        cutBtn.setBackgroundTintList(ColorStateList.valueOf(-16121));
        cutBtn.setTextColor(Color.BLACK);
        FrameLayout.LayoutParams lpCancel = new FrameLayout.LayoutParams(-2, -2);
        lpCancel.gravity = Gravity.BOTTOM;
        addView(cancelBtn, lpCancel);
        cancelBtn.setBackgroundTintList(ColorStateList.valueOf(-16121));
        cancelBtn.setTextColor(Color.BLACK);
        this.setOnTouchListener(new CropTouchListener(this));
        this.overlay.setBackgroundColor(Color.TRANSPARENT);
        this.overlay.invalidate();
        this.topHandle.setVisibility(View.GONE);
        this.bottomHandle.setVisibility(View.GONE);
        this.overlay.setVisibility(View.GONE);
        this.cutButton.setVisibility(View.GONE);
        this.cancelButton.setVisibility(View.GONE);
        // The drawable is given this panel, and handle moves invalidate the overlay so it redraws.
        this.overlay.setBackground(new ShadeDrawable(this));
    }

    public final boolean isBusy() {
        return busy;
    }

    public final void setBusy(boolean busy) {
        this.busy = busy;
    }

    public final Button getGuideButton() {
        return guideButton;
    }

    public final Button getCutButton() {
        return cutButton;
    }

    public final Button getCancelButton() {
        return cancelButton;
    }

    public final void showGuide() {
        CropOverlayView2 panel = this;
        if (busy) {
            return;
        }
        panel.topHandle.setVisibility(View.GONE);
        panel.cropTop = 0;
        panel.bottomHandle.setVisibility(View.GONE);
        panel.cropBottom = panel.imageView.getHeight();
        // Both handles were just hidden, so the overlay is hidden here too.
        if (panel.topHandle.getVisibility() == View.VISIBLE || panel.bottomHandle.getVisibility() == View.VISIBLE) {
            panel.overlay.invalidate();
        } else {
            panel.overlay.setVisibility(View.GONE);
        }
        panel.cutButton.setVisibility(View.GONE);
        panel.cancelButton.setVisibility(View.GONE);
        panel.guideButton.setVisibility(View.VISIBLE);
    }

    public final void showCutter() {
        if (busy) return;
        Bitmap sourceBitmap = bitmap;
        if (sourceBitmap == null) return;
        // The bitmap needs at least twice the guide button's height, e.g. 192 rows for a 96-pixel
        // button; cropSelection hides the guide button by the same test.
        if (sourceBitmap.getHeight() < this.guideButton.getHeight() * 2)
            return;
        // The net result of the steps below is cropTop 0, cropBottom equal to the view height, and
        // the bottom handle at height minus handleSize, e.g. 920 in a 1000-pixel view.
        this.topHandle.setVisibility(View.VISIBLE);
        if (this.bottomHandle.getVisibility() != View.VISIBLE) {
            this.cropBottom = this.imageView.getHeight();
        }
        this.cropTop = 0;
        if (this.bottomHandle.getVisibility() == View.VISIBLE) {
            int newTop = this.cropTop + this.handleGap;
            if (newTop > this.cropBottom) {
                this.cropBottom = newTop;
                bottomHandle.setTranslationY(cropBottom - handleSize);
            }
        }
        this.topHandle.setTranslationY((float) this.cropTop);
        if (this.topHandle.getVisibility() != View.VISIBLE) {
            this.cropTop = 0;
        }
        this.bottomHandle.setVisibility(View.VISIBLE);
        this.cropBottom = this.imageView.getHeight();
        if (this.topHandle.getVisibility() == View.VISIBLE) {
            int newBottom = this.cropBottom - this.handleGap;
            // Only true when the view is shorter than handleGap; cropTop never goes below 0.
            if (newBottom < this.cropTop) {
                this.cropTop = Math.max(0, newBottom);
                this.topHandle.setTranslationY((float) this.cropTop);
            }
        }
        this.bottomHandle.setTranslationY((float) this.cropBottom - this.handleSize);
        this.overlay.setVisibility(View.VISIBLE);
        this.overlay.invalidate();
    }

    /**
     * Returns the bitmap cut to the band, or null when busy, when bitmap is null, when the view
     * has no height, when a handle is hidden, or when the band covers the whole image or none of
     * it; unless busy, it always resets to the guide state.
     */
    public final Bitmap cropSelection() {
        CropOverlayView2 panel = this;
        if (panel.busy) return null;
        Bitmap source = panel.bitmap;
        Bitmap cropped = null;
        if (!panel.busy && source != null) {
            int viewHeight = panel.imageView.getHeight();
            source.getWidth();
            int imgHeight = source.getHeight();
            if (viewHeight != 0) {
                // Map view coordinates of the handles to bitmap rows.
                float scaleY = imgHeight / ((float) viewHeight);
                if (panel.topHandle.getVisibility() == View.VISIBLE && panel.bottomHandle.getVisibility() == View.VISIBLE) {
                    // The casts truncate; e.g. a 2000-row bitmap in a 1000-pixel view gives scaleY
                    // 2, so edges 100 and 600 become rows 200 to 1200, a 1000-row cut.
                    int top = (int) (panel.cropTop * scaleY);
                    int bottom = (int) (panel.cropBottom * scaleY);
                    if (top != 0 || bottom != imgHeight) {
                        if (top < imgHeight && bottom > 0) {
                            int h = bottom - top;
                            if (h > 0) {
                                cropped = Bitmap.createBitmap(source, 0, top, source.getWidth(), h);
                            }
                        }
                    }
                }
            }
        }
        panel.cutButton.setVisibility(GONE);
        panel.guideButton.setVisibility(VISIBLE);
        panel.cancelButton.setVisibility(GONE);
        panel.overlay.setVisibility(GONE);
        panel.topHandle.setVisibility(GONE);
        panel.bottomHandle.setVisibility(GONE);
        // The cut bitmap replaces both the stored and the shown image, so later cuts work on it.
        if (cropped != null) {
            panel.bitmap = cropped;
            panel.imageView.setImageBitmap(cropped);
            if (cropped.getHeight() < panel.guideButton.getHeight() * 2)
                panel.guideButton.setVisibility(View.GONE);
        }
        return cropped;
    }
}
