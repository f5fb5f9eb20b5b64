package app.image;

import android.app.NotificationChannel;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * API 26 calls of the service channel and the pinned home-screen shortcut.
 */
@RequiresApi(Build.VERSION_CODES.O)
public final class ShortcutHelper {
    private ShortcutHelper() {
    }

    /**
     * The service channel makes no sound: it only keeps the capture service running.
     */
    public static void configureChannel(NotificationChannel channel) {
        channel.setSound(null, null);
    }

    public static void requestPinShortcut(ShortcutManager manager, ShortcutInfo shortcut) {
        manager.requestPinShortcut(shortcut, null);
    }
}
