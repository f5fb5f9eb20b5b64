// Stand-in for the pre-AndroidX support library (not served on Maven Central) that MultiSlider 1.2
// calls at run time: the members it calls, handed on to AndroidX core.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    public static Drawable getDrawable(Context context, int id) {
        return androidx.core.content.ContextCompat.getDrawable(context, id);
    }
}
