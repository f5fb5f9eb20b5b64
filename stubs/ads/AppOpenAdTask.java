// Stand-in for the app's app-open ad task (Google Mobile Ads is not served on Maven Central):
// there is never an ad to show, so it ends the showing state at once, as a dismissed ad would.
package ads;

import app.ads.AppOpenAdGate;

public class AppOpenAdTask implements Runnable {

    @Override
    public void run() {
        AppOpenAdGate.isShowingAd = false;
    }
}
