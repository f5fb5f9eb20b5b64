/*
 * Sets a window's cutout mode so that content may extend into the cutout area on the screen's
 * short edges.
 */
package app.imagecodec;

import android.view.WindowManager;

public final class CutoutModeCompat
{
    public static void setShortEdgesCutoutMode(WindowManager.LayoutParams params)
    {
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
