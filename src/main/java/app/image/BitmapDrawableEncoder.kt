/*
 * Both fields are untyped and are cast at each use, so what they must hold depends on the
 * interface being called. As an encoder, it unwraps the drawable's bitmap and passes it on to the
 * inner encoder. As a flow, it collects the pool field through a transform built from the encoder
 * field.
 */
package app.image

import android.graphics.drawable.BitmapDrawable
import app.encoding.EncodeStrategy
import app.encoding.Options
import app.encoding.ResourceEncoder
import app.flow.Flow
import app.flow.FlowCollector
import app.flow.TransformCollector
import app.pool.BitmapPool
import app.resource.Resource
import java.io.File

/**
 * Encodes a [BitmapDrawable] resource as a bitmap resource through [encoder]. Used as a [Flow],
 * it collects [bitmapPool] through the transform held in [encoder].
 */
class BitmapDrawableEncoder(val bitmapPool: Any?, val encoder: Any?) : ResourceEncoder, Flow {
    override fun getEncodeStrategy(options: Options): EncodeStrategy = (encoder as ResourceEncoder).getEncodeStrategy(options)

    override fun encode(data: Any?, file: File, options: Options): Boolean {
        val resource = data as Resource
        // The bitmap is rewrapped as a bitmap resource tied to the pool, so the inner encoder
        // never sees the drawable.
        val bitmapResource = BitmapResource((resource.get() as BitmapDrawable).bitmap, bitmapPool as BitmapPool)
        return (encoder as ResourceEncoder).encode(bitmapResource, file, options)
    }

    override suspend fun collect(collector: FlowCollector) {
        val ref = kotlin.jvm.internal.v_2()
        // Here the encoder field must be a two-argument function rather than a ResourceEncoder, or
        // the cast throws ClassCastException.
        val transformCollector = TransformCollector(ref, collector, encoder as Function2<*, *, *>)
        (bitmapPool as Flow).collect(transformCollector)
    }
}
