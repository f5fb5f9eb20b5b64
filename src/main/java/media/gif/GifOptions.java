/*
 * Option keys built from a default value and a string name; disableAnimation defaults to false, so
 * StreamGifDecoder.b accepts GIF streams unless a caller sets it.
 */
package media.gif;

import t1.b_2;
import t1.g_2;

public final class GifOptions {
    public static final g_2<b_2> decodeFormat = g_2.a(b_2.f, "com.bumptech.glide.load.resource.gif.GifOptions.DecodeFormat");
    public static final g_2<Boolean> disableAnimation = g_2.a(Boolean.FALSE, "com.bumptech.glide.load.resource.gif.GifOptions.DisableAnimation");
}
