package app.config

import app.capture2.RemoteConfigManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.m_2
import com.google.android.gms.internal.mlkit_vision_common.zzae
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.android.material.shape.CornerSize
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.firebase.encoders.FieldDescriptor
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler

/**
 * Shared callbacks (fetch completion, transition resume, corner sizes, fetch continuation)
 * together with small string-building helpers.
 */
class ConfigFetchListener : OnCompleteListener<Any?>, m_2.j_2, ShapeAppearanceModel.CornerSizeUnaryOperator, SuccessContinuation<Any?, Any?> {
    /**
     * The flag is ignored; the listener is always resumed with the given transition.
     */
    override fun a(listener: m_2.i, transition: m_2, flag: Boolean) {
        listener.onTransitionResume(transition)
    }

    /**
     * Hands each corner size to MaskableFrameLayout.a and returns its result in place of the
     * original.
     */
    override fun apply(size: CornerSize): CornerSize = MaskableFrameLayout.a(size)

    /**
     * A successful fetch leaves lastFetchMillis unchanged, so normal throttling still applies.
     */
    override fun onComplete(it: Task<Any?>) {
        // A failed fetch resets the last fetch time so the next attempt is not throttled.
        if (!it.isSuccessful) {
            RemoteConfigManager.lastFetchMillis = 0L
        }
    }

    override fun then(o: Any?): Task<Any?> {
        // Throws ClassCastException unless the continuation receives a
        // ConfigFetchHandler.FetchResponse.
        return FirebaseRemoteConfig.f(o as ConfigFetchHandler.FetchResponse)
    }

    companion object {
        /**
         * The third offset is subtracted and the others are added, e.g. combineOffsets(10, 5, 3,
         * 2) = 14.
         */
        fun combineOffsets(offset1: Int, offset2: Int, offset3: Int, offset4: Int): Int {
            return offset1 + offset2 - offset3 + offset4
        }

        /**
         * Wraps value in a single zzae property and builds the descriptor from the given builder.
         */
        fun withIntProperty(value: Int, builder: FieldDescriptor.Builder): FieldDescriptor {
            val property = zzae()
            property.zza(value)
            return builder.withProperty(property.zzb()).build()
        }

        fun appendInt(value: Int, prefix: String): String {
            return StringBuilder(prefix).append(value).toString()
        }

        fun concatIntStrings(value: Int, prefix: String, suffix: String): String {
            return StringBuilder(prefix).append(value).append(suffix).toString()
        }

        /**
         * Mutates the caller's builder; the returned string includes everything the builder
         * already held.
         */
        fun appendExceptionLabel(view: RecyclerView, builder: StringBuilder): String {
            builder.append(view.exceptionLabel())
            return builder.toString()
        }

        fun concatThree(first: String, second: String, third: String): String {
            return StringBuilder(first).append(second).append(third).toString()
        }

        /**
         * Appends in argument order onto the caller's builder and returns the whole builder
         * content, not just the four parts.
         */
        fun appendFour(builder: StringBuilder, part1: String, part2: String, part3: String, part4: String): String {
            builder.append(part1)
            builder.append(part2)
            builder.append(part3)
            builder.append(part4)
            return builder.toString()
        }

        /**
         * Returns the builder unfinished so the caller can keep appending before calling toString.
         */
        fun startBuilder(value: Int, prefix: String, suffix: String): StringBuilder {
            return StringBuilder(prefix).append(value).append(suffix)
        }

        /**
         * Writes text1, number1, text2, number2 into the caller's builder and returns nothing.
         */
        fun appendPair(builder: StringBuilder, text1: String, number1: Int, text2: String, number2: Int) {
            builder.append(text1)
            builder.append(number1)
            builder.append(text2)
            builder.append(number2)
        }
    }
}
