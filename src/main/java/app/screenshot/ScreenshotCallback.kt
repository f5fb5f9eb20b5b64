/*
 * Receives the result of an accessibility screenshot request and passes a software copy of the
 * image to SaveImageTask, together with the capture settings and app label. Whether the capture
 * succeeds or fails, it re-shows the overlay and clears CaptureManager's capturing flag so another
 * capture can start.
 */
package app.screenshot

import android.accessibilityservice.AccessibilityService
import android.graphics.Bitmap
import app.capture.CaptureManager
import app.capture.CaptureSettings
import app.capture.SaveImageTask
import app.screenshot.util.ScreenshotUtils
import com.draroza.screenshot.service.MyAccessibilityService

internal class ScreenshotCallback(
    private val service: MyAccessibilityService,
    private val callback: CaptureSettings?,
    private val packageInfo: AppLabel?,
) : AccessibilityService.TakeScreenshotCallback {
    override fun onFailure(errorCode: Int) {
        service.showError(errorCode, "accessibility_error_failure")
        val instance2 = CaptureManager.getInstance(service.applicationContext)
        instance2.updateOverlay(true)
        instance2.capturing = false
    }

    override fun onSuccess(result: AccessibilityService.ScreenshotResult) {
        val bitmapWrapHardwareBuffer =
            Bitmap.wrapHardwareBuffer(
                result.hardwareBuffer,
                result.colorSpace,
            )
        // The wrapped bitmap shares the hardware buffer. Copying it to ARGB_8888 gives an
        // independent bitmap, which is why the buffer can be closed immediately afterwards.
        val bitmapRef =
            if (bitmapWrapHardwareBuffer != null) bitmapWrapHardwareBuffer.copy(Bitmap.Config.ARGB_8888, false) else null
        result.hardwareBuffer.close()
        if (bitmapRef != null) {
            SaveImageTask(
                service.applicationContext,
                callback,
                bitmapRef,
                packageInfo,
            ).execute(null)
            ScreenshotUtils.vibrate2(service.applicationContext)
        } else {
            // A failed wrap or copy is reported with error code 0.
            service.showError(0, "accessibility_error_bitmap")
        }
        val result2 = CaptureManager.getInstance(service.applicationContext)
        result2.updateOverlay(true)
        result2.capturing = false
    }
}
