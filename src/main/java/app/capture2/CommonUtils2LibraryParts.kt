package app.capture2

import android.os.Bundle
import com.google.android.gms.internal.mlkit_vision_text_common.zzct
import com.google.firebase.encoders.FieldDescriptor
import zzz.zzt

/**
 * Library code (Firebase encoders, ML Kit and Play services internals) moved out of CommonUtils2;
 * nothing calls it.
 */
object CommonUtils2LibraryParts {
        @JvmStatic
        fun withTag(tag: Int, builder: FieldDescriptor.Builder): FieldDescriptor {
            val property = zzct()
            property.zza(tag)
            return builder.withProperty(property.zzb()).build()
        }

        @JvmStatic
        fun putCurrentTime(bundle: Bundle, key: String?) {
            bundle.putLong(key, zzt.zzk().currentTimeMillis())
        }
}
