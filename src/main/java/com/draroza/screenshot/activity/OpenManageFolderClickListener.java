/*
 * On click, starts ManageFolderActivity and then dismisses the picker dialog that holds the
 * button.
 */
package com.draroza.screenshot.activity;

import android.content.Intent;
import android.view.View;

import app.picker2.PickerDialog;

public final class OpenManageFolderClickListener implements View.OnClickListener {
  public final PhotoViewerActivity activity;
  public final PickerDialog dialog;

  public OpenManageFolderClickListener(PhotoViewerActivity activity, PickerDialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    // The photo viewer's inner activity field is the Context that both builds the Intent and
    // launches it.
    activity.activity.startActivity(new Intent(activity.activity, ManageFolderActivity.class));
    dialog.dismiss();
  }
}
