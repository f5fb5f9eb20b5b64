/*
 * Static wrappers, each making one framework call, for playback and track metrics builders, window
 * rounded corners and content info flags.
 */
package app.screenshot;

import android.media.metrics.PlaybackMetrics;
import android.media.metrics.TrackChangeEvent;
import android.view.ContentInfo;
import android.view.RoundedCorner;
import android.view.WindowInsets;

public final class PlatformHelper {
    public static PlaybackMetrics.Builder createPlaybackMetricsBuilder() {
        return new PlaybackMetrics.Builder();
    }

    public static PlaybackMetrics.Builder applyPlayerVersion(PlaybackMetrics.Builder builder) {
        // Every builder passed in gets the same fixed player version string.
        return builder.setPlayerVersion("1.8.0");
    }

    public static RoundedCorner getRoundedCorner(WindowInsets windowInsets) {
        // Position 1 is RoundedCorner.POSITION_TOP_RIGHT; the call returns null when the display
        // reports no rounded corner there.
        return windowInsets.getRoundedCorner(1);
    }

    public static void applyContainerMimeType(TrackChangeEvent.Builder builder, String mimeType) {
        builder.setContainerMimeType(mimeType);
    }

    public static void applyFlags(ContentInfo.Builder builder, int flags) {
        builder.setFlags(flags);
    }
}
