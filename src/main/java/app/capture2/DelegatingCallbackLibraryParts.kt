/*
 * Each callback forwards to a static method, with target cast to the type that method takes:
 * EventGDTLogger for apply, AnalyticsDeferredProxy for handle, MaskableFrameLayout for run and
 * Runnable for then. Only callbacks whose cast fits target's actual type can run; the others throw
 * ClassCastException.
 */
package app.capture2

import android.graphics.Canvas
import com.google.android.datatransport.Transformer
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.material.canvas.CanvasCompat
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.firebase.crashlytics.AnalyticsDeferredProxy
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.sessions.EventGDTLogger
import com.google.firebase.sessions.SessionEvent

/**
 * Library code (Firebase sessions, Crashlytics and Material canvas callbacks) moved out of
 * DelegatingCallback; nothing calls it.
 */
class DelegatingCallbackLibraryParts(private val target: Any) : CanvasCompat.CanvasOperation, Deferred.DeferredHandler<Any?>,
    Continuation<Any?, Any?>, Transformer<Any?, Any?> {
    override fun apply(o: Any?): Any? {
        // The argument must also be a SessionEvent, or the cast fails.
        return EventGDTLogger.a(target as EventGDTLogger, o as SessionEvent)
    }

    override fun handle(provider: Provider<Any?>) {
        AnalyticsDeferredProxy.a(target as AnalyticsDeferredProxy, provider)
    }

    override fun run(canvas: Canvas) {
        MaskableFrameLayout.b(target as MaskableFrameLayout, canvas)
    }

    override fun then(task: Task<Any?>): Any? {
        return CrashlyticsWorker.d(target as Runnable, task)
    }
}
