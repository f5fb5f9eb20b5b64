package permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

/**
 * The result of a runtime permission request, as BaseActivity hands it to its screens.
 * allGranted: every permission was granted. anyDenied: one was refused for good (the system no
 * longer asks), so only the app's settings page can grant it.
 */
public final class PermissionRequest {

    public final Activity activity;
    public final int requestCode;
    public final String[] permissions;
    public final int[] grantResults;
    public final boolean allGranted;
    public final boolean anyDenied;

    public PermissionRequest(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
        boolean granted = grantResults.length > 0;
        boolean denied = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    denied = true;
                }
            }
        }
        this.allGranted = granted;
        this.anyDenied = denied;
    }
}
