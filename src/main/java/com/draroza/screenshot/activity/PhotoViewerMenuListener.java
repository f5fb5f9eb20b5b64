/*
 * Handles a choice from a list about one screenshot's link: open the uri in a browser, copy the
 * url, or store a LinkTarget with its boolean flag set either way and refresh the shown info text.
 * Every handled branch logs an analytics event under the activity's context.
 */
package com.draroza.screenshot.activity;

import android.net.Uri;
import android.widget.TextView;

import app.dialog2.ChoiceList;
import app.screenshot.BrowserUtils;
import app.screenshot.LinkTarget;
import app.screenshot.util.ScreenshotDatabase;
import app.screenshot.util.ScreenshotUtils;
import app.support.ToastUtils;

public final class PhotoViewerMenuListener implements ChoiceList.ChoiceCallback {
    public final PhotoViewerActivity activity;
    public final int index;
    public final Uri uri;
    public final TextView titleView;
    public final LinkTarget info;
    public final String url;
    public final String title;

    public PhotoViewerMenuListener(int index, LinkTarget info, Uri uri, TextView titleView, PhotoViewerActivity activity, String url, String title) {
        this.activity = activity;
        this.uri = uri;
        this.url = url;
        this.info = info;
        this.titleView = titleView;
        this.index = index;
        this.title = title;
    }

    /**
     * The index parameter, the chosen position, shadows the field of the same name; positions 0
     * and 1 are fixed, and only later positions are told apart by the item's resource id, with
     * unmatched ids doing nothing.
     */
    @Override
    public final void onChoiceSelected(int index, int resId,
                                 String item) {
        PhotoViewerActivity viewer = activity;
        if (index == 0) {
            BrowserUtils.openUrl(
                    viewer.activity,
                    uri
            );
            ScreenshotUtils.logAnalyticsEvent(viewer.activity, "viewer_goto_website2");
        } else if (index == 1) {
            // Copies the url string given at construction, not uri.
            ScreenshotUtils.copyToClipboard(url);
            ToastUtils.showToastResource(2131886293, false);
            ScreenshotUtils.logAnalyticsEvent(viewer.activity, "viewer_copy_url");
        } else if (resId == 2131886203) {
            // Saves a copy of info keyed by uri whose only change is the flag, false here and true
            // in the next branch, then rebinds titleView so the new choice shows.
            ScreenshotDatabase.Holder.instance
                    .saveWebBrowserInfo(
                            uri,
                            new LinkTarget(
                                    info.getName(),
                                    info.getPackageName(),
                                    info.getUrl(),
                                    false
                            )
                    );
            viewer.bindInfoText(
                    titleView,
                    uri,
                    title
            );
            ScreenshotUtils.logAnalyticsEvent(viewer.activity, "viewer_to_http");
        } else if (resId == 2131886204) {
            ScreenshotDatabase.Holder.instance
                    .saveWebBrowserInfo(
                            uri,
                            new LinkTarget(
                                    info.getName(),
                                    info.getPackageName(),
                                    info.getUrl(),
                                    true
                            )
                    );
            viewer.bindInfoText(
                    titleView,
                    uri,
                    title
            );
            ScreenshotUtils.logAnalyticsEvent(viewer.activity, "viewer_to_https");
        }
    }
}
