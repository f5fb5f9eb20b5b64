/*
 * Callback base that delivers handleSuccess and handleError on the main thread. Called on the main
 * looper, they run inline; from other threads they are posted to CommonExecutors.MAIN_HANDLER and
 * run after onSuccess or onError returns.
 */
package concurrent.task;

import android.os.Looper;

public abstract class SafeCallback<T> implements Callback<T>  {
    public abstract void handleSuccess(T data);
    public abstract void handleError(Exception e);

    @Override
    public final void onError(final Exception e) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handleError(e);
        } else {
            CommonExecutors.MAIN_HANDLER.post(() -> handleError(e));
        }
    }

    @Override
    public final void onSuccess(final T data) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handleSuccess(data);
        } else {
            CommonExecutors.MAIN_HANDLER.post(() -> handleSuccess(data));
        }
    }

}
