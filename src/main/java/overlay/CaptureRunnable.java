package overlay;

import android.content.Context;

import app.capture.CaptureManager;
import app.capture.CaptureSettings;

/**
 * Starts a capture later, once a delay has passed (the control notification's capture button).
 */
public final class CaptureRunnable implements Runnable {

    public final int kind;
    public final Context context;
    public final CaptureSettings settings;

    public CaptureRunnable(int kind, Context context, CaptureSettings settings) {
        this.kind = kind;
        this.context = context;
        this.settings = settings;
    }

    @Override
    public final void run() {
        CaptureManager.getInstance(context).startCapture(settings);
    }
}
