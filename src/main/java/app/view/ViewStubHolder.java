/*
 * Inflates the stub once and then works on the view it produced. Hiding before first use does
 * nothing, so the stub is never inflated just to be hidden, and isVisible reports false until
 * then.
 */
package app.view;

import android.view.View;
import android.view.ViewStub;

/**
 * Inflates a ViewStub on first use and keeps the view it became.
 */
public class ViewStubHolder {

    public final ViewStub stub;
    public View inflatedView;

    public ViewStubHolder(ViewStub stub) {
        this.stub = stub;
    }

    public View getView() {
        if (inflatedView == null && stub != null) {
            inflatedView = stub.inflate();
        }
        return inflatedView;
    }

    public boolean isVisible() {
        return inflatedView != null && inflatedView.getVisibility() == View.VISIBLE;
    }

    public void setVisible(boolean visible) {
        if (visible) {
            getView().setVisibility(View.VISIBLE);
        } else if (inflatedView != null) {
            inflatedView.setVisibility(View.GONE);
        }
    }
}
