package com.draroza.screenshot.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import coroutine.CoroutineLauncher;
import lifecycle.LifecycleScopes;

/**
 * On confirmation, saves the given bitmap to path in a coroutine.
 */
public final class SaveBitmapDialogClickListener implements DialogInterface.OnClickListener {

    public final DrawingActivity drawingActivity;
    public final String path;
    public final Bitmap bitmap;

    public SaveBitmapDialogClickListener(
            DrawingActivity drawingActivity,
            String path,
            Bitmap bitmap
    ) {
        this.drawingActivity = drawingActivity;
        this.path = path;
        this.bitmap = bitmap;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int[] colors = DrawingActivity.COLORS;
        DrawingActivity activity = drawingActivity;
        androidx.lifecycle.n_2 scope = LifecycleScopes.get(activity);
        String path = this.path;
        Bitmap bitmap = this.bitmap;
        // The save runs in the activity's lifecycle scope rather than inside the click handler.
        CoroutineLauncher.launch(scope, null, new SaveBitmapCoroutine(null, bitmap, activity, path), 3);
    }

}
