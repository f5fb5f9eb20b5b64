/*
 * Shows an error-coloured retry snackbar saying there is no capture data, anchored to the host
 * activity's content view; the constructor also creates a StateHolder pointing back at this
 * presenter.
 */
package app.capture2;

import com.google.android.material.snackbar.Snackbar;
import com.draroza.screenshot.R;

import app.menu.BaseActivity;

public final class SnackbarPresenter {
    public final BaseActivity host;
    public final StateHolder stateHolder;

    public SnackbarPresenter(BaseActivity baseActivity) {
        this.host = baseActivity;
        this.stateHolder = new StateHolder(this);
    }

    public final void showSnackbar() {
        BaseActivity baseActivity = this.host;
        // Duration -2 is Snackbar's indefinite length, so the bar stays until dismissed instead of
        // timing out.
        Snackbar snackbarMake = Snackbar.make(baseActivity.findViewById(android.R.id.content), R.string.no_capture_data_message, -2);
        snackbarMake.setAction(R.string.retry, new ViewClickListener(this, 0));
        snackbarMake.setActionTextColor(baseActivity.getResources().getColor(R.color.color_error));
        snackbarMake.show();
    }
}
