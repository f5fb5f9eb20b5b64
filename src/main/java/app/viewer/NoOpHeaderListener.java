/*
 * A header listener that changes nothing, so ImageDecoder keeps its default allocator, size and
 * colour space; BitmapLoadTask uses it on API 31 and above.
 */
package app.viewer;

import android.graphics.ImageDecoder;

public final class NoOpHeaderListener implements ImageDecoder.OnHeaderDecodedListener {
    @Override
    public void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        // no-op
    }
}
