/*
 * Keeps a back reference to the SnackbarPresenter whose constructor creates it.
 */
package app.capture2;

public final class StateHolder {
    public final SnackbarPresenter owner;

    public StateHolder(SnackbarPresenter snackbarPresenter) {
        this.owner = snackbarPresenter;
    }

    public final void onStateUpdate(Object obj) {
    }
}
