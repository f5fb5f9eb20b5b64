// Stand-in for the app-open ad load of Google Mobile Ads (the Ads SDK is not served on Maven Central):
// every request gets no fill, answered on the main thread as the SDK answers.
package ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppOpenAdLoader {

    public interface Callback {
        void onAdLoaded(Object ad);

        void onAdFailedToLoad(String error);
    }

    /** Requests an app-open ad; the answer is always no fill. */
    public static void load(Context context, Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad("No fill"));
    }
}
