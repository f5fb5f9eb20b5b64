/*
 * Dialog handler whose action depends on type. Type 0 applies the picked stroke width to the
 * canvas and saves it as the drawing thickness. Any other type closes the DrawingActivity.
 */
package com.draroza.screenshot.activity;

import android.content.DialogInterface;

public final class PaintWidthDialogClickListener implements DialogInterface.OnClickListener {

    public final int type;
    public final DrawingActivity drawingActivity;

    public PaintWidthDialogClickListener(DrawingActivity drawingActivity, int type) {
        this.type = type;
        this.drawingActivity = drawingActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0:
                DrawingActivity activity = drawingActivity;
                // which is the tapped position, converted by valueAt into the width from the same
                // option list.
                int strokeWidth = activity.strokeWidthOptions.valueAt(which);
                activity.getCanvasView().setPaintStrokeWidth(strokeWidth);
                activity.drawingSettings.thickness = strokeWidth;
                dialog.dismiss();
                break;

            // close activity
            default:
                // This path ignores which and calls finish instead of dialog.dismiss.
                drawingActivity.finish();
                break;
        }
    }

}
