/*
 * Applies the text from the rename dialog to the folder at position. It runs the same empty and
 * sanitizing checks as adding, then a duplicate check that lets an item keep its own name. If the
 * renamed folder is the current directory, the directory setting follows the new name before the
 * list entry is replaced and saved.
 */
package com.draroza.screenshot.activity;

import android.app.Dialog;

import com.draroza.screenshot.R;

import java.util.ArrayList;

import app.screenshot.util.ScreenshotSettings;
import app.dialog2.InputDialogBuilder;
import recycler.PickerAdapter;
import app.support.FileUtils;
import app.support.ToastUtils;
import app.picker2.OrderedListPanel;

public final class RenameFolderConfirmListener implements InputDialogBuilder.DialogTextCallback {
    public final RenameFolderListener owner;
    public final int position;

    public RenameFolderConfirmListener(RenameFolderListener owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onDialogTextConfirmed(Dialog dialog, String text) {
        if (text.isEmpty()) {
            return;
        }
        String validName = FileUtils.sanitizeFileName(text);
        if (!text.equals(validName)) {
            ToastUtils.showToastResource(R.string.toast_folder_invalid_chars, false);
            return;
        }
        RenameFolderListener listener = owner;
        int nameExistPosition = listener.activity.folderList.indexOf(text);
        // For example, in [A, B], renaming index 1 to A finds A at 0 and is refused with a toast;
        // renaming it to B finds 1, which equals position, so the rename goes ahead.
        if (nameExistPosition == -1 || nameExistPosition == this.position) {
            OrderedListPanel orderedListPanel = listener.activity.folderList;
            int position = this.position;
            // This compares against the old entry, so it must run before items.set replaces it.
            boolean needFolderNameSet = ScreenshotSettings.directoryName.get().equals(
                    ((OrderedListPanel.Item) orderedListPanel.adapter.itemAt(position)).text);
            if (needFolderNameSet) {
                ScreenshotSettings.updateDirectoryNameAndNotify(text);
            }
            OrderedListPanel.Item newItem = new OrderedListPanel.Item(text);
            PickerAdapter adapter = orderedListPanel.adapter;
            if (position >= 0) {
                ArrayList items = adapter.items;
                if (position < items.size()) {
                    items.set(position, newItem);
                }
            }
            adapter.notifyDataSetChanged();
            orderedListPanel.save();
            dialog.dismiss();
        } else {
            ToastUtils.showToastResource(R.string.toast_folder_name_exists, false);
        }
    }
}
