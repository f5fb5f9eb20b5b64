package com.draroza.screenshot.activity;

import android.content.Intent;
import android.os.Build;

import app.capture2.CommonUtils2;
import app.dialog2.ChoiceList;
import app.screenshot.util.ScreenshotSettings;

public final class MainLanguageChangeListener implements ChoiceList.ChoiceCallback {

    public final MainActivity activity;
    public final String currentLanguage;

    public MainLanguageChangeListener(MainActivity activity, String currentLanguage) {
        this.activity = activity;
        this.currentLanguage = currentLanguage;
    }

    @Override
    public final void onChoiceSelected(int pos0, int position, String name) {
        MainActivity activity = this.activity;
        // pos0 indexes languageCodes; choosing the current language again does nothing.
        final String str = activity.languageCodes[pos0];
        if (!str.equals(this.currentLanguage)) {
            ScreenshotSettings.languageCode.setValue(str);
            h.f_2.v(str.isEmpty() ? J.j_2.b : J.j_2.a(str));
            activity.changeLanguageView.setValueText(name);

            CommonUtils2.launchAction(
                    "ACTION_NOTIFICATION_UPDATE",
                    s0.a_2.a(activity));

            // Restart the app from its launch intent in a cleared task so every screen is rebuilt
            // in the new language.
            Intent launchIntent = activity.activity.getPackageManager()
                    .getLaunchIntentForPackage(activity.activity.getPackageName());
            // With no launch intent, the setting is saved but no restart happens.
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);

                activity.activity.startActivity(launchIntent);
                activity.finish();
                // From API 34 a separate path is taken; older versions suppress the transition
                // with overridePendingTransition(0, 0).
                if (Build.VERSION.SDK_INT >= 34) {
                    A0.f_2.g(activity);
                    A0.h_2.e(activity);
                } else {
                    activity.overridePendingTransition(0, 0);
                }
            }
        }
    }
}
