// Stand-in for the app's native-ad loader over Google Mobile Ads (not served on Maven Central):
// initialize starts nothing; load gets no fill, then runs the caller's after-load step on the
// main thread, as the app does when no ad comes.
package app.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public final class NativeAdLoader {

    private NativeAdLoader() {
    }

    public static void initialize(Application application) {
    }

    public static void load(Activity activity, Runnable afterLoad) {
        new Handler(Looper.getMainLooper()).post(afterLoad);
    }
}
