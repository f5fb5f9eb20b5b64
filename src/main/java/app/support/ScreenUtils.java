/*
 * Converts density-independent sizes to pixels and measures the screen and navigation bar.
 * getRealScreenSize reads full display metrics with a model-specific correction, and
 * hasNavigationBar combines system resources, key presence and that real size against the usable
 * size to decide whether a soft navigation bar exists. The dp helpers differ in where the context
 * comes from and in rounding.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.WindowManager;

import app.util.AppUtils;

public final class ScreenUtils
{
    public static int dipToPx(Context ctx, float dip)
    {
        // The float result is truncated, not rounded: 10dip at density 2.75 gives 27, while
        // dpToPx(ctx, 10) gives 28.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, ctx.getResources().getDisplayMetrics());
    }

    /**
     * Gets screen width of the device (in pixels).
     */
    public static int getScreenWidth(Context context)
    {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // A non-positive width from resources falls back to the default display's metrics via
        // WindowManager.
        if (width <= 0) {
            // Use legacy method
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            width = displayMetrics.widthPixels;
        }
        return width;
    }

    public static int getNavigationBarHeight(Context context)
    {
        int navHeight = 0;
        // Looks up the platform's navigation_bar_height dimension; if the resource does not exist,
        // the height stays 0.
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0)
            navHeight = context.getResources().getDimensionPixelSize(id);
        return navHeight;
    }

    public static void getRealScreenSize(Context context, Point dim)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        int w, h;

        // getRealMetrics includes system decoration areas, unlike the getMetrics calls used
        // elsewhere here.
        display.getRealMetrics(displayMetrics);
        w = displayMetrics.widthPixels;
        h = displayMetrics.heightPixels;
        // Width and height are corrected independently, each only when it equals one of the three
        // listed values; other values pass through unchanged.
        if  (Build.MANUFACTURER.equalsIgnoreCase("samsung") &&  Build.MODEL.startsWith("SM-G950")) {
            // SM-G950 장치에서 축소되어 나오는 해상도 값을 실제 해상도로 보정한다.
            if (w == 2008) w = 2220;
            else if (w == 2678) w = 2960;
            else if (w == 1339) w = 1480;

            if (h == 2008) h = 2220;
            else if (h == 2678) h = 2960;
            else if (h == 1339) h = 1480;
        }
        dim.x = w;
        dim.y = h;
    }

    public static boolean hasNavigationBar(Context context)
    {
        // The checks run in order and the first decisive one wins: no bar height means false, the
        // platform config flag set means true, missing Back and Home keys means true.
        if (getNavigationBarHeight(context) <= 0) {
            return false;
        }
        // '항상 네비게이션 바 보이기' 설정값을 확인한다.
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            if (context.getResources().getBoolean(id)) {
                return true;
            }
        }

        // Back/Home 키가 모두 없는 장치라면 네비게이션 바가 있다고 판단한다.
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        if (!hasBackKey && !hasHomeKey) {
            return true;
        }

        if (context instanceof Activity) {
            // 현재 가용한 영역과 실제 전체 영역을 비교하여 판단한다.
            Activity activity = (Activity)context;
            Display d = activity.getWindowManager().getDefaultDisplay();
            Point realDisplaySize = new Point();
            getRealScreenSize(activity, realDisplaySize);
            int realWidth = realDisplaySize.x;
            int realHeight = realDisplaySize.y;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            d.getMetrics(displayMetrics);
            int displayWidth = displayMetrics.widthPixels;
            int displayHeight = displayMetrics.heightPixels;

            // Any gap between the real size and the usable size counts as a navigation bar, e.g.
            // real height 2220 against usable 2076.
            if ((realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0) {
                return true;
            }
        }
        return false;
    }

    @Deprecated
    public static int dpToPxLegacy(float dp)
    {
        // Uses the application context and rounds to nearest by adding 0.5 before truncating.
        return (int)(dp * AppUtils.getAppContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(float dp)
    {
        return dpToPxLegacy(dp);
    }

    public static int dpToPx(Context ctx, float dp)
    {
        return (int)(dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }



}
