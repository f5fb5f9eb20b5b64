/*
 * Applies a loaded photo to a PhotoFragment on the view's UI thread. Type 0, the only handled
 * type, first hides the progress view. Then, if the view still shows the requested image, it sets
 * the decoded bitmap, or, when none was decoded, an image source built from the URI string.
 */
package app.viewer;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import app.capture2.DocumentUris;

import com.davemorrissey.labs.subscaleview.ImageSource;

import java.io.Serializable;
import java.util.Map;

public final class ImageSetOrErrorTask
        implements Runnable {

    /**
     * Selects the action in run; BitmapLoadTask always passes 0.
     */
    public final int type;
    public final Object target;
    public final Serializable payload;
    public final Object extra;

    public ImageSetOrErrorTask(Object obj, Serializable s, Object obj1, int i)
    {
        this.type = i;
        target = obj;
        payload = s;
        extra = obj1;
    }

    @Override
    public final void run()
    {
        ImageSource imagesource;
        switch(this.type)
        {
            case 0:
                PhotoFragment fragment = (PhotoFragment)this.target;
                // The progress view hides even when the result is dropped.
                fragment.progressView.setVisibility(View.GONE);
                // only apply the result if the view still shows the same image
                if(fragment.imageView.getTag() == payload)
                {
                    if(extra != null)
                    {
                        fragment.imageView.setImage(ImageSource.bitmap((Bitmap)extra));
                        return;
                    }
                    String imageUri = (String)payload;
                    // Content URIs are parsed into a Uri first; anything else goes to ImageSource
                    // as a plain string.
                    if(DocumentUris.INSTANCE.isContentUri(imageUri))
                    {
                        imagesource = ImageSource.uri(Uri.parse(imageUri));
                    } else
                    {
                        imagesource = ImageSource.uri((String)payload);
                    }
                    fragment.imageView.setImage(imagesource);
                    return;
                }
                return;
            // Any other type does nothing.
            default:
                return;
        }
    }
}
