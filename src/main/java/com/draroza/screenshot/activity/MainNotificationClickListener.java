/*
 * Carries out two main-screen dialog buttons by action code. Code 0 sets the long-press icon
 * action to secondMode, shows its label and broadcasts a notification update. Any other code turns
 * on accessibility-based capture and refreshes that row. Both paths then call
 * enableAccessibilityService only when MyAccessibilityService.instance is null.
 */
package com.draroza.screenshot.activity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.DialogInterface;

import com.draroza.screenshot.service.MyAccessibilityService;

import app.capture2.CommonUtils2;
import app.screenshot.util.ScreenshotSettings;
import settings.IntSetting;

public final class MainNotificationClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MainNotificationClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final MainActivity activity = this.activity;
        switch (this.action) {
            case 0:
                IntSetting actionOnLongPressIcon = ScreenshotSettings.actionOnLongPressIcon;
                // The value stored and labelled here is ScreenshotSettings.secondMode, the same
                // value that MainLongPressClickListener guards with its permission prompt.
                int firstMode = ScreenshotSettings.secondMode;
                actionOnLongPressIcon.setValue(firstMode);

                activity.longPressIconView.setValueText(activity.longPressChoices.getLabelForValue(firstMode));
                // The broadcast lets the notification reflect the changed long-press action.
                CommonUtils2.sendAction(
                        "ACTION_NOTIFICATION_UPDATE",
                        LocalBroadcastManager.getInstance(activity.activity));
                if (MyAccessibilityService.instance == null) {
                    activity.enableAccessibilityService();
                }
                break;

            default:
                ScreenshotSettings.captureByAccessibility.setValue(true);

                activity.refreshAccessibilityRow();
                if (MyAccessibilityService.instance == null) {
                    activity.enableAccessibilityService();
                }
                break;
        }
    }
}
