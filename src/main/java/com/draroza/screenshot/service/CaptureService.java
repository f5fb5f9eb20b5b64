/*
 * Overlay service that declares the media-projection foreground type on Android 10 and later and 0
 * on older releases. It releases the capture manager's resources before the base teardown runs.
 */
package com.draroza.screenshot.service;

import app.capture.CaptureManager;

import android.content.pm.ServiceInfo;
import android.os.Build;

public class CaptureService extends OverlayWindowService {

    @Override
    public final int getForegroundType() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION : 0;
    }

    @Override
    public final void onDestroy() {
        CaptureManager.getInstance(this).releaseResources(false);
        super.onDestroy();
    }
}
