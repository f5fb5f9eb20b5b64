/*
 * Runs one of three jobs on a target chosen by action: recreating an activity, dispatching the due
 * dynamicanimation frame callbacks, or a Material SearchView step. Action 0 uses
 * ActivityRecreator's reflected members and handler, posting tasks around the recreate so
 * lifecycle callbacks are registered before it and unregistered after it. Action 3 reads and
 * changes the animation handler's shared callback list and delay map, then schedules the next
 * frame through its frame callback provider. Any other action does nothing.
 */
package app.compat

import android.animation.ValueAnimator
import android.app.Activity
import android.os.Build
import android.os.SystemClock
import com.google.android.material.search.SearchView
import java.lang.reflect.Method

/**
 * Library code (AndroidX ActivityRecreator, dynamicanimation frame callbacks, Material SearchView)
 * moved out of TaskRunnable's kinds 0, 3 and 4; nothing in the app starts those kinds.
 */
class TaskRunnableLibraryParts(val target: Any, val action: Int) : Runnable {
    override fun run() {
        when (action) {
            // Recreates the activity; below API 28 it goes through the activity thread when possible.
            0 -> {
                val activity = target as Activity
                // Nothing happens for an activity that is already finishing.
                if (!activity.isFinishing) {
                    val sdkInt = Build.VERSION.SDK_INT
                    if (sdkInt >= 28) {
                        activity.recreate()
                    } else {
                        // On API 26 and 27 the reflected executeTransaction method is called; on
                        // the other levels below 28 the plain recreate runs inside the same
                        // callback bracket.
                        val flag: Boolean = sdkInt == 26 || sdkInt == 27
                        val unsafeExecuteTransact: Method? = ActivityRecreator.executeTransactionMethod
                        var recreated = false
                        // The reflective route is tried only when the methods it needs were found:
                        // on 26 and 27 the transaction method, and on any level a restart or stop
                        // method.
                        if ((!flag || unsafeExecuteTransact != null) &&
                            (ActivityRecreator.restartMethod != null || ActivityRecreator.stopMethod != null)
                        ) {
                            // Any reflection failure is swallowed and recreated stays false, so
                            // the plain recreate below still runs.
                            try {
                                val instance: Any? = ActivityRecreator.instanceField.get(activity)
                                if (instance != null) {
                                    val token: Any? = ActivityRecreator.tokenField.get(activity)
                                    if (token != null) {
                                        val app = activity.application
                                        val callbacks = ActivityRecreator.RecreateCallbacks(activity)
                                        app.registerActivityLifecycleCallbacks(callbacks)
                                        val handler = ActivityRecreator.handler
                                        // Both tasks go to the handler, so they run after this
                                        // block. The unregister task is posted in finally, so it
                                        // follows even when invoke throws.
                                        handler.post(ExecuteTransactionTask(callbacks, instance))
                                        try {
                                            if (flag) {
                                                unsafeExecuteTransact!!.invoke(instance, token, null, null, 0, false, null, null, false, false)
                                            } else {
                                                activity.recreate()
                                            }
                                        } finally {
                                            handler.post(UnregisterCallbacksTask(app, callbacks))
                                        }
                                        // Reached only when neither invoke nor recreate threw.
                                        recreated = true
                                    }
                                }
                            } catch (ignored: Throwable) {
                            }
                        }
                        if (!recreated) {
                            activity.recreate()
                        }
                    }
                }
            }
            // Runs the frame callbacks that are due and schedules the next frame while any are left.
            3 -> {
                // frameTime is what each callback receives, and currTime decides whether a delayed
                // callback is due.
                val dispatcher: androidx.dynamicanimation.animation.a_2.a_3 = (target as androidx.dynamicanimation.animation.a_2).c
                val frameTime: Long = SystemClock.uptimeMillis()
                val animator: androidx.dynamicanimation.animation.a_2 = dispatcher.`this$0`
                val currTime: Long = SystemClock.uptimeMillis()
                var index = 0
                // Null slots are skipped here rather than removed, so the indices do not shift
                // while callbacks run. A callback with a delay entry runs only once that time has
                // passed, and its entry is dropped then.
                while (index < animator.b.size) {
                    val clientInfo: androidx.dynamicanimation.animation.a_2.b_2? = animator.b.get(index)
                    if (clientInfo != null) {
                        val delays = animator.a
                        val removalTime: Long? = delays.get(clientInfo)
                        if (removalTime != null) {
                            if (removalTime < currTime) {
                                delays.remove(clientInfo)
                                clientInfo.a(frameTime)
                            }
                        } else {
                            clientInfo.a(frameTime)
                        }
                    }
                    index += 1
                }
                // While animator.f is set, null slots are removed from the end backwards, so a
                // removal never shifts an index not yet visited; the flag is then cleared.
                if (animator.f) {
                    index = animator.b.size - 1
                    while (index >= 0) {
                        if (animator.b.get(index) == null) {
                            animator.b.removeAt(index)
                        }
                        index -= 1
                    }
                    // On API 33 and up, once the list is empty, the duration scale listener is
                    // unregistered and its field set to null.
                    if (animator.b.size == 0 && Build.VERSION.SDK_INT >= 33) {
                        val scaleListener = animator.h
                        ValueAnimator.unregisterDurationScaleChangeListener(scaleListener.a)
                        scaleListener.a = null
                    }
                    animator.f = false
                }
                // Another frame is requested only while callbacks remain, so the loop ends once
                // the list empties.
                if (animator.b.size > 0) {
                    val provider = animator.e as androidx.dynamicanimation.animation.a_2.d_2
                    provider.a.postFrameCallback(androidx.dynamicanimation.animation.c_2(animator.d))
                }
            }
            // Action 4 passes the SearchView to its static e.
            4 -> SearchView.e(target as SearchView)
        }
    }
}
