package app.viewer;

import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * Builds a thumbnail drawable for the video shown by the given view.
 */
public final class VideoThumbnailProvider implements j4.a_2 {
    public final VideoFragment view;

    public VideoThumbnailProvider(VideoFragment view) {
        this.view = view;
    }

    @Override
    public final Object invoke() {
        // MINI_KIND asks for the smaller thumbnail size. createVideoThumbnail can return null for
        // a file it cannot read.
        return new BitmapDrawable(ThumbnailUtils.createVideoThumbnail(this.view.getVideoPath(), MediaStore.Images.Thumbnails.MINI_KIND));
    }
}
