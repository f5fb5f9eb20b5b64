/*
 * When the dialog it listens to is dismissed, sets MainActivity's removeAdsDialog field to null,
 * so the activity no longer holds a reference to that dialog.
 */
package com.draroza.screenshot.activity;

import android.content.DialogInterface;

public final class ClearDialogOnDismissListener implements DialogInterface.OnDismissListener {
  public final MainActivity activity;

  public ClearDialogOnDismissListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onDismiss(DialogInterface dialog) {
    activity.removeAdsDialog = null;
  }
}
