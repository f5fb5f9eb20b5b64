/*
 * Runs one of three deferred actions picked by an integer code, casting the stored object to the
 * type that action needs. Code 0 refreshes remote config once its interval has lapsed and then
 * checks the app version on a live activity. Code 3 stops capture, code 4 fires a fingerprint
 * error callback, and any other code does nothing.
 */
package app.capture2

import android.app.Activity
import android.content.Context
import app.capture.CaptureManager
import app.fingerprint.FingerprintAuthCallback
import log.Logger as ErrorLogger
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.draroza.screenshot.R
import java.util.concurrent.TimeUnit

class ActionRunnable(
    val runnable: Any,
    val actionType: Int,
) : Runnable {


    override fun run() {
        when (actionType) {
            0 -> {
                val activity = runnable as Activity
                // Fetch again only once the fetch interval has passed
                try {
                    val lastFetch = RemoteConfigManager.lastFetchMillis
                    // With the 12-hour interval, 43,200,000 ms must pass since the last successful
                    // fetch. ErrorCodeMapper moves lastFetchMillis only on success, so a failed
                    // fetch is tried again on the next run.
                    if (System.currentTimeMillis() - lastFetch > TimeUnit.SECONDS.toMillis(
                            RemoteConfigManager.fetchIntervalSeconds
                        )
                    ) {
                        FirebaseRemoteConfig.getInstance().fetchAndActivate()
                            .addOnCompleteListener(ErrorCodeMapper())
                    }
                    // The version check can show dialogs, so it is skipped for an activity that is
                    // finishing or already destroyed.
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        RemoteConfigManager.enforceMinimumVersion(activity)
                    }
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }
            }

            3 -> {
                val context = runnable as Context
                CaptureManager.getInstance(context).toggleCapture(false)
            }

            // Every cast sits outside the try, so a stored object of the wrong type for its code
            // throws ClassCastException to the caller.
            4 -> (runnable as FingerprintAuthCallback).onError.invoke()
        }
    }
}
