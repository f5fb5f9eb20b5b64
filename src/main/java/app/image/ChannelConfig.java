package app.image;

import android.app.NotificationChannel;

/**
 * The service channel's notification stays silent.
 */
public final class ChannelConfig {

    private ChannelConfig() {
    }

    public static void configure(NotificationChannel channel) {
        channel.setSound(null, null);
    }
}
