// Stand-in for the app's Google Mobile Ads start-up wrapper (the Ads SDK is not served on Maven
// Central): it starts nothing, and no ad is ever served; init reports it ready at once.
package ads;

import android.app.Activity;

import app.ads.Callback;

public class AdInitializer {

    /** Starts the ads SDK for a screen, then runs the callback on its main thread. */
    public static void init(Activity activity, Callback callback) {
        activity.runOnUiThread(callback::call);
    }
}
