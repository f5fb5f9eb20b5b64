/*
 * Static wrappers over platform calls: binding a service with an executor, narrowing playback
 * capture to media audio, building a codec performance point, and asking the accessibility
 * settings how long to keep content on screen.
 */
package app.capture2;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioAttributes;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.MediaCodecInfo;
import android.view.accessibility.AccessibilityManager;

import java.util.concurrent.Executor;

public final class CaptureCompat {
    /**
     * The parameters are reordered for the platform call, which takes the flags and executor
     * before the connection; the boolean returned is bindService's own result.
     */
    public static boolean bindServiceWithFlags(Context context, Intent intent, ServiceConnection serviceConnection, int i10, Executor executor) {
        return context.bindService(intent, i10, executor, serviceConnection);
    }

    /**
     * addMatchingUsage returns the builder, so the result can be chained.
     */
    public static AudioPlaybackCaptureConfiguration.Builder addMediaUsage(AudioPlaybackCaptureConfiguration.Builder builder) {
        return builder.addMatchingUsage(AudioAttributes.USAGE_MEDIA);
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint createPerformancePoint(int width, int height, int frameRate) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate);
    }

    public static int recommendedTimeoutMillis(AccessibilityManager accessibilityManager) {
        // 10000 ms is the default, and the user's settings may lengthen the result.
        return accessibilityManager.getRecommendedTimeoutMillis(10000,
                AccessibilityManager.FLAG_CONTENT_TEXT | AccessibilityManager.FLAG_CONTENT_CONTROLS);
    }
}
