/*
 * Two static helpers: one does nothing, the other turns vibration off on the given notification
 * channel.
 */
package app.imagecodec;

import android.app.NotificationChannel;

public final class ChannelVibrationCompat
{
    public static void doNothing()
    {
        // no-op
    }

    public static void disableVibration(NotificationChannel channel)
    {
        channel.enableVibration(false);
    }
}
