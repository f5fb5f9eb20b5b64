package app.capture2;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Insets;
import android.media.AudioPlaybackCaptureConfiguration;
import android.view.WindowInsets;

import java.util.concurrent.ExecutorService;

public final class CaptureCompat33 {
    public static boolean bindServiceOnExecutor(Context context, Intent intent, ExecutorService executorService, ServiceConnection serviceConnection) {
        // Flag 1 is BIND_AUTO_CREATE, so binding starts the service; callbacks run on
        // executorService.
        return context.bindService(intent, 1, executorService, serviceConnection);
    }

    public static AudioPlaybackCaptureConfiguration.Builder addGameUsage(AudioPlaybackCaptureConfiguration.Builder builder) {
        // Usage 14 is USAGE_GAME.
        return builder.addMatchingUsage(14);
    }

    public static void setSystemInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }
}
