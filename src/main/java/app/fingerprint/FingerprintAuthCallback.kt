/*
 * Turns fingerprint authentication callbacks into feedback on an icon and a status text, and hands
 * success or a shown error on to the onAuthenticated and onError lambdas. Each status message sets
 * the default icon and reschedules resetTask 1600 ms later, so a newer message replaces the
 * pending reset. The owner sets cancelled and cancellationSignal from outside, and while cancelled
 * is true errors are neither shown nor forwarded.
 */
package app.fingerprint

import android.annotation.TargetApi
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import com.draroza.screenshot.R
import android.os.CancellationSignal
import android.widget.ImageView
import android.widget.TextView

@TargetApi(Build.VERSION_CODES.M)
class FingerprintAuthCallback(val fingerprintManager: FingerprintManager?, val icon: ImageView, val statusText: TextView) : FingerprintManager.AuthenticationCallback() {

    /**
     * Set to true by the owner before it cancels the signal, so the error that cancelling may
     * report is dropped.
     */
    var cancelled: Boolean = false
    var cancellationSignal: CancellationSignal? = null

    val resetTask: Runnable = Runnable {
        icon.setImageResource(R.drawable.ic_fp_40px)
    }

    var onAuthenticated: () -> Unit = {}
    var onError: () -> Unit = {}

    fun showStatus(text: CharSequence) {
        icon.setImageResource(R.drawable.ic_fp_40px)
        statusText.text = text
        statusText.removeCallbacks(resetTask)
        // The removeCallbacks call above keeps at most one reset pending; three quick messages
        // give one reset 1600 ms after the last one.
        statusText.postDelayed(resetTask, 1600)
    }

    override fun onAuthenticationError(errMsgId: Int, errString: CharSequence) {
        if (!cancelled) {
            showStatus(errString)
            // onError runs after the same 1600 ms delay, so the error text is visible first; this
            // post is queued on icon and no later call removes it.
            icon.postDelayed({
                onError()
            }, 1600)
        }
    }

    override fun onAuthenticationFailed() {
        showStatus(icon.resources.getString(R.string.fingerprint_not_recognized))
    }

    override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence) {
        showStatus(helpString)
    }

    override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
        // Drops any pending reset so the success icon set next is not replaced by resetTask.
        statusText.removeCallbacks(resetTask)
        icon.setImageResource(R.drawable.ic_fingerprint_success)
        statusText.text = statusText.resources.getString(R.string.access_granted)
        onAuthenticated()
    }

}
