/*
 * Handles a dialog button press for the activity it was built with: kind 0 starts the photo viewer
 * from that activity, and any other kind finishes the activity and then passes it to
 * ActivityFinisher.afterFinish.
 */
package app.viewer;

import android.app.Activity;
import android.content.DialogInterface;

import com.draroza.screenshot.activity.PhotoViewerActivity;

import app.support.ActivityFinisher;

/**
 * Dialog button handler bound to an activity.
 *
 * kind 0 - opens the photo viewer
 * kind 1 - finishes the activity
 */
public final class ActivityClickListener implements DialogInterface.OnClickListener {
    /**
     * Set once in the constructor; only 0 is tested, so 1 and every other value take the finish
     * branch.
     */
    public final int kind;

    public final Activity activity;

    public ActivityClickListener(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                Activity activity = this.activity;
                activity.startActivity(PhotoViewerActivity.newIntent(activity, false));
                return;
            default:
                this.activity.finish();
                // Runs after finish(), so the hook receives an activity that is already finishing
                // rather than one still running normally.
                ActivityFinisher.afterFinish(this.activity);
                return;
        }
    }
}
