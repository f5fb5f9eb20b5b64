/*
 * Packs every given path into one zip file at zipPath and then offers that file through the system
 * share chooser. The zipping runs in run() itself, and only the share step is posted to the UI
 * thread with runOnUiThread. Each path may be a document URI, another SAF URI or a plain file
 * path, and each becomes one zip entry named after its last path component. Any exception while
 * zipping shows a failure toast and skips the sharing step.
 */
package com.draroza.screenshot.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.draroza.screenshot.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.capture2.SafUtils;
import app.support.FileUtils;
import app.support.ImageUtils;
import app.support.ToastUtils;

public final class ZipAndShareRunnable implements Runnable {
  public final PhotoViewerActivity activity;
  public final String zipPath;
  /**
   * Raw list whose elements are cast to String one at a time; a non-String element throws, which
   * the catch block turns into the failure toast.
   */
  public final ArrayList paths;

  public ZipAndShareRunnable(PhotoViewerActivity activity, String zipPath, ArrayList paths) {
    this.activity = activity;
    this.zipPath = zipPath;
    this.paths = paths;
  }

  @Override
  public final void run() {
    final Context context = activity.activity;
    final String zipPath = this.zipPath;
    final ArrayList paths = this.paths;

    // do zip
    FileOutputStream fOut = null;
    ZipOutputStream zipOut = null;
    ParcelFileDescriptor pfd = null;
    BufferedInputStream inForInputStream = null;
    try {
      fOut = new FileOutputStream(zipPath);
      zipOut = new ZipOutputStream(new BufferedOutputStream(fOut));
      byte[] buffer = new byte[8192];
      int read = 0;
      // pfd and inForInputStream are reset on each pass, so if this entry fails the catch block
      // closes only the current item's resources; earlier items are already closed at the end of
      // their own pass.
      for (int i = 0, l = paths.size(); i < l; i++) {
        String path = (String) paths.get(i);
        pfd = null;
        inForInputStream = null;
        // Placeholder name; every branch below replaces it.
        String fileName = "0";
        Uri uri = Uri.parse(path);
        // Document URIs are read through a file descriptor from the content resolver. The entry
        // name is the part of the last segment after its final '/', so a last segment of
        // 'dir/a.png' gives 'a.png'.
        if (DocumentsContract.isDocumentUri(context, uri)) {
          pfd = context.getContentResolver().openFileDescriptor(uri, "r");
          FileDescriptor fd = pfd.getFileDescriptor();
          FileInputStream fs = new FileInputStream(fd);
          inForInputStream = new BufferedInputStream(fs, 8192 * 1);
          fileName = uri.getLastPathSegment();
          fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        } else if (SafUtils.isSafUri(uri)) {
          pfd = context.getContentResolver().openFileDescriptor(uri, "r");
          FileDescriptor fd = pfd.getFileDescriptor();
          FileInputStream fs = new FileInputStream(fd);
          inForInputStream = new BufferedInputStream(fs, 8192 * 1);
          String surl = ImageUtils.getPathFromUri(context, uri);
          if (!TextUtils.isEmpty(surl)) {
            fileName = Uri.parse(surl).getLastPathSegment();
          } else {
            fileName = uri.getLastPathSegment();
          }
          fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        } else {
          // Anything else is treated as a filesystem path, so '/storage/x/a.png' becomes entry
          // 'a.png'. A path with no '/' is used whole, because lastIndexOf returns -1 and
          // substring then starts at 0.
          FileInputStream inForInputStreamRaw = new FileInputStream(path);
          inForInputStream = new BufferedInputStream(inForInputStreamRaw, 8192 * 1);
          fileName = path.substring(path.lastIndexOf("/") + 1);
        }

        // ZipOutputStream throws when a second entry has the same name, so two sources that end in
        // the same file name make the whole zip fail.
        ZipEntry zipEntry = new ZipEntry(fileName);
        zipOut.putNextEntry(zipEntry);
        // Copies the source in 8192-byte chunks until read returns -1 at the end of the stream.
        while ((read = inForInputStream.read(buffer, 0, 8192)) != -1) {
          zipOut.write(buffer, 0, read);
        }

        inForInputStream.close();
        if (pfd != null) {
          pfd.close();
        }
      }
      // Closing the zip stream writes the archive's central directory and closes the buffered and
      // file streams beneath it; until this call the file is not a complete archive.
      zipOut.close();
    } catch (Exception e) {
      FileUtils.closeQuietly(inForInputStream);
      FileUtils.closeQuietly(pfd);
      FileUtils.closeQuietly(zipOut);
      FileUtils.closeQuietly(fOut);
      ToastUtils.showToastResource(R.string.toast_report_share_failed, false);
      return;
    }

    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        final PhotoViewerActivity activity = ZipAndShareRunnable.this.activity;
        final String zipPath = ZipAndShareRunnable.this.zipPath;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("application/zip");
        // FileProvider requires this fixed authority to match a provider declared for the app, and
        // zipPath must lie under a directory that provider exposes; otherwise getUriForFile
        // throws.
        Uri zipUri = FileProvider.getUriForFile(activity.activity, "com.draroza.screenshot.fileprovider", new File(zipPath));
        intent.putExtra(Intent.EXTRA_STREAM, zipUri);
        // Lets the receiving app read the content URI through this intent's grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
          activity.startActivity(Intent.createChooser(intent, activity.activity.getString(R.string.chooser_title_share)));
        } catch (ActivityNotFoundException e) {
          ToastUtils.showToastResource(R.string.toast_activity_not_found, false);
        }
      }
    });
  }
}
