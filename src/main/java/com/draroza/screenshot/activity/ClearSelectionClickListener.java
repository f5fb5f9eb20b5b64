/*
 * On click, calls selectFolder with null on the photo viewer and then dismisses the picker dialog
 * that holds the button.
 */
package com.draroza.screenshot.activity;

import android.view.View;

import app.picker2.PickerDialog;

public final class ClearSelectionClickListener implements View.OnClickListener {
  public final PhotoViewerActivity activity;
  public final PickerDialog dialog;

  public ClearSelectionClickListener(PhotoViewerActivity activity, PickerDialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    activity.selectFolder(null);
    dialog.dismiss();
  }
}
