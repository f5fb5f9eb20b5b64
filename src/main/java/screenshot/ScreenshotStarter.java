package screenshot;

import android.app.Activity;
import android.media.projection.MediaProjection;

import app.capture.CaptureManager;

/**
 * Hands a projection taken in CaptureScreenActivity on to CaptureManager, which takes the
 * screenshot (or starts the recording) with it.
 */
public final class ScreenshotStarter implements Runnable {

    public final Activity activity;
    public final int kind;
    public final MediaProjection projection;
    public final boolean flag;

    public ScreenshotStarter(Activity activity, int kind, MediaProjection projection, boolean flag) {
        this.activity = activity;
        this.kind = kind;
        this.projection = projection;
        this.flag = flag;
    }

    @Override
    public final void run() {
        CaptureManager.getInstance(activity).onProjectionGranted(projection);
    }
}
