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
        // Removes any queued hideViewsRunnable so a pending hide no longer runs after this manual
        // close.
        handler.removeCallbacks(context.hideViewsRunnable);
        View popupView = context.popupView;
        // Either view may be null; 8 is GONE, so views already gone are left untouched.
        if (popupView != null && popupView.getVisibility() != 8) {
            popupView.setVisibility(8);
        }
        View fadingView = context.fadingView;
        if (fadingView != null && fadingView.getVisibility() != 8) {
            fadingView.setVisibility(8);
        }
    }

    public CloseOverlayClickListener(OverlayWindowService overlayWindowService) {
        this.service = overlayWindowService;
    }
}
