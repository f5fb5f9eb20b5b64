/*
 * Runs fingerprint authentication only while the view is attached to a window. Attaching starts it
 * through authCallback and shows container only when a manager exists, hardware is detected and a
 * fingerprint is enrolled. Detaching cancels it through the stored signal. Both lateinit fields
 * must be assigned before attachment, or the first access throws.
 */
package app.fingerprint

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import com.draroza.screenshot.R
import android.os.CancellationSignal
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

@TargetApi(Build.VERSION_CODES.M)
class FingerprintView(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
        LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    lateinit var container: View
    lateinit var authCallback: FingerprintAuthCallback

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        var available = false
        authCallback.fingerprintManager?.let {
            if (it.isHardwareDetected && it.hasEnrolledFingerprints()) {
                available = true
                // A new signal is made on each attach, because detaching cancels the stored one
                // and clears it to null.
                authCallback.cancellationSignal = CancellationSignal()
                authCallback.cancelled = false
                // No crypto object, flags 0 and a null handler; results arrive on authCallback.
                it.authenticate(null, authCallback.cancellationSignal, 0, authCallback, null)
                authCallback.icon.setImageResource(R.drawable.ic_fp_40px)
            }
        }
        // With no manager, no hardware or no enrolled fingerprint, container is GONE and
        // authentication is never started.
        container.visibility = if (available) View.VISIBLE else View.GONE
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        authCallback.cancellationSignal?.let {
            // Set before cancel() so authCallback ignores the error that cancellation may deliver.
            authCallback.cancelled = true
            it.cancel()
            authCallback.cancellationSignal = null
        }

    }

    fun setOnAuthenticated(listener: () -> Unit) {
        authCallback.onAuthenticated = listener
    }

    fun setOnError(listener: () -> Unit) {
        authCallback.onError = listener
    }

}
