/*
 * Dialog button handler that launches a coroutine in DrawingActivity's lifecycle scope to run
 * SaveErrorCoroutineKt.saveErrorCoroutine with the stored bitmap and path. The scope is tied to
 * the activity's lifecycle, so the work is cancelled if the activity is destroyed.
 */
package com.draroza.screenshot.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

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
        int[] colors = DrawingActivity.PALETTE;
        DrawingActivity activity = drawingActivity;
        // Copied into locals so the lambda captures these values rather than the listener itself.
        String path = this.path;
        Bitmap bitmap = this.bitmap;
        // An empty context and default start schedule the coroutine at once on the scope's own
        // dispatcher; the click returns without waiting for the save.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> SaveErrorCoroutineKt.saveErrorCoroutine(bitmap, activity, path, continuation));
    }

}
