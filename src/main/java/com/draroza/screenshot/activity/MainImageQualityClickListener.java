/*
 * Opens a single-choice dialog of JPEG quality percentages when its view is clicked, with the
 * stored quality pre-selected. Picking an entry strips the percent sign, stores the number as the
 * quality setting, updates the row's value text and closes the dialog. An analytics event is
 * logged each time the dialog is opened, whether or not a choice is made.
 */
package com.draroza.screenshot.activity;

import android.content.DialogInterface;
import android.view.View;

import app.dialog2.DialogHelper;
import app.screenshot.util.ScreenshotSettings;
import app.screenshot.util.ScreenshotUtils;

public final class MainImageQualityClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public MainImageQualityClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The labels run from 100% down to 0%, and each label's number is the value that gets
        // stored.
        final String[] qualities = {"100%", "90%", "80%", "70%", "60%", "50%", "30%", "20%", "15%", "10%", "5%", "1%", "0%"};
        int currentQualityIndex = -1;
        int qualityNumber;
        // The bound 13 is the label count. Each label loses its last character before parsing, so
        // "90%" becomes 90. If the stored quality is not in the list, for example 75, the index
        // stays -1.
        for (int i = 0; i < 13; i++) {
            qualityNumber = Integer.valueOf(
                    qualities[i].substring(0, qualities[i].length() - 1));
            if (qualityNumber == ScreenshotSettings.jpegFileQuality.getValue()) {
                currentQualityIndex = i;
                break;
            }
        }

        final MainActivity activity = this.activity;
        DialogHelper.showSingleChoiceDialog(
                activity.activity,
                activity.imageFileQualityView.getSubjectTextView().getText().toString(),
                qualities,
                currentQualityIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog2, int which) {
                        String selectedQuality = qualities[which];
                        selectedQuality = selectedQuality.substring(
                                0,
                                selectedQuality.length() - 1);
                        int quality = Integer.valueOf(selectedQuality);
                        ScreenshotSettings.jpegFileQuality.setValue(quality);

                        MainImageQualityClickListener.this
                                .activity.imageFileQualityView.setValueText(selectedQuality + "%");
                        dialog2.dismiss();
                    }
                });

        ScreenshotUtils.logAnalyticsEvent(activity.getApplicationContext(), "setting_image_file_quality");
    }
}
