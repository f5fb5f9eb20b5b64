/*
 * Static helpers around Android builders: one sets the allowed capture policy on an
 * AudioAttributes builder, one starts a playback-capture configuration builder tied to a
 * MediaProjection, and one starts a WindowInsets builder seeded from existing insets.
 */
package app.capture2;

import android.media.AudioAttributes;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.projection.MediaProjection;
import android.view.WindowInsets;

public final class AudioCaptureFactory {
    public static void doNothing() {
    }

    public static void setCapturePolicy(AudioAttributes.Builder builder) {
        builder.setAllowedCapturePolicy(1);
    }

    public static AudioPlaybackCaptureConfiguration.Builder createCaptureBuilder(MediaProjection mediaProjection) {
        return new AudioPlaybackCaptureConfiguration.Builder(mediaProjection);
    }

    public static WindowInsets.Builder createInsetsBuilder(WindowInsets windowInsets) {
        return new WindowInsets.Builder(windowInsets);
    }
}
