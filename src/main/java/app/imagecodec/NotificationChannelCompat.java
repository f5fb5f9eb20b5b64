/*
 * Builds notification channels and reads one colour component, each with a single framework call.
 */
package app.imagecodec;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;

public final class NotificationChannelCompat
{
    public static float getBlueComponent(Color color)
    {
        // Returns the component at index 2, which is blue in RGB colour models.
        return color.getComponent(2);
    }

    public static NotificationChannel createOfflineChannel(int importance)
    {
        // The id and the visible name are fixed; only the importance comes from the caller.
        return new NotificationChannel(
                "offline_notification_channel",
                "AdMob Offline Notifications",
                importance);
    }

    public static NotificationChannel createChannel(String id, String name)
    {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
    }
}
