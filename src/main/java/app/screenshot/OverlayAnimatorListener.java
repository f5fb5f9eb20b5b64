/*
 * Brackets an animation on the overlay service's fading view. At the start the view is made
 * visible at alpha 0; at the end it is reset to alpha 0 and hidden. Both callbacks skip the view
 * when the service has none.
 */
package app.screenshot;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.draroza.screenshot.service.OverlayWindowService;

public final class OverlayAnimatorListener extends AnimatorListenerAdapter {
    public final OverlayWindowService service;

    public OverlayAnimatorListener(OverlayWindowService overlayWindowService) {
        this.service = overlayWindowService;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        OverlayWindowService context = this.service;
        View view = context.fadingView;
        if (view != null) {
            // Alpha is reset before hiding, so the view is transparent again when the next run
            // starts.
            view.setAlpha(0.0f);
            view.setVisibility(View.GONE);
        }
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
        super.onAnimationStart(animator);
        OverlayWindowService context = this.service;
        View view = context.fadingView;
        if (view != null) {
            view.setAlpha(0.0f);
            // The view is made VISIBLE at alpha 0, so it takes part in drawing while starting
            // fully transparent.
            view.setVisibility(View.VISIBLE);
        }
    }
}
