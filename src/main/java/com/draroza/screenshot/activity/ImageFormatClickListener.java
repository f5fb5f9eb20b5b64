/*
 * Opens a single-choice dialog for the image file type with the stored type preselected. On a
 * pick, it stores the chosen type, updates the row's label and refreshes the views that depend on
 * it.
 */
package com.draroza.screenshot.activity;

import android.content.DialogInterface;
import android.view.View;

import com.draroza.screenshot.R;

import app.screenshot.util.AppFlags;
import app.screenshot.util.ScreenshotSettings;
import app.screenshot.util.ScreenshotUtils;
import app.dialog2.DialogHelper;

public final class ImageFormatClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ImageFormatClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MainActivity activity = this.activity;
        // The stored type is mapped to its position in imageFileTypeOptions so that the dialog can
        // preselect it.
        int imageFileType = activity.imageFileTypeOptions.indexOf(ScreenshotSettings.getValidImageFileType());
        DialogHelper.showSingleChoiceDialog(activity.activity, activity.getString(R.string.setting_file_format), activity.imageFileTypeOptions.labels(), imageFileType, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // which is a list position, and valueAt turns it into the stored type value. For
                // example, if that value is 4 and imageFormat4Supported is false, 1 is stored
                // instead.
                int imageFileType = activity.imageFileTypeOptions.valueAt(which);
                // Fall back to type 1 when the selected format is not available
                imageFileType = imageFileType == 3 && !AppFlags.imageFormat3Supported ? 1 : (imageFileType == 4 && !AppFlags.imageFormat4Supported) ? 1 : imageFileType;
                ScreenshotSettings.imageFileType.set(imageFileType);

                activity.imageFileTypeView.setValueText(ScreenshotSettings.getImageFileTypeName(imageFileType));

                activity.updateDependentVisibility(activity.imageFileTypeView);
            }
        });
        // The event is logged when the dialog opens, not when a choice is made.
        ScreenshotUtils.logAnalyticsEvent(activity.getApplicationContext(), "setting_image_file_format");
    }
}
