/*
 * A Runnable that writes an "(n/total)" progress suffix into a label. The prefix is a given name
 * string for kind 0, or the exporter's progress title for any other kind. The counter is read when
 * the runnable runs, so a posted instance shows the current count, e.g. 3 of 10 gives "name
 * (3/10)".
 */
package app.viewer

import android.widget.TextView
import com.draroza.screenshot.R
import kotlin.jvm.internal.Ref

class ProgressTextUpdater(
    val owner: Any, val counter: Ref.IntRef,
    val total: Int, val label: TextView,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // label shows item name + counter
                val name = owner as String
                label.setText("$name (${counter.element}/$total)")
            }

            else -> {
                // ScreenshotExporter: label shows progress string + counter
                val sdialog = owner as ScreenshotExporter
                val baseText = sdialog.context.getString(R.string.dialog_title_progress)
                label.setText("$baseText (${counter.element}/$total)")
            }
        }
    }
}
