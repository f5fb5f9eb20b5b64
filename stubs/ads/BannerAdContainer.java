// Stand-in for the app's banner-ad container over Google Mobile Ads (not served on Maven Central):
// it follows its screen's orientation and the enabled state the screen sets, and gets no fill, so
// no banner ever shows.
package ads;

import android.app.Activity;

import app.ads.AdContainer;

public class BannerAdContainer extends AdContainer {

    private boolean enabled;
    /** Run after the screen turns, once the container has followed it. */
    public Runnable rotateAction;

    public BannerAdContainer(boolean enabled, Activity activity) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onOrientationChanged(boolean landscape) {
        super.onOrientationChanged(landscape);
        if (rotateAction != null) {
            rotateAction.run();
        }
    }
}
