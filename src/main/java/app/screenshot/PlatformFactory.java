/*
 * Static factories that construct framework objects directly: a 1280x720 performance point at 60
 * frames per second, an empty WindowInsets.Builder, and an UninitializedPropertyMapException.
 */
package app.screenshot;

import android.media.MediaCodecInfo;
import android.view.WindowInsets;
import android.view.inspector.InspectionCompanion;

public final class PlatformFactory {
    public static MediaCodecInfo.VideoCapabilities.PerformancePoint createPerformancePoint() {
        // The arguments are width, height and then frame rate.
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(1280, 720, 60);
    }

    public static WindowInsets.Builder createInsetsBuilder() {
        return new WindowInsets.Builder();
    }

    public static InspectionCompanion.UninitializedPropertyMapException createUninitializedPropertyException() {
        return new InspectionCompanion.UninitializedPropertyMapException();
    }
}
