package app.viewer

import android.app.Activity
import android.net.Uri
import app.dialog2.DialogHelper
import util.DialogController as ProgressHolder
import app.capture.SaveImageTask

class ActionHandler(
    private val target: Any,
    private val kind: Int,
) : Function1<Any?, Any?> {

    /**
     * kind 0 expects a Throwable and shows its message. kind 1 dismisses the progress holder. Any
     * other kind expects a Uri, where a SaveImageTask saved its image, and shows it. Each case throws if target
     * or the argument has a different type.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
        0 -> {
            val error = p1 as Throwable
            val err = error.message
            DialogHelper.showMessageDialog(target as Activity, err, null)
            return Unit
        }
        1 -> {
            (target as ProgressHolder).dismissProgressDialog()
            return Unit
        }
        }
        val uri = p1 as Uri
        val task = target as SaveImageTask
        task.uriString = uri.toString()
        task.publishProgress()
        return null
    }
}
