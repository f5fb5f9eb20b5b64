package app.capture2

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import app.ads.Callback
import com.google.android.gms.internal.mlkit_vision_text_common.zzct
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.encoders.FieldDescriptor
import zzz.zzt

class CommonUtils2 : OnCompleteListener<Any?>, TextInputLayout.LengthCounter, Callback {

    companion object {
        // 1..3 map to false, 4 and 5 to true; any other value is invalid
        @JvmStatic
        fun isFourOrFive(value: Int): Boolean {
            // Any value outside 1..5 throws NullPointerException, not IllegalArgumentException.
            return when (value) {
                1, 2, 3 -> false
                4, 5 -> true
                else -> throw NullPointerException()
            }
        }

        @JvmStatic
        fun hashTimes(value: Int, addend: Int, multiplier: Int): Int = (value.hashCode() + addend) * multiplier

        /**
         * For example, "abc" with 1 and 2 gives 6.
         */
        @JvmStatic
        fun lengthPlus(first: Int, second: Int, text: String): Int = text.length + first + second

        @JvmStatic
        fun withTag(tag: Int, builder: FieldDescriptor.Builder): FieldDescriptor {
            val property = zzct()
            property.zza(tag)
            return builder.withProperty(property.zzb()).build()
        }

        /**
         * A null separator is appended as "null". For example, ("x", 1, 2, "-") gives "x1-2".
         */
        @JvmStatic
        fun joinWithNumbers(first: Int, second: Int, prefix: String, separator: String?): String =
            StringBuilder(prefix).append(first).append(separator).append(second).toString()

        /**
         * Changes the passed builder and returns its whole content, not just the appended part.
         */
        @JvmStatic
        fun appendLongAndString(builder: StringBuilder, value: Long, suffix: String?): String {
            builder.append(value)
            builder.append(suffix)
            return builder.toString()
        }

        @JvmStatic
        fun putCurrentTime(bundle: Bundle, key: String?) {
            bundle.putLong(key, zzt.zzk().currentTimeMillis())
        }

        @JvmStatic
        fun sendAction(action: String?, broadcaster: s0.a_2) {
            broadcaster.c(Intent(action))
        }
    }

    /**
     * Both callbacks do nothing.
     */
    override fun onComplete(reviewFlowTask: Task<Any?>) {}

    override fun call() {}

    override fun countLength(editable: Editable?): Int = TextInputLayout.c(editable)
}
