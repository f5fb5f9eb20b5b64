/*
 * On click, opens the color dialog that DialogHelper builds for the stitch screen's bottom sheet,
 * using the activity's context.
 */
package com.draroza.screenshot.activity;

import android.view.View;

import app.dialog2.DialogHelper;
import app.stitch.StitchBottomSheet;

public final class StitchSheetClickListener implements View.OnClickListener {

    public final StitchActivity activity;
    public final StitchBottomSheet bottomSheet;

    public StitchSheetClickListener(StitchActivity activity, StitchBottomSheet bottomSheet) {
        this.activity = activity;
        this.bottomSheet = bottomSheet;
    }

    @Override
    public final void onClick(View v) {
        StitchActivity activity = this.activity;
        DialogHelper.createColorDialog(activity.activity, this.bottomSheet);
    }
}
