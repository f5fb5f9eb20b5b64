/*
 * Long-press handler for a folder row. It opens a single-line input dialog prefilled with the
 * current name, and the position travels in a RenameFolderConfirmListener, which does the checks
 * and the rename.
 */
package com.draroza.screenshot.activity;

import com.draroza.screenshot.R;

import app.dialog2.InputDialogBuilder;
import app.picker2.OrderedListPanel;

public final class RenameFolderListener implements OrderedListPanel.OnItemActionListener {
    public final ManageFolderActivity activity;

    public RenameFolderListener(ManageFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemAction(int position, String text) {
        InputDialogBuilder builder = new InputDialogBuilder(activity.activity);
        builder.setTitleRes(R.string.comfy_action_menu_rename);
        builder.maxLines = 1;
        builder.prefillText = text;
        builder.dialogCallback = new RenameFolderConfirmListener(this, position);
        builder.show();
    }
}
