/*
 * Dialog button listener that calls deleteFile on the photo viewer whenever it is invoked; the
 * button index in which is not read.
 */
package com.draroza.screenshot.activity;

import android.content.DialogInterface;

public final class PhotoViewerClickListener implements DialogInterface.OnClickListener {
  public final PhotoViewerActivity activity;

  public PhotoViewerClickListener(PhotoViewerActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.deleteFile();
  }
}
