package directory;

import android.app.Dialog;

import java.io.File;

import app.dialog2.InputDialogBuilder;
import app.support.FileUtils;
import app.support.ToastUtils;

/**
 * Makes the directory named in the input dialog inside the shown directory, then lists it again.
 */
public final class NameInputCallback implements InputDialogBuilder.DialogTextCallback {

    public final DirectoryEntry entry;

    public NameInputCallback(DirectoryEntry entry) {
        this.entry = entry;
    }

    @Override
    public void onDialogTextConfirmed(Dialog dialog, String text) {
        File dir = new File(entry.path, FileUtils.sanitizeFileName(text.trim()));
        if (dir.isDirectory() || dir.mkdirs()) {
            dialog.dismiss();
            entry.refresh();
        } else {
            ToastUtils.showToast(0, "Cannot make " + dir.getName(), false);
        }
    }
}
