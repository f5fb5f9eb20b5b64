/*
 * Handles the cancel side of the long-press permission prompt, plus one other button, by action
 * code. Code 0 restores the long-press icon action to firstMode, but only when it currently holds
 * secondMode, then shows the label and broadcasts a notification update. Any other code asks to
 * enable the accessibility service.
 */
package com.draroza.screenshot.activity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.DialogInterface;

import app.capture2.CommonUtils2;
import app.screenshot.util.ScreenshotSettings;
import settings.IntSetting;

public final class MainNotificationResetClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final MainActivity activity;

    public MainNotificationResetClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final MainActivity activity = this.activity;
        switch (this.action) {
            case 0:
                IntSetting notificationMult = ScreenshotSettings.actionOnLongPressIcon;
                // If any other value is already stored, nothing changes and no broadcast is sent.
                if (notificationMult.getValue() == ScreenshotSettings.secondMode) {
                    notificationMult.setValue(ScreenshotSettings.firstMode);
                    activity.longPressIconView.setValueText(activity.longPressChoices.getLabelForValue(ScreenshotSettings.firstMode));
                    CommonUtils2.sendAction(
                            "ACTION_NOTIFICATION_UPDATE",
                            LocalBroadcastManager.getInstance(activity.activity));
                }
                break;

            default:
                activity.enableAccessibilityService();
                break;
        }
    }
}
