/*
 * Small static helpers for integer arithmetic, joining numbers into strings and sending local
 * broadcasts. An instance of the class serves as a no-op task completion listener and a no-op
 * callback, and as a TextInputLayout length counter that returns the plain text length.
 */
package app.capture2

import android.content.Intent
import android.text.Editable
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.ads.Callback
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.textfield.TextInputLayout

class CommonUtils2 : OnCompleteListener<Any?>, TextInputLayout.LengthCounter, Callback {

    companion object {
        // 1..3 map to false, 4 and 5 to true; any other value is invalid
        @JvmStatic
        fun isFourOrFive(value: Int): Boolean {
            return when (value) {
                1, 2, 3 -> false
                4, 5 -> true
                else -> throw NullPointerException()
            }
        }

        @JvmStatic
        fun hashTimes(value: Int, addend: Int, multiplier: Int): Int = (value.hashCode() + addend) * multiplier

        @JvmStatic
        fun lengthPlus(first: Int, second: Int, text: String): Int = text.length + first + second

        @JvmStatic
        fun joinWithNumbers(first: Int, second: Int, prefix: String, separator: String?): String =
            StringBuilder(prefix).append(first).append(separator).append(second).toString()

        @JvmStatic
        fun appendLongAndString(builder: StringBuilder, value: Long, suffix: String?): String {
            // Mutates the caller's builder and returns all of its contents, not only the appended
            // part.
            builder.append(value)
            builder.append(suffix)
            return builder.toString()
        }

        @JvmStatic
        fun sendAction(action: String?, broadcaster: LocalBroadcastManager) {
            broadcaster.sendBroadcast(Intent(action))
        }
    }

    override fun onComplete(reviewFlowTask: Task<Any?>) {}

    override fun call() {}

    override fun countLength(editable: Editable?): Int = editable?.length ?: 0
}
