package hashtag

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.image.BitmapResource
import media.gif.GifDrawable
import t1.Options
import transcode.GifBytesConverter
import v1.Resource
import w1.BitmapPool

// Library code (Glide's DrawableBytesTranscoder) moved out of HashtagEditorHolder, where it stood
// as a second constructor form and convert(): nothing in the app creates or calls it.
class HashtagEditorHolderLibraryParts(val target: BitmapPool, val bitmapDelegate: BitmapConverter, val drawableDelegate: GifBytesConverter) : ResourceConverter {

    override fun convert(resource: Resource<*>, options: Options): Resource<*>? {
        val drawable = resource.get() as Drawable?
        if (drawable is BitmapDrawable) {
            val bitmapResource = BitmapResource.wrap(drawable.bitmap, target as BitmapPool)
            return (bitmapDelegate as ResourceConverter).convert(bitmapResource, options)
        }
        if (drawable is GifDrawable) {
            return (drawableDelegate as ResourceConverter).convert(resource, options)
        }
        return null
    }
}
