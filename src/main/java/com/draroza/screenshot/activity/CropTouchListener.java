/*
 * Drags the crop panel's top or bottom edge with one finger. The touch-down picks the handle under
 * the finger, each move shifts that edge by the change in y and clamps it, and the handle view
 * follows by translation. It claims the gesture from the parent while a handle is held and always
 * consumes the event.
 */
package com.draroza.screenshot.activity;

import android.view.MotionEvent;
import android.view.View;

import kotlin.ranges.RangesKt;

public final class CropTouchListener implements View.OnTouchListener {
    public final CropOverlayView2 panel;

    public CropTouchListener(CropOverlayView2 panel) {
        this.panel = panel;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int y = (int) event.getY();
        CropOverlayView2 panel = this.panel;
        // A touch hits a handle only inside its band: from cropTop to cropTop plus handleSize for
        // the top, and within handleSize above cropBottom for the bottom.
        boolean nearTop = (y >= panel.cropTop && y - panel.cropTop < panel.handleSize);
        boolean nearBottom = (y <= panel.cropBottom && panel.cropBottom - y < panel.handleSize);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            panel.draggingTop = (panel.topHandle.getVisibility() == View.VISIBLE) && nearTop;
            panel.draggingBottom = (panel.bottomHandle.getVisibility() == View.VISIBLE) && nearBottom;
            panel.lastTouchY = y;
            // Stops the parent from intercepting the moves, such as for scrolling, only when a
            // handle is grabbed.
            v.getParent().requestDisallowInterceptTouchEvent(panel.draggingTop || panel.draggingBottom);
        } else if (action == MotionEvent.ACTION_MOVE) {
            int imageHeight = panel.imageView.getHeight();
            if (panel.draggingTop) {
                int delta = y - panel.lastTouchY;
                panel.lastTouchY = y;
                int newTop = panel.cropTop + delta;
                // Keep the top edge at least handleGap above the bottom edge.
                int gap = panel.cropBottom - panel.handleGap;
                if (gap < 0) {
                    // coerceIn throws when its minimum exceeds its maximum, so the bounds swap
                    // when cropBottom is under handleGap; e.g. cropBottom 1000 limits the top to
                    // 840, and the checks below keep it between 0 and the view height minus
                    // minHeight.
                    panel.cropTop = RangesKt.coerceIn(newTop, gap, 0);
                } else {
                    panel.cropTop = RangesKt.coerceIn(newTop, 0, gap);
                }
                if (panel.cropTop < 0) panel.cropTop = 0;
                if (panel.cropTop > panel.imageView.getHeight() - panel.minHeight)
                    panel.cropTop = panel.imageView.getHeight() - panel.minHeight;
                panel.topHandle.setTranslationY(panel.cropTop);
            } else if (panel.draggingBottom) {
                int delta = y - panel.lastTouchY;
                panel.lastTouchY = y;
                int newBottom = panel.cropBottom + delta;
                // Keep the bottom edge at least handleGap below the top edge.
                int gap = panel.cropTop + panel.handleGap;
                // The bounds run from cropTop plus handleGap up to the view height, swapped when
                // that sum is larger; e.g. cropTop 100 in a 1000-pixel view keeps the bottom
                // between 260 and 1000.
                if (gap > imageHeight) {
                    panel.cropBottom = RangesKt.coerceIn(newBottom, imageHeight, gap);
                } else {
                    panel.cropBottom = RangesKt.coerceIn(newBottom, gap, imageHeight);
                }
                if (panel.cropBottom < panel.minHeight) panel.cropBottom = panel.minHeight;
                if (panel.cropBottom > panel.imageView.getHeight())
                    panel.cropBottom = panel.imageView.getHeight();
                panel.bottomHandle.setTranslationY(panel.cropBottom - panel.handleSize);
            }
            panel.overlay.invalidate();
        } else if (action == MotionEvent.ACTION_UP) {
            panel.draggingTop = false;
            panel.draggingBottom = false;
            v.getParent().requestDisallowInterceptTouchEvent(false);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            v.getParent().requestDisallowInterceptTouchEvent(false);
        }
        return true;
    }
}
