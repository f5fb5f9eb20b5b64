package app.ads

import ads.AppOpenAdLoader
import android.app.Activity
import android.content.Context
import app.capture2.RemoteConfigManager
import app.screenshot.util.ScreenshotSettings
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.util.concurrent.TimeUnit

/**
 * Decides whether an app open ad may be shown.
 */
object AppOpenAdGate {

    /**
     * Whether the app open ad should be displayed.
     */
    var shouldShowAd: Boolean = false

    var isInitialized: Boolean = false

    var lastShownTime: Long = 0L

    /**
     * Set while an app open ad is on screen, so a second foreground event cannot queue another.
     */
    @JvmField
    var isShowingAd: Boolean = false

    /**
     * The app open ad that the last load answered with, until it is shown.
     */
    var appOpenAd: Any? = null

    /**
     * Set while a load is under way, so a second request cannot start another.
     */
    var isLoadingAd: Boolean = false

    @JvmStatic
    fun isAdLoaded(): Boolean = appOpenAd != null

    /**
     * Starts loading an app open ad unless one is loaded or loading; the answer is kept for the next
     * foreground return.
     */
    @JvmStatic
    fun loadAd(activity: Activity) {
        if (isLoadingAd || isAdLoaded()) return
        isLoadingAd = true
        AppOpenAdLoader.load(activity, object : AppOpenAdLoader.Callback {
            override fun onAdLoaded(ad: Any) {
                appOpenAd = ad
                isLoadingAd = false
            }

            override fun onAdFailedToLoad(error: String) {
                isLoadingAd = false
            }
        })
    }

    /**
     * Checks the remote hours and showed time, and enables display if needed.
     */
    @JvmStatic
    fun prepareAppOpenAd(context: Context) {
        if (shouldShowAd || isPremium()) return
        @Suppress("UNUSED_VARIABLE")
        val configState = RemoteConfigManager.configState

        val hours = FirebaseRemoteConfig.getInstance()
            .getLong("APP_OPEN_AD_HOURS")
        // Zero or a negative hour count turns the ad off.
        if (hours <= 0L) return

        val showedTime = ScreenshotSettings.openAppAdShowedTime.get()

        // A zero showed time means no ad has been shown yet, so the time check is skipped.
        if (showedTime != 0L) {
            val currentTime = System.currentTimeMillis()
            // The ad becomes due four hours before the configured interval ends, e.g. hours = 6
            // with a showing at T allows a new one after T + 2h. With hours of 4 or less, any time
            // after the last showing qualifies.
            val timePassedAfterAdWhenCaptured =
                TimeUnit.HOURS.toMillis(hours) + showedTime - TimeUnit.HOURS.toMillis(4)
            if (currentTime <= timePassedAfterAdWhenCaptured) return
        }

        val screenCount = ScreenshotSettings.screenCaptureCount.get()
        // At least 11 captures are needed before an ad is enabled.
        if (screenCount <= 10) return
        shouldShowAd = true
    }

    fun isPremium(): Boolean {
        return false
    }

}
