/*
 * Applies the name typed into a rename dialog to the viewer's current image. Input is checked,
 * sanitized and joined to the kept extension. The rename then goes through DocumentsContract,
 * SafUtils or a plain File depending on the current path. Only on success are the old and new
 * paths passed to the activity's onPathRenamed and the dialog dismissed; every other branch leaves
 * it open.
 */
package com.draroza.screenshot.activity;

import android.app.Dialog;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

import app.capture2.SafUtils;
import app.dialog2.InputDialogBuilder;
import log.Logger;
import app.support.FileUtils;
import app.support.ToastUtils;
import app.util.FileNameUtils;

public final class RenameDialogListener implements InputDialogBuilder.DialogTextCallback {
    public final PhotoViewerActivity activity;
    public final String mediaPath;
    public final File file;
    public final String extension;
    public final String originalName;

    public RenameDialogListener(PhotoViewerActivity activity, String originalName, String extension, File file, String mediaPath) {
        this.activity = activity;
        this.originalName = originalName;
        this.extension = extension;
        this.file = file;
        this.mediaPath = mediaPath;
    }

    @Override
    public final void onDialogTextConfirmed(Dialog dialog, String s) {
        PhotoViewerActivity viewer = activity;
        if (TextUtils.isEmpty(s)) {
            ToastUtils.showToastResource(
                    2131886430,
                    false
            );
        } else if (TextUtils.equals(
                originalName,
                s)) {
            ToastUtils.showToastResource(
                    2131886704,
                    false
            );
        } else {
            String newFileName = FileNameUtils.baseName(FileUtils.sanitizeFileName(s))
                    .append(extension).toString();
            File newFile = new File(file.getParent(), newFileName);
            // The clash check uses the parent folder of file for every storage path, not only for
            // plain files.
            if (newFile.exists()) {
                ToastUtils.showToastResource(
                        2131886349,
                        false
                );
            } else {
                Uri currentSafUri = Uri.parse(
                        viewer.currentPath
                );
                // currentPath is parsed as a Uri; a document Uri is renamed in place and the
                // activity is given its new Uri string, while failures are only logged.
                if (DocumentsContract.isDocumentUri(viewer.activity, currentSafUri)) {
                    try {
                        Uri renamedUri = DocumentsContract.renameDocument(
                                viewer.activity.getContentResolver(),
                                currentSafUri, newFileName);
                        DocumentFile df = DocumentFile.fromSingleUri(
                                viewer.activity,
                                renamedUri
                        );
                        viewer.onPathRenamed(
                                viewer.currentPath,
                                df.getUri().toString());
                        dialog.dismiss();
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                } else if (SafUtils.isSafUri(currentSafUri)) {
                    try {
                        // The third value of the returned result tells whether the rename worked;
                        // on false nothing more happens.
                        boolean result = SafUtils.renameSafDocument(
                                viewer.activity,
                                currentSafUri, newFileName
                        ).getThird();
                        if (result) {
                            viewer.onPathRenamed(
                                    mediaPath,
                                    newFile.getAbsolutePath());
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        SafUtils.reportError(viewer, e);
                    }
                } else if (file.renameTo(newFile)) {
                    // Drop the stale media store row for the old path before rescanning the new file.
                    viewer.getContentResolver().delete(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media.DATA + "=?",
                            new String[]{mediaPath}
                    );
                    FileUtils.scanMediaFile(newFile);
                    viewer.onPathRenamed(mediaPath, newFile.getAbsolutePath());
                    dialog.dismiss();
                } else {
                    // renameTo returned false, so the file keeps its old name.
                    ToastUtils.showToastResource(
                            2131886334,
                            false
                    );
                }
            }
        }
    }
}
