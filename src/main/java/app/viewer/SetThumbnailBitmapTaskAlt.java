/*
 * Applies a finished ThumbnailLoader task's bitmap to its image view, but only if the view's tag
 * under a fixed resource id still equals the task's path.
 */
package app.viewer;

import android.graphics.Bitmap;
import android.view.View;

public final class SetThumbnailBitmapTaskAlt implements Runnable {

    public final ThumbnailLoader.ThumbnailTask holder;

    public SetThumbnailBitmapTaskAlt(ThumbnailLoader.ThumbnailTask t) {
        this.holder = t;
    }

    @Override
    public void run() {
        ThumbnailLoader.ThumbnailTask taskHolder = this.holder;
        String expectedPath = taskHolder.path;
        View targetView = taskHolder.imageView;
        Object currentTag = targetView.getTag(2131296962);
        // A view re-tagged with another path keeps its current image, so stale results are
        // dropped.
        if (expectedPath.equals(currentTag)) {
            Bitmap bitmap = this.holder.bitmap;
            this.holder.imageView.setImageBitmap(bitmap);
        }
    }
}
