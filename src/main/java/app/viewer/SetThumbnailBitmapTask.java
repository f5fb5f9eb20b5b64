/*
 * Applies a finished ThumbnailCache task's bitmap to its image view, but only if the view's tag
 * under a fixed resource id still equals the task's path.
 */
package app.viewer;

import android.graphics.Bitmap;
import android.view.View;

public final class SetThumbnailBitmapTask implements Runnable {

    public final ThumbnailCache.ThumbnailTask holder;

    public SetThumbnailBitmapTask(ThumbnailCache.ThumbnailTask t) {
        this.holder = t;
    }

    @Override
    public void run() {
        ThumbnailCache.ThumbnailTask taskHolder = this.holder;
        String expectedPath = taskHolder.path;
        View targetView = taskHolder.imageView;
        int tagId = 2131296962;
        Object currentTag = targetView.getTag(tagId);
        // A recycled view tagged with another path keeps its current image, so late results for
        // old rows are dropped.
        if (expectedPath.equals(currentTag)) {
            Bitmap bitmap = this.holder.bitmap;
            this.holder.imageView.setImageBitmap(bitmap);
        }
    }
}
