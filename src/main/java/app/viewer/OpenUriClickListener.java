/*
 * A dialog button listener that shares the held URI as a PDF through ScreenshotUtils, whichever
 * button was pressed.
 */
package app.viewer;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;

import app.screenshot.util.ScreenshotUtils;

public final class OpenUriClickListener
        implements android.content.DialogInterface.OnClickListener {

    public final Activity activity;
    public final Uri uri;

    public OpenUriClickListener(Activity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog and the button index are ignored.
        ScreenshotUtils.sharePdf(this.activity, this.uri);
    }
}
