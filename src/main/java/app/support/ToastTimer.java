package app.support;

import android.os.CountDownTimer;
import android.widget.Toast;

/**
 * Cancels a shown toast once the given number of milliseconds has passed, for durations shorter
 * than Toast.LENGTH_SHORT.
 */
public final class ToastTimer extends CountDownTimer {

    public final Toast toast;

    public ToastTimer(int millis, Toast toast) {
        super(millis, millis);
        this.toast = toast;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        toast.cancel();
    }
}
