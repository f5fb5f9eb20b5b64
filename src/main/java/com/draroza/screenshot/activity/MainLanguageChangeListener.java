/*
 * Applies a language picked from the main screen's list. When the picked code differs from the
 * current one, it stores the code, sets it as the app-wide locale list, updates the row label and
 * broadcasts a notification update. It then relaunches the app in a fresh task with transitions
 * turned off. Picking the current language does nothing.
 */
package com.draroza.screenshot.activity;

import android.app.Activity;

import androidx.core.os.LocaleListCompat;

import androidx.appcompat.app.AppCompatDelegate;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
        // The chosen position indexes languageCodes, so that array must follow the same order as
        // the choices shown.
        final String languageCode = activity.languageCodes[pos0];
        if (!languageCode.equals(this.currentLanguage)) {
            ScreenshotSettings.languageCode.setValue(languageCode);
            // An empty code maps to the empty locale list, which makes the app follow the system
            // language. Any other code is parsed as a language tag list.
            AppCompatDelegate.setApplicationLocales(languageCode.isEmpty() ? LocaleListCompat.getEmptyLocaleList() : LocaleListCompat.forLanguageTags(languageCode));
            activity.changeLanguageView.setValueText(name);

            CommonUtils2.sendAction(
                    "ACTION_NOTIFICATION_UPDATE",
                    LocalBroadcastManager.getInstance(activity));

            Intent launchIntent = activity.activity.getPackageManager()
                    .getLaunchIntentForPackage(activity.activity.getPackageName());
            if (launchIntent != null) {
                // CLEAR_TASK together with NEW_TASK removes the existing activities, so the
                // relaunched screen is built with the new locale. If the package has no launch
                // intent, nothing is restarted.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);

                activity.activity.startActivity(launchIntent);
                activity.finish();
                // From API 34, overrideActivityTransition takes over from
                // overridePendingTransition; zero resources turn off both the open and close
                // animations.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    activity.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_OPEN, 0, 0);
                    activity.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, 0, 0);
                } else {
                    activity.overridePendingTransition(0, 0);
                }
            }
        }
    }
}
