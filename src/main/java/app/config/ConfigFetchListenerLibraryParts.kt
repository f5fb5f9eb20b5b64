/*
 * One object serves three callback interfaces, and each forwards its argument to a single library
 * call. Two static helpers in the companion build a field descriptor and a label text. No member
 * keeps state, so one instance can serve any number of callers.
 */
package app.config

import androidx.recyclerview.widget.RecyclerView
import androidx.transition.m_2
import com.google.android.gms.internal.mlkit_vision_common.zzae
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.android.material.shape.CornerSize
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.firebase.encoders.FieldDescriptor
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler

/**
 * Library code (AndroidX transition, Material shapes, Firebase internals) moved out of
 * ConfigFetchListener; nothing in the app calls it.
 */
class ConfigFetchListenerLibraryParts : m_2.j_2, ShapeAppearanceModel.CornerSizeUnaryOperator, SuccessContinuation<Any?, Any?> {
    override fun a(listener: m_2.i, transition: m_2, flag: Boolean) {
        listener.onTransitionResume(transition)
    }

    override fun apply(size: CornerSize): CornerSize = MaskableFrameLayout.a(size)

    /**
     * The argument must be a ConfigFetchHandler.FetchResponse; any other type throws
     * ClassCastException.
     */
    override fun then(o: Any?): Task<Any?> {
        return FirebaseRemoteConfig.f(o as ConfigFetchHandler.FetchResponse)
    }

    companion object {
        /**
         * Sets value on a new zzae property, attaches its built form to the builder and returns
         * the finished descriptor.
         */
        fun withIntProperty(value: Int, builder: FieldDescriptor.Builder): FieldDescriptor {
            val property = zzae()
            property.zza(value)
            return builder.withProperty(property.zzb()).build()
        }

        /**
         * The returned text includes whatever the builder already held before the label.
         */
        fun appendExceptionLabel(view: RecyclerView, builder: StringBuilder): String {
            builder.append(view.exceptionLabel())
            return builder.toString()
        }

    }
}
