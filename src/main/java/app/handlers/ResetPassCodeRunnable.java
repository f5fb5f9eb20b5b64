/*
 * Returns the passcode screen to its entry state: it sets the subtitle text, sets the digit count
 * to 0, leaves confirming mode and gives every dot view one shared image, undoing what
 * LockPassCodeRunnable sets.
 */
package app.handlers;

import android.widget.ImageView;

import com.draroza.base.activity.PassCodeActivity;

public final class ResetPassCodeRunnable implements Runnable {
    public final PassCodeActivity activity;

    public ResetPassCodeRunnable(PassCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        PassCodeActivity activity = this.activity;
        activity.subtitleView.setText(2131886612);
        activity.setDigitCount(0);
        activity.setConfirming(false);
        ImageView[] views = activity.dotViews;
        for (ImageView view : views) {
            view.setImageResource(2131230959);
        }
    }
}
