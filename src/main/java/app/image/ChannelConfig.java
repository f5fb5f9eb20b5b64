package app.image;

import android.app.NotificationChannel;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * API 26 settings of the capture service's notification channel: a quiet, ongoing channel shows
 * no badge on the launcher icon.
 */
@RequiresApi(Build.VERSION_CODES.O)
public final class ChannelConfig {
    private ChannelConfig() {
    }

    public static void configure(NotificationChannel channel) {
        channel.setShowBadge(false);
    }
}
