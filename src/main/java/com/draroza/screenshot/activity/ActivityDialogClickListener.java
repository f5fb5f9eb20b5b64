/*
 * Routes a dialog button press to one of three outcomes, picked by the action code given at
 * construction. Code 0 turns off accessibility-based capture and refreshes that row on the main
 * screen. Code 1 starts the remove-ads purchase through the activity's billing manager. Any other
 * code closes the host activity. Codes 0 and 1 cast the held activity to MainActivity and throw
 * ClassCastException for any other screen.
 */
package com.draroza.screenshot.activity;

import android.app.Activity;
import android.content.DialogInterface;

import app.billing.BillingManager;
import app.menu.DeferredAction;
import app.screenshot.util.ScreenshotSettings;
import app.screenshot.util.ScreenshotUtils;
import app.support.ActivityFinisher;

public final class ActivityDialogClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final Activity activity;

    public ActivityDialogClickListener(Activity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity activity = this.activity;
        switch (this.action) {
            case 0:
                ScreenshotSettings.captureByAccessibility.setValue(false);
                ((MainActivity) activity).refreshAccessibilityRow();
                break;

            case 1:
                MainActivity mainActivity = (MainActivity) activity;
                // The billing manager is created on first use and kept on the activity, so later
                // presses reuse the same instance.
                if (mainActivity.billingManager == null) {
                    mainActivity.billingManager = new BillingManager(mainActivity);
                }

                BillingManager billingManager = mainActivity.billingManager;
                billingManager.runWhenReady(true, new DeferredAction(billingManager, 1));
                ScreenshotUtils.logAnalyticsEvent(mainActivity, "setting_remove_ads_purchase");
                break;

            default:
                activity.finish();
                ActivityFinisher.afterFinish(activity);
                break;
        }
    }
}
