/*
 * Makes a serializer accept null, wrapping it only when its descriptor is not already nullable.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.NullableSerializer

@Suppress("UNCHECKED_CAST")
fun <T : Any> KSerializer<T>.ensureWrapped(): KSerializer<T?> {
    return if (this.descriptor.isNullable) {
        // A plain cast avoids wrapping twice.
        this as KSerializer<T?>
    } else {
        NullableSerializer(this)
    }
}
