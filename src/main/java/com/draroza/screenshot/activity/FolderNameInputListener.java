/*
 * Handles the text from the add-folder dialog. A name is appended to the folder list and saved
 * only if it is non-empty, unchanged by sanitizing and not already present; otherwise the dialog
 * stays open.
 */
package com.draroza.screenshot.activity;

import android.app.Dialog;

import com.draroza.screenshot.R;

import app.dialog2.InputDialogBuilder;
import recycler.PickerAdapter;
import app.support.FileUtils;
import app.support.ToastUtils;
import app.picker2.OrderedListPanel;

public final class FolderNameInputListener implements InputDialogBuilder.DialogTextCallback {
    public final ManageFolderActivity activity;

    public FolderNameInputListener(ManageFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDialogTextConfirmed(Dialog dialog, String text) {
        // Empty text returns without dismissing, so the dialog stays up.
        if (text.isEmpty()) {
            return;
        }
        String validName = FileUtils.sanitizeFileName(text);
        // A name that sanitizing would alter holds disallowed characters, so it is rejected rather
        // than silently replaced.
        if (!text.equals(validName)) {
            ToastUtils.showToastResource(R.string.toast_folder_invalid_chars, false);
            return;
        }
        ManageFolderActivity activity = this.activity;
        if (activity.folderList.indexOf(text) >= 0) {
            ToastUtils.showToastResource(R.string.toast_folder_name_exists, false);
        } else {
            OrderedListPanel orderedListPanel = activity.folderList;
            PickerAdapter adapter = orderedListPanel.adapter;
            adapter.addItem(new OrderedListPanel.Item(text));
            adapter.notifyDataSetChanged();
            // The list is saved once the adapter holds the new item, and the dialog is dismissed
            // last, so it closes only on success.
            orderedListPanel.save();
            dialog.dismiss();
        }
    }
}
