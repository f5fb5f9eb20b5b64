/*
 * Task for CropImageActivity that turns the activity's orientationController back on, if there is
 * one, and then asks AppOpenAdGate to prepare an app-open ad for the activity.
 */
package com.draroza.screenshot.activity;

import app.ads.AppOpenAdGate;
import ads.BannerAdContainer;

public final class CropImageRunnable implements Runnable {

    public final CropImageActivity cropImageActivity;

    public CropImageRunnable(CropImageActivity cropImageActivity) {
        this.cropImageActivity = cropImageActivity;
    }

    @Override
    public void run() {
        final CropImageActivity activity = cropImageActivity;
        BannerAdContainer orientationController = activity.orientationController;
        // The controller field may be null; in that case only the ad preparation runs.
        if (orientationController != null) {
            orientationController.setEnabled(true);
        }
        AppOpenAdGate.prepareAppOpenAd(activity);
    }

}
