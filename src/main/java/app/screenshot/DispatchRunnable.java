/*
 * A single Runnable for four deferred actions, chosen by kind and given two untyped arguments.
 * Kind 0 starts a capture and then the overlay, and kind 2 passes a granted MediaProjection to
 * CaptureManager. Kind 1 and the default branch forward to other types. Each kind must be built
 * with arguments of the types its branch casts to, or run throws ClassCastException.
 */
package app.screenshot;

import android.content.Context;
import android.media.projection.MediaProjection;

import androidx.work.k_2;

import app.capture.CaptureManager;
import app.capture.CaptureSettings;

import com.draroza.screenshot.activity.CaptureScreenActivity;

import W0.a_2;
import X3.l_2;
import app.work.dao.p_2;
import u4.h_2;
import u4.z_2;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object firstArg;
    public final Object secondArg;

    /**
     * The argument order is swapped here: the first parameter becomes secondArg, and the boolean
     * is ignored.
     */
    public DispatchRunnable(Object obj, int kind, Object firstArg, boolean ignored) {
        this.kind = kind;
        this.secondArg = obj;
        this.firstArg = firstArg;
    }

    public DispatchRunnable(int kind, Object firstArg, Object secondArg) {
        this.kind = kind;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object secondArg = this.secondArg;
        Object firstArg = this.firstArg;
        switch (this.kind) {
            case 0:
                Context context = (Context) firstArg;
                CaptureManager.getInstance(context).startCapture((CaptureSettings) secondArg);
                // The overlay is requested only after the capture has been started.
                OverlayWakeupReceiver.startOverlayIfNeeded(context);
                return;
            case 1:
                k_2 workManager = k_2.c();
                int trackerValue = a_2.d;
                p_2[] workSpecs = new p_2[1];
                p_2 workSpec = (p_2) firstArg;
                String workSpecId = workSpec.a;
                workSpecs[0] = workSpec;
                workManager.a();
                ((a_2) secondArg).a.e(workSpecs);
                return;
            case 2:
                int flags = CaptureScreenActivity.NO_FLAGS;
                CaptureManager.getInstance(((CaptureScreenActivity) secondArg).context).onProjectionGranted((MediaProjection) firstArg);
                return;
            default:
                // Any kind other than 0, 1 or 2 lands in this branch.
                z_2 job = (z_2) firstArg;
                l_2 unit = l_2.a;
                ((h_2) secondArg).k(job, unit);
                return;
        }
    }
}
