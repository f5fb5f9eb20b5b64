/*
 * Holds process-wide remote-config state and the checks driven by it. configureRemoteConfig sets
 * the 12-hour minimum fetch interval and in-app defaults, then starts a fetch. Later fetches are
 * paced by ActionRunnable through lastFetchMillis, which ErrorCodeMapper updates.
 * shouldShowNativeAds and enforceMinimumVersion read the active values on each call, and the
 * latter shows a non-cancelable dialog when the running build is blocked or too old.
 */
package app.capture2

import android.app.Activity
import android.os.Build
import app.config.ConfigFetchListener
import app.dialog2.DialogHelper
import app.support.AppInfo
import log.Logger as ErrorLogger
import app.viewer.ActivityClickListener
import app.viewer.ActivityFinishClickListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.draroza.screenshot.R
import com.draroza.screenshot.activity.ActivityDialogClickListener
import java.security.SecureRandom
import java.util.concurrent.TimeUnit

object RemoteConfigManager {
    const val defaultFlag = 0
    /**
     * Starts at the moment this object is first initialized, so the first interval-based refetch
     * waits a full 12 hours from then.
     */
    var lastFetchMillis = System.currentTimeMillis()
    val fetchIntervalSeconds = TimeUnit.HOURS.toSeconds(12)
    var configState = defaultFlag

    @JvmStatic
    fun configureRemoteConfig() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(fetchIntervalSeconds)
            .build()
        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.setDefaultsAsync(R.xml.remote_config_default)
        remoteConfig.fetchAndActivate().addOnCompleteListener(ConfigFetchListener())
    }

    /**
     * Treats NATIVE_ADS_RATIO as a percentage. At 100 or more ads always show and at 0 or less
     * they never do. At 30, ads show when a random draw from 0 to 99 is below 30, which is about
     * 30% of calls.
     */
    fun shouldShowNativeAds() : Boolean {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val showNativeRatio = remoteConfig.getLong("NATIVE_ADS_RATIO")
        return if (showNativeRatio >= 100) {
            true
        } else if (showNativeRatio <= 0) {
            false
        } else SecureRandom().nextInt(100) < showNativeRatio
    }

    /**
     * Returns early when the device SDK is below MIN_SDK_VERSION, so neither check runs there.
     * Blocked versions are checked before MIN_VERSION, and at most one dialog is shown per call.
     */
    fun enforceMinimumVersion(activity: Activity) {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val minSdkVersion = remoteConfig.getLong("MIN_SDK_VERSION")
        if (Build.VERSION.SDK_INT < minSdkVersion) {
            return
        }

        // Check BLOCK_VERSIONS
        val checkVersionMessage: String
        val currentVersionCode: Int = AppInfo.versionCode()
        val blockVersionStr = remoteConfig.getString("BLOCK_VERSIONS")
        if (blockVersionStr.isNotEmpty()) {
            // BLOCK_VERSIONS is comma-separated, and each token is either an exact version code or
            // an inclusive range. With "120, 130-135", build 133 is blocked because 130 <= 133 <=
            // 135.
            val blockedList = blockVersionStr.split(",").map { it.trim() }.distinct()
            var blocked = false
            for (token in blockedList) {
                if (currentVersionCode.toString() == token) {
                    blocked = true
                    break
                } else if (token.indexOf('-') >= 0) {
                    // A range with a non-numeric end is logged and skipped, and a range that does
                    // not have exactly two parts is ignored.
                    try {
                        val versionArr = token.split('-')
                            .map { it.trim().toInt() }
                        if (versionArr.size == 2 && versionArr[0] <= currentVersionCode && currentVersionCode <= versionArr[1]) {
                            blocked = true
                            break
                        }
                    } catch (ignored: Exception) {
                        ErrorLogger.logException(ignored)
                    }
                }
            }
            if (blocked) {
                checkVersionMessage = remoteConfig.getString("BLOCK_VERSIONS_MESSAGE")
                DialogHelper.showConfirmDialog(
                    activity, activity.getString(R.string.dialog_title_info), checkVersionMessage,
                    FinishOnClickListener(activity),
                    ActivityClickListener(activity, 1)
                ).setCancelable(false)
                return
            }
        }

        // Check MIN_VERSION
        val minVersionStr = remoteConfig.getString("MIN_VERSION")
        // A MIN_VERSION value that is not a number ends the check silently. With MIN_VERSION
        // "150", build 149 gets the dialog and build 150 does not.
        if (minVersionStr.isNotEmpty()) {
            val minVersion: Int
            minVersion = try {
                minVersionStr.trim().toInt()
            } catch (ignored: Exception) {
                return
            }
            if (currentVersionCode < minVersion) {
                checkVersionMessage = remoteConfig.getString("MIN_VERSION_MESSAGE")
                DialogHelper.showConfirmDialog(
                    activity, activity.getString(R.string.dialog_title_info), checkVersionMessage,
                    ActivityFinishClickListener(activity, 1),
                    ActivityDialogClickListener(activity, 2)
                ).setCancelable(false)
            }
        }
    }
}
