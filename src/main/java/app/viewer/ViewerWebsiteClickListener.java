/*
 * On click, opens the held URI with BrowserUtils using the fragment's context, then logs the
 * "viewer_goto_website" analytics event with the stored view's context; the clicked view argument
 * is not used.
 */
package app.viewer;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import app.screenshot.BrowserUtils;
import app.screenshot.util.ScreenshotUtils;

public final class ViewerWebsiteClickListener implements View.OnClickListener {

    public final PhotoFragment fragment;
    public final Uri uri;
    public final View view;

    public ViewerWebsiteClickListener(PhotoFragment fragment, Uri uri, View view) {
        this.fragment = fragment;
        this.uri = uri;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // getContext returns null when the fragment is detached, and that null is passed on to
        // openUrl.
        Context context = this.fragment.getContext();
        Uri targetUri = this.uri;
        Object browsers = BrowserUtils.BROWSERS;
        BrowserUtils.openUrl(context, targetUri);
        Context viewContext = this.view.getContext();
        String eventName = "viewer_goto_website";
        ScreenshotUtils.logAnalyticsEvent(viewContext, eventName);
    }
}
