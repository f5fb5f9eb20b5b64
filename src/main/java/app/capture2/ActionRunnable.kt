package app.capture2

import android.app.Activity
import android.content.Context
import app.capture.CaptureManager
import app.fingerprint.FingerprintAuthCallback
import app.logging.ErrorLogger
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.draroza.screenshot.R
import com.draroza.screenshot.activity.DrawingActivity
import gun0912.tedimagepicker.TedImagePickerActivity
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
                    if (System.currentTimeMillis() - lastFetch > TimeUnit.SECONDS.toMillis(
                            RemoteConfigManager.fetchIntervalSeconds
                        )
                    ) {
                        FirebaseRemoteConfig.getInstance().fetchAndActivate()
                            .addOnCompleteListener(ErrorCodeMapper())
                    }
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        RemoteConfigManager.enforceMinimumVersion(activity)
                    }
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }
            }

            1 -> WorkInitializer.b(runnable as WorkInitializer)
            2 -> {
                val drawingActivity = runnable as DrawingActivity
                drawingActivity.canvasView.enableLastColors(false)
            }

            3 -> {
                val context = runnable as Context
                CaptureManager.getInstance(context).toggleCapture(false)
            }

            4 -> (runnable as FingerprintAuthCallback).onError.invoke()
            else -> {
                val activity = runnable as TedImagePickerActivity
                val bottomSheetLayout = activity.binding.n.q
                if (activity.mediaAdapter.g.isNotEmpty()) {
                    TedImagePickerActivity.F(
                        bottomSheetLayout,
                        bottomSheetLayout.layoutParams.height,
                        bottomSheetLayout.resources.getDimensionPixelSize(R.dimen.ted_image_bottom_sheet_icon_select_bottom_padding)
                    )
                } else {
                    if (activity.mediaAdapter.g.isEmpty()) {
                        TedImagePickerActivity.F(
                            bottomSheetLayout,
                            bottomSheetLayout.layoutParams.height,
                            0
                        )
                    }
                }
            }

        }
    }
}
