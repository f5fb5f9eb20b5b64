/*
 * Implements two listener roles over one untyped target. The multi-select role needs a
 * MainActivity target, and the failure role needs a TextRecognizerHelper target. A wrong target
 * type makes the cast throw.
 */
package app.capture2

import android.net.Uri
import android.widget.Toast
import gun0912.tedimagepicker.builder.listener.OnMultiSelectedListener
import app.support.ToastUtils
import app.viewer.ImageCollage
import com.google.android.gms.tasks.OnFailureListener
import com.draroza.screenshot.activity.MainActivity
import com.draroza.screenshot.activity.PurchaseResponseHandler

class DelegatingCallback(private val target: Any) : OnFailureListener, OnMultiSelectedListener {
    override fun onSelected(list: List<Uri>) {
        val mainActivity = target as MainActivity
        val uriStrings = ArrayList<String>()
        for (uri in list) {
            uriStrings.add(uri.toString())
        }
        // The selected Uris go to the collage options dialog as strings, in the order they were
        // selected.
        ImageCollage.CombineDialogs.showOptionsDialog(mainActivity.activity, PurchaseResponseHandler(0, mainActivity, uriStrings))
    }

    override fun onFailure(e: Exception) {
        // Hides the progress indicator that TextRecognizerHelper.recognize showed, then reports
        // the exception message in a short toast.
        val helper = (target as TextRecognizerHelper).helper
        helper.hide()
        ToastUtils.showToast(Toast.LENGTH_SHORT, e.message, false)
    }
}
