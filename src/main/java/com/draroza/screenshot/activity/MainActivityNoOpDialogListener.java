/*
 * Dialog click handler that holds a MainActivity reference but performs no action, for places
 * where a button needs a listener that does nothing.
 */
package com.draroza.screenshot.activity;

import android.content.DialogInterface;

public final class MainActivityNoOpDialogListener implements DialogInterface.OnClickListener {

    public final MainActivity mainActivity;

    public MainActivityNoOpDialogListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }

}
