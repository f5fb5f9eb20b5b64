// Stand-in for the app's ad container base over Google Mobile Ads (not served on Maven Central):
// a container follows its screen and shows an ad where one loaded; none ever loads here.
package app.ads

import lifecycle.LifecycleCallback

abstract class AdContainer : LifecycleCallback {

    open val isAdVisible: Boolean
        get() = false

    /** Loads the ad again (after the ads were removed or an app-open ad showed). */
    fun refresh() {
        if (isAdVisible) hideAd()
        onLoad()
    }

    /** Landscape screens show no ad. */
    open fun onOrientationChanged(landscape: Boolean) {
        updateVisibility(landscape)
    }

    open fun onLoad() {}

    open fun updateVisibility(enabled: Boolean) {}

    open fun hideAd() {}

    open fun showAd(loadAd: Boolean) {}
}
