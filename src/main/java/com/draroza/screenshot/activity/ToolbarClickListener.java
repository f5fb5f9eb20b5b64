/*
 * One click handler for two screens, chosen by type. A type of 0 opens the add-folder dialog on
 * ManageFolderActivity, and any other value forwards to PhotoViewerActivity.onToolbarButtonClick.
 */
package com.draroza.screenshot.activity;

import android.view.View;

import com.draroza.screenshot.R;

import app.menu.BaseActivity;
import app.dialog2.InputDialogBuilder;

public final class ToolbarClickListener implements View.OnClickListener {
    public final int type;
    public final BaseActivity host;

    public ToolbarClickListener(BaseActivity host, int type) {
        this.type = type;
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        BaseActivity activity = this.host;
        // The casts assume host matches type; a mismatched pair throws ClassCastException on
        // click.
        switch (type) {
            case 0: {
                ManageFolderActivity manageFolderActivity = (ManageFolderActivity) activity;
                // The single-line input goes to FolderNameInputListener, which validates the name
                // and adds it.
                InputDialogBuilder builder = new InputDialogBuilder(manageFolderActivity);
                builder.setTitleRes(R.string.settings_directory_name);
                builder.maxLines = 1;
                builder.dialogCallback = new FolderNameInputListener(manageFolderActivity);
                builder.show();
                break;
            }
            default: {
                ((PhotoViewerActivity) activity).onToolbarButtonClick(null);
            }
        }
    }
}
