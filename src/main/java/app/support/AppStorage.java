package app.support;

import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * Adds nothing to NotificationCompat.Builder; the constructor only passes context and channel id through.
 */
public final class AppStorage extends NotificationCompat.Builder
{
    public AppStorage(Context ctx, String subDirectory) {
        super(ctx, subDirectory);
    }

}
