/*
 * Dialog click listener that shares one file. It builds a share intent with
 * PhotoViewerActivity.createShareIntent, passing false as the third argument, and wraps that
 * intent in a system chooser titled from a string resource. MainActivity is the Context that
 * starts the chooser.
 */
package com.draroza.screenshot.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.draroza.screenshot.R;

import app.support.ToastUtils;

public final class ShareChooserClickListener implements DialogInterface.OnClickListener {
  public final MainActivity activity;
  public final String path;

  public ShareChooserClickListener(final MainActivity activity, final String path) {
    this.activity = activity;
    this.path = path;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    String path = this.path;
    Context context = activity;
    try {
      Intent shareIntent = PhotoViewerActivity.createShareIntent(context, path, false);
      context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.chooser_title_share)));
    } catch (ActivityNotFoundException e) {
      ToastUtils.showToastResource(R.string.toast_activity_not_found, false);
    }
  }
}
