package directory;

import android.content.DialogInterface;

import java.io.File;

import app.dialog2.ChoiceList;

/**
 * Switches the browser to the storage root chosen in the roots dialog (the value is its index).
 */
public final class ChoiceClickListener implements DialogInterface.OnClickListener {

    public final DirectoryBrowser browser;
    public final ChoiceList choices;

    public ChoiceClickListener(DirectoryBrowser browser, ChoiceList choices) {
        this.browser = browser;
        this.choices = choices;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        File root = browser.roots[choices.getValueAt(which)];
        browser.rootPath = root.getAbsolutePath();
        browser.showDirectory(browser.rootPath, false);
        dialog.dismiss();
    }
}
