/*
 * Runs one of three deferred actions chosen by kind, casting the untyped target to the type that
 * action needs. Kind 0 refreshes the manager's overlay and releases its resources, kind 1 executes
 * an ActivityTask, and any other kind passes an EditText on.
 */
package app.capture;

import android.widget.EditText;

import app.activity.ActivityTask;

import com.google.android.material.datepicker.DateSelector;

public final class DispatchRunnable implements Runnable {
   public final Object target;
   public final int kind;

   public DispatchRunnable(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         CaptureManager.ScreenshotImageListener listener = (CaptureManager.ScreenshotImageListener)this.target;
         CaptureManager manager = listener.outer;
         manager.updateOverlay(true);
         // The listener's skipped flag is passed as the release argument.
         manager.releaseResources(listener.skipped);
         break;
      case 1:
         ActivityTask.execute((ActivityTask)this.target);
         break;
      // Any kind other than 0 or 1 lands here. A target that is not an EditText throws
      // ClassCastException.
      default:
         DateSelector.f((EditText)this.target);
         break;
      }

   }
}
