package app.screenshot.util;

import android.content.Context;
import android.content.pm.ShortcutInfo;

/**
 * Builders for the launcher shortcuts the app pins (Android 8+).
 */
public final class ShortcutBuilders {

    private ShortcutBuilders() {
    }

    public static ShortcutInfo.Builder createBuilder(Context context, String id) {
        return new ShortcutInfo.Builder(context, id);
    }
}
