package app.capture;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

/**
 * Library code (AndroidX ProcessLifecycleOwner's delayed pause/stop dispatch) that was compiled
 * into MultiTaskRunnable as its kind 1. The library does this itself; nothing in the app starts it.
 */
final class MultiTaskRunnableLibraryParts {
   static void run(Object target, int kind) {
      boolean noneStarted = false;
      switch (kind) {
      case 1:
         // Delayed pause/stop dispatch once nothing is resumed or started any more.
         ProcessLifecycleOwner owner = (ProcessLifecycleOwner)target;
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
      }
   }
}
