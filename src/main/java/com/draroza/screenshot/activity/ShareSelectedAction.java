package com.draroza.screenshot.activity;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import app.viewer.ScreenshotExporter;

/**
 * Menu action that exports the paths of the selected items to activity.exportTarget.
 */
public final class ShareSelectedAction implements Function0 {
  public final PhotoViewerActivity.OptionsMenu.ShareMenuItem item;

  public ShareSelectedAction(PhotoViewerActivity.OptionsMenu.ShareMenuItem shareMenuItem) {
    item = shareMenuItem;
  }

  @Override
  public final Object invoke() {
    final PhotoViewerActivity activity = item.menu.activity;
    final SelectionList selection = activity.getSelection(true);
    final ArrayList<String> paths = selection.getPaths(true);
    ScreenshotExporter.ExportDialogs.startExport(activity, activity.exportTarget, paths, null);
    // Function0 needs a return value, so this returns null.
    return null;
  }
}
