/*
 * Re-enables the drawing activity's orientation helper when one exists, then starts loading an
 * app-open ad with that activity.
 */
package com.draroza.screenshot.activity;

import app.ads.AppOpenAdGate;

public final class DrawingFinishRunnable implements Runnable {

  public final DrawingActivity activity;

  public DrawingFinishRunnable(DrawingActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    if (activity.orientationHelper != null) {
      activity.orientationHelper.setEnabled(true);
    }
    AppOpenAdGate.loadAd(activity);
  }
}
