/*
 * Handles two main-screen dialog buttons by action code. Code 0 opens the app's system settings
 * page with request code 104. Any other code opens a help page about the Android 14 capture issue
 * in a browser.
 */
package com.draroza.screenshot.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.draroza.screenshot.R;

import app.support.ToastUtils;
import permissions.PermissionUtils;

public final class MainPermissionClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final MainActivity activity;

    public MainPermissionClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final MainActivity activity = this.activity;
        switch (this.action) {
            case 0:
                PermissionUtils.openAppSettings(activity, 104);
                break;

            default:
                // Without an app that can handle ACTION_VIEW for the address, startActivity throws
                // ActivityNotFoundException. The catch turns that into a toast instead of a crash.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://support.example/2023/10/22/android-14-issue/"));
                    // NO_ANIMATION skips the transition into the browser.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException error) {
                    ToastUtils.showToastResource(R.string.toast_cannot_open_browser, false);
                }
                break;
        }
    }
}
