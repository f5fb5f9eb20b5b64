/*
 * Kotlin Function0 action that collects the selected paths from the photo viewer's gallery adapter
 * and hands them to ScreenshotExporter's export dialogs. It returns null as its result.
 */
package com.draroza.screenshot.activity;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import app.viewer.ScreenshotExporter;

public final class ShareSelectedAction implements Function0 {
  public final PhotoViewerActivity activity;

  public ShareSelectedAction(PhotoViewerActivity activity) {
    this.activity = activity;
  }

  @Override
  public final Object invoke() {
    final ArrayList<String> paths = activity.getGalleryAdapter(true).getSelectedPaths(true);
    ScreenshotExporter.ExportDialogs.startExport(activity, null, paths, null);
    return null;
  }
}
