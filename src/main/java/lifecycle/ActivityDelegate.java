package lifecycle;

import app.menu.BaseActivity;
import util.DialogController;

/**
 * The progress dialog of a BaseActivity: its tasks show it through DialogController, and work
 * bracketed by begin() and end() shows it while it runs.
 */
public final class ActivityDelegate extends DialogController {

    public ActivityDelegate(BaseActivity activity) {
        super(activity);
    }

    public void begin() {
        showProgressDialog(null, 0);
    }

    public void end() {
        dismissProgressDialog();
    }
}
