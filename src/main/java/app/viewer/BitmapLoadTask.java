/*
 * Loads the fragment's photo into a Bitmap and posts an ImageSetOrErrorTask to the image view with
 * the result. File paths go through AvifUtils.decodeAvif. Other strings are parsed as URIs and
 * decoded with ImageDecoder on API 31 and above, or with MediaStore below that. Any failure leaves
 * the bitmap null, and the posted task then loads the image from its URI string instead.
 */
package app.viewer;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import app.capture2.AvifUtils;

import java.io.IOException;

public final class BitmapLoadTask implements Runnable {

    public final PhotoFragment owner;
    public final boolean isFilePath;
    public final String uriString;

    public BitmapLoadTask(PhotoFragment fragment, boolean isFilePath, String uriString) {
        this.owner = fragment;
        this.isFilePath = isFilePath;
        this.uriString = uriString;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        PhotoFragment fragment = this.owner;

        boolean isFilePath = this.isFilePath;
        String uriString = this.uriString;
        try {
            if (isFilePath) {
                // requireContext throws if the fragment is detached; the outer catch turns that
                // into a null bitmap too.
                bitmap = AvifUtils.decodeAvif(fragment.requireContext(), uriString);
            } else {
                ContentResolver contentResolver = fragment.requireContext().getContentResolver();
                Uri uri = Uri.parse(uriString);
                try {
                    int i = Build.VERSION.SDK_INT;
                    if (i >= 31) {
                        ImageDecoder.Source source = ImageDecoder.createSource(contentResolver, uri);
                        ImageDecoder.OnHeaderDecodedListener headerListener = new NoOpHeaderListener();
                        bitmap = ImageDecoder.decodeBitmap(source, headerListener);
                    } else {
                        bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri);
                    }
                } catch (IOException e) {
                    // leave the bitmap unset; the viewer then loads the image from its URI
                }
            }
        } catch (Throwable t) {
            // same fallback for any other failure
        }

        // uriString is passed as the payload and must be the same object as the view's tag,
        // because ImageSetOrErrorTask compares the two by reference.
        ImageSetOrErrorTask setImageTask = new ImageSetOrErrorTask(this.owner, uriString, bitmap, 0);
        fragment.imageView.post(setImageTask);
    }
}
