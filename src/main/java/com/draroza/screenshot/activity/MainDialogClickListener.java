/*
 * Maps a main-screen dialog button to an action by code. Code 0 opens the in-app photo viewer;
 * code 1 and every other code call enableAccessibilityService.
 */
package com.draroza.screenshot.activity;

import android.content.DialogInterface;

public final class MainDialogClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final MainActivity activity;

    public MainDialogClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final MainActivity activity = this.activity;
        switch (this.action) {
            case 0:
                activity.startActivity(
                        PhotoViewerActivity.createInAppViewerIntent(activity, false));
                break;

            case 1:
                // MainAppIdClickListener uses code 1 and MainLongPressClickListener uses code 2,
                // and both reach this same call.
                activity.enableAccessibilityService();
                break;

            default:
                activity.enableAccessibilityService();
                break;
        }
    }
}
