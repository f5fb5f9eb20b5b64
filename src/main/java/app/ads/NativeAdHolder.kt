/*
 * Wraps the stub holding a native ad and maps the container calls onto its visibility: hideAd and
 * showAd set it directly, updateVisibility only touches an already inflated view, and onLoad does
 * nothing.
 */
package app.ads

import android.app.Activity
import android.view.View
import android.view.ViewStub
import app.R
import app.view.ViewStubHolder

/**
 * Container for native ads.
 */
class NativeAdHolder(
    val activity: Activity,
    stub: ViewStub?,
    val screenName: String?,
    val failedListener: Callback,
) : AdContainer() {

    /**
     * When no stub is passed, falls back to the native ad stub found by id in the activity's
     * layout.
     */
    val nativeAdView: ViewStubHolder = ViewStubHolder(
        stub ?: activity.findViewById<ViewStub>(R.id.native_ad_view_stub)
    )

    override fun onLoad() {

    }

    override val isAdVisible: Boolean
        get() = nativeAdView.isVisible()

    override fun updateVisibility(enabled: Boolean) {
        val holder = nativeAdView
        // Visibility is the inverse of enabled, so true hides the ad; a stub that has not been
        // inflated yet is left alone.
        if ((holder.inflatedView as View?) != null) {
            holder.setVisible(!enabled)
        }
    }

    override fun hideAd() {
        nativeAdView.setVisible(false)
    }

    override fun showAd(loadAd: Boolean) {
        val view = nativeAdView.getView()!!
        view.visibility = View.VISIBLE
        if (!loadAd) return
        if (screenName == "main" || screenName != "viewer") {
            return
        }
    }
}
