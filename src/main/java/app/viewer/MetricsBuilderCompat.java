/*
 * Static setters that each forward one value to a media-metrics or content-info builder and return
 * nothing, leaving the build call to the caller.
 */
package app.viewer;

import android.media.metrics.PlaybackMetrics;
import android.media.metrics.TrackChangeEvent;
import android.os.Bundle;
import android.view.ContentInfo;

public final class MetricsBuilderCompat
{
    public static void setFramesPlayed(PlaybackMetrics.Builder builder, int frames)
    {
        builder.setVideoFramesPlayed(frames);
    }

    public static void applyLanguageRegion(TrackChangeEvent.Builder builder, String value)
    {
        // The value is passed through as the track's language region string, unchanged.
        builder.setLanguageRegion(value);
    }

    public static void applyExtras(ContentInfo.Builder builder, Bundle extras)
    {
        builder.setExtras(extras);
    }

    public static void applyPlaybackType(PlaybackMetrics.Builder builder, int type)
    {
        builder.setPlaybackType(type);
    }

    public static void applyCodecName(TrackChangeEvent.Builder builder, String codecName)
    {
        builder.setCodecName(codecName);
    }
}
