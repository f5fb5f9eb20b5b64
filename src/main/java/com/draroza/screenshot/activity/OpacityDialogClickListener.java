/*
 * Applies an opacity picked from DrawingActivity's option list. The isText flag sends it either to
 * the canvas text opacity or to the general drawing opacity. The same value is stored in the
 * matching DrawingSettings field before the dialog closes.
 */
package com.draroza.screenshot.activity;

import android.content.DialogInterface;
import app.screenshot.util.ScreenshotSettings;

public final class OpacityDialogClickListener implements DialogInterface.OnClickListener {

    public final DrawingActivity drawingActivity;
    public final boolean isText;

    public OpacityDialogClickListener(DrawingActivity drawingActivity, boolean isText) {
        this.drawingActivity = drawingActivity;
        this.isText = isText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DrawingActivity activity = drawingActivity;
        // which is the tapped position; valueAt turns it into the opacity number from the same
        // list the dialog shows.
        int opacity = activity.opacityOptions.valueAt(which);
        boolean isText = this.isText;
        ScreenshotSettings.DrawingSettings drawingSettings = activity.drawingSettings;
        // Only one canvas and settings pair changes on each click, so text opacity and drawing
        // opacity are set separately.
        if (isText) {
            activity.getCanvasView().setTextOpacity(opacity);
            drawingSettings.textOpacity = opacity;
        } else {
            activity.getCanvasView().setOpacity(opacity);
            drawingSettings.opacity = opacity;
        }
        dialog.dismiss();
    }

}
