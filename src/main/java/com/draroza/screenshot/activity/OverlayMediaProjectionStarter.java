package com.draroza.screenshot.activity;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import app.capture.CaptureManager;
import com.draroza.screenshot.service.MediaProjectionService;

/**
 * Hands the projection consent on to MediaProjectionService, which takes the projection in the
 * foreground with the media projection type and gives it to CaptureManager. CaptureManager keeps a
 * copy of the consent for the next captures.
 */
public final class OverlayMediaProjectionStarter implements Runnable {

    public final Context context;
    public final int resultCode;
    public final Intent data;

    public OverlayMediaProjectionStarter(Context context, int resultCode, Intent data) {
        this.context = context;
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public final void run() {
        CaptureManager.getInstance(context).projectionIntent = (Intent) data.clone();
        ContextCompat.startForegroundService(context, new Intent(context, MediaProjectionService.class)
                .putExtra("result_code", resultCode)
                .putExtra("result_data", data));
    }
}
