/*
 * Static wrappers that each forward their arguments to exactly one framework constructor or
 * method. None of them checks the SDK level, so callers must make sure the running platform
 * provides the API.
 */
package app.screenshot;

import android.accessibilityservice.AccessibilityService.TakeScreenshotCallback;
import android.media.RouteDiscoveryPreference;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;
import android.view.animation.Interpolator;

import com.draroza.screenshot.service.MyAccessibilityService;

import java.util.concurrent.Executor;

public final class FrameworkCalls {
    public static WindowInsetsAnimation createInsetsAnimation(int typeMask, Interpolator interpolator, long durationMs) {
        return new WindowInsetsAnimation(typeMask, interpolator, durationMs);
    }

    public static void buildDiscoveryPreference(RouteDiscoveryPreference.Builder builder) {
        builder.build();
    }

    public static void applyLightStatusBars(WindowInsetsController controller) {
        // Passing the flag as both the value and the mask turns on light status bars and leaves
        // the other appearance bits unchanged.
        controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void takeScreenshot(MyAccessibilityService service, Executor executor, TakeScreenshotCallback callback) {
        // Display id 0 is the default display.
        service.takeScreenshot(0, executor, callback);
    }
}
