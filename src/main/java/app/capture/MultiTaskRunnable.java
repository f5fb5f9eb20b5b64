/*
 * Holds a target and a kind so that either action can be posted as a single Runnable. On a reader
 * timeout it shows a two-line toast, restores the overlay, releases resources and logs an
 * analytics event. For the stitch screen it re-enables the helper when one exists, then prepares
 * an app-open ad.
 */
package app.capture;

import android.widget.Toast;

import app.ads.AppOpenAdGate;
import ads.BannerAdContainer;
import app.screenshot.util.ScreenshotUtils;
import app.support.ToastUtils;

import com.draroza.screenshot.activity.StitchActivity;

/**
 * Dispatches by kind: 0 for the reader timeout task, any other value for StitchActivity.
 */
public final class MultiTaskRunnable implements Runnable {
   public final Object target;
   public final int kind;

   public MultiTaskRunnable(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void run() {
      int kind = this.kind;
      switch(kind) {
      case 0:
         CaptureManager.ScreenshotImageListener.ReaderTimeoutTask task = (CaptureManager.ScreenshotImageListener.ReaderTimeoutTask)this.target;
         // The timeout task is nested in the image listener, so two outer hops reach the manager.
         CaptureManager manager = task.outer.outer;
         // The two resource strings are joined with a newline, so they show as two lines in one
         // toast.
         String message = manager.context.getString(2131886137) + "\n" + manager.context.getString(2131886199);
         ToastUtils.showToast(Toast.LENGTH_SHORT, message, false);
         manager.updateOverlay(true);
         // A timeout always releases with true, unlike the listener path, which passes its skipped
         // flag.
         manager.releaseResources(true);
         ScreenshotUtils.logAnalyticsEvent(manager.context, "app201_black_timeout");
         break;
      default:
         StitchActivity activity = (StitchActivity)this.target;
         BannerAdContainer helper = activity.orientationHelper;
         // The helper may be absent, in which case only the ad preparation runs.
         if (helper != null) {
            helper.setEnabled(true);
         }

         AppOpenAdGate.prepareAppOpenAd(activity);
      }

   }
}
