/*
 * Each invoke asks ThumbnailUtils for a mini-kind frame from the fragment's current video path and
 * wraps that bitmap in a new BitmapDrawable.
 */
package app.viewer;

import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import kotlin.jvm.functions.Function0;

/**
 * Builds a thumbnail drawable for the video shown by the given view.
 */
public final class VideoThumbnailProvider implements Function0<BitmapDrawable> {
    public final VideoFragment view;

    public VideoThumbnailProvider(VideoFragment view) {
        this.view = view;
    }

    @Override
    public final BitmapDrawable invoke() {
        // The path is read on every call, so a changed video gives a new thumbnail rather than a
        // cached one.
        return new BitmapDrawable(ThumbnailUtils.createVideoThumbnail(this.view.getVideoPath(), MediaStore.Images.Thumbnails.MINI_KIND));
    }
}
