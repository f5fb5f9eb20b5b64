/*
 * Dismisses the overlay service's popup and fading views at once on click. It first cancels the
 * pending hide runnable on the main handler, so a scheduled hide cannot run later, then hides each
 * view.
 */
package app.screenshot;

import android.os.Handler;
import android.view.View;

import com.draroza.screenshot.service.OverlayWindowService;

import concurrent.task.CommonExecutors;

public final class CloseOverlayClickListener implements View.OnClickListener {
    public final OverlayWindowService service;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Handler handler = CommonExecutors.MAIN_HANDLER;
        OverlayWindowService context = this.service;
        // removeCallbacks only clears callbacks queued on this same handler.
        handler.removeCallbacks(context.hideViewsRunnable);
        View popupView = context.popupView;
        // Either view may be null; views already gone are left untouched.
        if (popupView != null && popupView.getVisibility() != View.GONE) {
            popupView.setVisibility(View.GONE);
        }
        View fadingView = context.fadingView;
        if (fadingView != null && fadingView.getVisibility() != View.GONE) {
            fadingView.setVisibility(View.GONE);
        }
    }

    public CloseOverlayClickListener(OverlayWindowService overlayWindowService) {
        this.service = overlayWindowService;
    }
}
