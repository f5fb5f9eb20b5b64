package app.capture;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.ads.AppOpenAdGate;
import app.ads.OrientationHelper;
import app.screenshot.util.ScreenshotUtils;
import app.support.ToastUtils;

import com.draroza.screenshot.activity.StitchActivity;

/**
 * Dispatches by kind: 0 for the reader timeout task, 1 for the ProcessLifecycleOwner, and any
 * other value for StitchActivity.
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
      boolean noneStarted = false;
      switch(kind) {
      case 0:
         CaptureManager.ScreenshotImageListener.ReaderTimeoutTask task = (CaptureManager.ScreenshotImageListener.ReaderTimeoutTask)this.target;
         CaptureManager manager = task.outer.outer;
         // Two strings joined by a newline. The overlay is then updated, and resources are
         // released with true.
         String message = manager.context.getString(2131886137) + "\n" + manager.context.getString(2131886199);
         ToastUtils.showToast(0, message, false);
         manager.updateOverlay(true);
         manager.releaseResources(true);
         ScreenshotUtils.logAnalyticsEvent(manager.context, "app201_black_timeout");
         break;
      case 1:
         // Delayed pause/stop dispatch once nothing is resumed or started any more.
         ProcessLifecycleOwner owner = (ProcessLifecycleOwner)this.target;
         // ON_STOP is sent only when c is 0 and f is true. f is set here when d is 0, so ON_PAUSE
         // is handled before ON_STOP in the same run.
         int resumedCount = owner.d;
         LifecycleRegistry registry = owner.j;
         if (resumedCount == 0) {
            owner.f = true;
            registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
         }

         if (owner.c == 0) {
            noneStarted = true;
         }

         if (noneStarted && owner.f) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            owner.g = true;
         }
         break;
      default:
         StitchActivity activity = (StitchActivity)this.target;
         OrientationHelper helper = activity.orientationHelper;
         // The helper may be null. The app-open ad is prepared either way.
         if (helper != null) {
            helper.setEnabled(true);
         }

         AppOpenAdGate.prepareAppOpenAd(activity);
      }

   }
}
