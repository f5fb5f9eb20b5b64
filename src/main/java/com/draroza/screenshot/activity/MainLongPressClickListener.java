/*
 * Handles two dialogs from the main screen, chosen by action code. Code 0 applies a choice for the
 * long-press icon action. The secondMode value first raises a permission prompt whose three
 * buttons lead to MainNotificationClickListener, MainNotificationResetClickListener and
 * MainDialogClickListener. Any other value is stored, shown and broadcast at once. Any other code
 * opens the app's system settings with request code 111.
 */
package com.draroza.screenshot.activity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.draroza.screenshot.R;

import app.capture2.CommonUtils2;
import app.dialog2.ChoiceList;
import app.screenshot.util.ScreenshotSettings;
import permissions.PermissionUtils;

public final class MainLongPressClickListener implements DialogInterface.OnClickListener {

    public final int action;

    public final MainActivity activity;

    public MainLongPressClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity activity = this.activity;
        switch (this.action) {
            case 0:
                ChoiceList choices = activity.longPressChoices;
                // The list position is mapped to a setting value through the choice list, so
                // position and stored value need not match.
                final int value = choices.getValueAt(which);
                if (value == ScreenshotSettings.secondMode) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // The value is not stored here. The "ignore" button stores secondMode anyway
                    // and enables the service if it is absent. The "cancel" button puts firstMode
                    // back if secondMode is current. The "approve" button only asks to enable the
                    // service.
                    builder.setTitle(R.string.title_check_permissions)
                            .setMessage(R.string.dialog_need_accessibility_permission)
                            .setNegativeButton(
                                    R.string.label_ignore,
                                    new MainNotificationClickListener(activity, 0))
                            .setPositiveButton(
                                    R.string.label_cancel,
                                    new MainNotificationResetClickListener(activity, 0))
                            .setNeutralButton(
                                    R.string.label_approve,
                                    new MainDialogClickListener(activity, 2))
                            .show();
                } else {
                    ScreenshotSettings.actionOnLongPressIcon.setValue(value);
                    activity.longPressIconView.setValueText(choices.getLabelForValue(value));
                    // The broadcast lets the notification pick up the new long-press action.
                    CommonUtils2.sendAction(
                            "ACTION_NOTIFICATION_UPDATE",
                            LocalBroadcastManager.getInstance(activity.activity));
                }

                // The choice dialog closes in both branches, before any prompt is answered.
                dialog.dismiss();
                break;

            default:
                PermissionUtils.openAppSettings(activity, 111);
                break;
        }
    }
}
