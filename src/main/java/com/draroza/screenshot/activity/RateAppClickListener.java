/*
 * Click handler for MainActivity's rating row that passes the activity to
 * ActivityFinisher.finishAndRate and then logs a setting_app_rating analytics event.
 */
package com.draroza.screenshot.activity;

import android.view.View;
import app.support.ActivityFinisher;
import app.screenshot.util.ScreenshotUtils;

public final class RateAppClickListener implements View.OnClickListener {

    public final MainActivity mainActivity;

    public RateAppClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        final MainActivity activity = mainActivity;
        ActivityFinisher.finishAndRate(activity.activity);
        // The event is logged after the hand-off and uses the application context.
        ScreenshotUtils.logAnalyticsEvent(activity.getApplicationContext(), "setting_app_rating");
    }

}
