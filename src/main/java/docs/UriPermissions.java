package docs;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;

/**
 * Whether the app still holds the persisted write grant the user gave for a picked folder.
 */
public final class UriPermissions {

    private UriPermissions() {
    }

    public static boolean hasPermission(Context context, Uri uri) {
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (permission.getUri().equals(uri) && permission.isWritePermission()) {
                return true;
            }
        }
        return false;
    }
}
