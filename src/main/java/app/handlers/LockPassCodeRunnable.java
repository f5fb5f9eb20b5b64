/*
 * Moves the passcode screen into its confirming step and sets every dot view to the same image
 * resource that ResetPassCodeRunnable uses; unlike that reset, it leaves the digit count and
 * subtitle as they are.
 */
package app.handlers;

import android.widget.ImageView;

import com.draroza.base.activity.PassCodeActivity;

public final class LockPassCodeRunnable implements Runnable {
    public final PassCodeActivity activity;

    public LockPassCodeRunnable(PassCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        PassCodeActivity activity = this.activity;
        activity.setConfirming(true);
        for (ImageView view : activity.dotViews) {
            view.setImageResource(2131230959);
        }
    }
}
