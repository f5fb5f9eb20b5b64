/*
 * Runs one of two dialog actions, chosen by the action code. Code 0 treats the payload as a file
 * path and deletes that file only if it exists and is empty. Any other code treats the payload as
 * a StitchActivity and invokes a new StitchTask on it with argument 1.
 */
package com.draroza.screenshot.activity;

import android.content.DialogInterface;

import java.io.File;

public final class FileDeleteClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final Object payload;

    public FileDeleteClickListener(Object payload, int action) {
        this.action = action;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final Object payload = this.payload;
        switch (this.action) {
            case 0:
                File targetFile = new File((String) payload);
                // A file with any content, or a path with no file, is left alone.
                if (targetFile.exists() && targetFile.length() == 0) {
                    targetFile.delete();
                }
                break;

            default:
                StitchActivity activity = (StitchActivity) payload;
                new StitchTask(activity, 1).invoke();
                break;
        }
    }
}
