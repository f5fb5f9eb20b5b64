/*
 * Wraps a scaled video-frame grab, and the creation of a class loader that looks in the given dex
 * path before its parent.
 */
package app.viewer;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import dalvik.system.DelegateLastClassLoader;

public final class RetrieverCompat
{
    public static Bitmap retrieveScaledFrame(MediaMetadataRetriever mediaretriever, long l, int i, int j)
    {
        return mediaretriever.getScaledFrameAtTime(l, 2, i, j);
    }

    public static DelegateLastClassLoader createDelegateLoader(ClassLoader parent, String dexPath)
    {
        // The constructor takes the dex path first and the parent second, the reverse of this
        // method's parameter order.
        return new DelegateLastClassLoader(dexPath, parent);
    }
}
