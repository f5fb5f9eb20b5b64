/*
 * Static wrappers, each forwarding to one framework call. One adds a usage filter to an audio
 * playback capture builder, one sets stable insets, and one promotes the overlay service to the
 * foreground.
 */
package app.screenshot;

import android.app.Notification;
import android.graphics.Insets;
import android.media.AudioAttributes;
import android.media.AudioPlaybackCaptureConfiguration;
import android.view.WindowInsets;

import com.draroza.screenshot.service.OverlayWindowService;

public final class PlatformActions {
    public static AudioPlaybackCaptureConfiguration.Builder addUnknownUsage(AudioPlaybackCaptureConfiguration.Builder builder) {
        // Players that set no usage; more usages can be chained on the returned builder.
        return builder.addMatchingUsage(AudioAttributes.USAGE_UNKNOWN);
    }

    public static void applyStableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }

    public static void startOverlayForeground(OverlayWindowService service, Notification note, int type) {
        // The notification id is fixed at 1; the type is the foreground service type bitmask
        // passed in by the caller.
        service.startForeground(1, note, type);
    }
}
