// Stand-in for the app's update check over Google Play's in-app updates (not served on Maven
// Central): it notes the time of the check, and the store never reports a newer version.
package common;

import android.app.Activity;

import app.screenshot.util.ScreenshotSettings;

public class UpdateChecker {

    public UpdateChecker(Activity activity) {
        ScreenshotSettings.checkForUpdateTimestamp.setValue(System.currentTimeMillis());
    }
}
