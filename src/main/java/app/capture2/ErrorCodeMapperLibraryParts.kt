/*
 * extract casts its argument to a Context and returns FirebaseCommonRegistrar.c of it.
 * addPropertyAndBuild finishes the given builder's field with one zzct property holding
 * propertyId. It then returns a fresh builder for the field called name, so calls can chain from
 * one field to the next.
 */
package app.capture2

import android.content.Context
import com.google.android.gms.internal.mlkit_vision_text_common.zzct
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.encoders.FieldDescriptor
import com.google.firebase.platforminfo.LibraryVersionComponent

/**
 * Library code (an AndroidX view callback, Firebase's library-version extractor and encoder
 * descriptors) moved out of ErrorCodeMapper; nothing calls it.
 */
class ErrorCodeMapperLibraryParts : androidx.core.view.i.b_2, LibraryVersionComponent.VersionExtractor<Any> {
    override fun extract(t: Any): String {
        return FirebaseCommonRegistrar.c(t as Context)
    }

    companion object {
        fun addPropertyAndBuild(
            propertyId: Int,
            builder: FieldDescriptor.Builder,
            name: String
        ): FieldDescriptor.Builder {
            val zzctBuilder = zzct()
            zzctBuilder.zza(propertyId)
            builder.withProperty(zzctBuilder.zzb()).build()
            return FieldDescriptor.builder(name)
        }
    }
}
