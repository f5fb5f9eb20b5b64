/*
 * Sends the user to this app's notification settings, started with request code 111, which
 * MainActivity checks to carry on with the start once the user returns.
 */
package com.draroza.screenshot.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import app.support.ToastUtils;
import com.draroza.screenshot.R;

/**
 * "Open settings" of the notification-permission dialog: opens the app's notification settings;
 * MainActivity continues the start from request 111 when the user returns.
 */
public final class NotificationPermissionClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final MainActivity activity;

    public NotificationPermissionClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        // If no activity handles the settings intent, an exception is thrown; it is caught here
        // and a toast is shown instead.
        try {
            activity.startActivityForResult(intent, 111);
        } catch (Exception e) {
            ToastUtils.showToastResource(R.string.error_activity_not_found, false);
        }
    }
}
