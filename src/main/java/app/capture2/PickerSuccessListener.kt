/*
 * Wraps one function so it serves as a Tasks success listener and a ValueConsumer, and both entry
 * points forward the value unchanged.
 */
package app.capture2

import com.google.android.gms.tasks.OnSuccessListener
import app.functions.ValueConsumer

internal class PickerSuccessListener(private val callback: (Any?) -> Unit) : OnSuccessListener<Any?>, ValueConsumer {
    override fun accept(o: Any?) {
        callback(o)
    }

    override fun onSuccess(o: Any?) {
        callback(o)
    }
}
