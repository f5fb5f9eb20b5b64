/*
 * Runs one of two dialog actions; its payloads arrive as a Serializable and a Parcelable and are
 * cast according to the action code. Code 0 expects a CaptureScreenActivity, an AtomicBoolean and
 * an Intent. It raises the flag, gives the capture manager a copy of the projection intent,
 * refreshes the overlay and opens MainActivity with the enable_accessibility extra. Any other code
 * expects a CropImageActivity, a String and a Bitmap, and launches HandleSaveExceptionCoroutine
 * with them.
 */
package com.draroza.screenshot.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

import app.capture.CaptureManager;
import app.menu.BaseActivity;

public final class MultiDialogClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final BaseActivity target;
    public final Serializable serializablePayload;
    public final Parcelable parcelablePayload;

    public MultiDialogClickListener(
            BaseActivity target, Serializable first, Parcelable second, int action) {
        this.action = action;
        this.target = target;
        this.serializablePayload = first;
        this.parcelablePayload = second;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Parcelable parcelable = this.parcelablePayload;
        Serializable serializable = this.serializablePayload;
        BaseActivity activity = this.target;
        switch (this.action) {
            case 0:
                // Payloads whose types do not match the code fail here with ClassCastException.
                CaptureScreenActivity activity1 = (CaptureScreenActivity) activity;
                ((AtomicBoolean) serializable).set(true);

                CaptureManager.getInstance(activity1.activity).projectionIntent = (Intent) ((Intent) parcelable).clone();
                CaptureManager.getInstance(activity1.activity).updateOverlay(true);

                activity1.activity.startActivity(
                        new Intent(activity1.activity, MainActivity.class).putExtra("enable_accessibility", true));
                break;

            default:
                String str = (String) serializable;
                new HandleSaveExceptionCoroutine((Bitmap) parcelable, (CropImageActivity) activity, str).launch();
                break;
        }
    }
}
