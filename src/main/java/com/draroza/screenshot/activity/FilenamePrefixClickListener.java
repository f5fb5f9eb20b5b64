/*
 * Opens a one-line text dialog for editing the filename prefix. On confirm it sanitizes and trims
 * the text, stores it, and updates the settings row, which shows a default label when the prefix
 * is empty. Each click also logs an analytics event.
 */
package com.draroza.screenshot.activity;

import android.text.TextUtils;
import android.view.View;

import com.draroza.screenshot.R;

import app.screenshot.util.ScreenshotSettings;
import app.screenshot.util.ScreenshotUtils;
import app.dialog2.InputDialogBuilder;
import app.support.FileUtils;

public final class FilenamePrefixClickListener implements View.OnClickListener {

  public final MainActivity activity;

  public FilenamePrefixClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    final InputDialogBuilder dialog = new InputDialogBuilder(activity.activity);
    dialog.setTitleRes(R.string.dialog_title_filename_prefix);

    dialog.maxLines = 1;
    // The dialog opens with the stored prefix, and allowEmpty lets the user clear it.
    dialog.prefillText = ScreenshotSettings.filenamePrefix.getValue();
    dialog.allowEmpty = true;
    dialog.textCallback = new InputDialogBuilder.TextCallback() {

      @Override
      public final void onTextConfirmed(String input) {
        // The value is stored after sanitizing and trimming, so it never keeps leading or trailing
        // spaces.
        input = FileUtils.sanitizeFileName(input).trim();
        ScreenshotSettings.filenamePrefix.setValue(input);
        if (input != null) {
          input = input.trim();
        }
        // an empty prefix shows the default label instead
        if (TextUtils.isEmpty(input)) {
          activity.filenamePrefixView.setValueText(activity.getString(2131886571));
        } else {
          activity.filenamePrefixView.setValueText(input);
        }
      }
    };
    dialog.show();

    // The event is logged when the dialog opens, whether or not the user confirms it.
    ScreenshotUtils.logAnalyticsEvent(activity.getApplicationContext(), "setting_filename_prefix");
  }
}
