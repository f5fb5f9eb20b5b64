/*
 * Static wrappers for binding a service with BIND_AUTO_CREATE and an executor, adding game audio
 * to a playback capture filter, and setting system window insets on an insets builder.
 */
package app.capture2;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Insets;
import android.media.AudioAttributes;
import android.media.AudioPlaybackCaptureConfiguration;
import android.view.WindowInsets;

import java.util.concurrent.ExecutorService;

public final class CaptureCompat33 {
    public static boolean bindServiceOnExecutor(Context context, Intent intent, ExecutorService executorService, ServiceConnection serviceConnection) {
        // Binding starts the service; callbacks run on executorService.
        return context.bindService(intent, Context.BIND_AUTO_CREATE, executorService, serviceConnection);
    }

    /**
     * Used together with CaptureCompat.addMediaUsage on one builder, capture matches both media
     * and game playback.
     */
    public static AudioPlaybackCaptureConfiguration.Builder addGameUsage(AudioPlaybackCaptureConfiguration.Builder builder) {
        return builder.addMatchingUsage(AudioAttributes.USAGE_GAME);
    }

    public static void setSystemInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }
}
