/*
 * Handles the OK button of the sticker delete dialog. It deletes the file at the stored position,
 * drops its path from the adapter's list and notifies the adapter that only that row was removed.
 */
package com.draroza.editor.ui;

import android.content.DialogInterface;

import java.io.File;
import java.util.List;

public final class DeleteFileListener implements DialogInterface.OnClickListener {
    public final StickerFragment.StickerAdapter adapter;
    public final int position;

    public DeleteFileListener(StickerFragment.StickerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        List<String> paths = adapter.paths;
        // The result of delete is ignored, so the path is removed from the list even when the file
        // stays on disk.
        new File(paths.get(position)).delete();
        paths.remove(position);
        adapter.notifyItemRemoved(position);
    }
}
