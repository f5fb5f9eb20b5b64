package app.image;

import android.app.NotificationChannel;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

public final class ShortcutHelper {

    private ShortcutHelper() {
    }

    /** The service channel shows no launcher badge. */
    public static void configureChannel(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    /** Asks the launcher to pin the shortcut; the launcher confirms it with the user. */
    public static void requestPinShortcut(ShortcutManager manager, ShortcutInfo shortcut) {
        manager.requestPinShortcut(shortcut, null);
    }
}
