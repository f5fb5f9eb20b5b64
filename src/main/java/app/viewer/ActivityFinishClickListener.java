/*
 * Handles a dialog button press for one activity: kind 0 starts the photo viewer from it, and any
 * other kind only calls finish(), with no follow-up hook.
 */
package app.viewer;

import android.app.Activity;
import android.content.DialogInterface;

import com.draroza.screenshot.activity.PhotoViewerActivity;

/**
 * Dialog button handler bound to an activity.
 *
 * kind 0 - opens the photo viewer
 * kind 1 - finishes the activity
 */
public final class ActivityFinishClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public final Activity activity;

    public ActivityFinishClickListener(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only kind 0 is matched; 1 and any other value fall to default.
        switch (this.kind) {
            case 0:
                Activity activity = this.activity;
                activity.startActivity(PhotoViewerActivity.newIntent(activity, false));
                return;
            default:
                this.activity.finish();
                return;
        }
    }
}
