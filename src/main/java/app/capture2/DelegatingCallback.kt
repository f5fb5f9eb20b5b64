package app.capture2

import android.graphics.Canvas
import android.net.Uri
import app.picker.UriListListener
import app.support.ToastUtils
import app.viewer.ImageCollage
import com.google.android.datatransport.Transformer
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.android.material.canvas.CanvasCompat
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.firebase.crashlytics.AnalyticsDeferredProxy
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.sessions.EventGDTLogger
import com.google.firebase.sessions.SessionEvent
import com.draroza.screenshot.activity.MainActivity
import com.draroza.screenshot.activity.PurchaseResponseHandler

/**
 * One class covers several callback interfaces. Each method casts target to the type its interface
 * expects, so an instance works only through the interface that matches its target. Any other call
 * throws ClassCastException.
 */
class DelegatingCallback(private val target: Any) : OnFailureListener, CanvasCompat.CanvasOperation, Deferred.DeferredHandler<Any?>, Continuation<Any?, Any?>, Transformer<Any?, Any?>, UriListListener {
    override fun apply(o: Any?): Any? {
        return EventGDTLogger.a(target as EventGDTLogger, o as SessionEvent)
    }

    override fun onUrisSelected(list: ArrayList<Uri>) {
        val mainActivity = target as MainActivity
        val uriStrings = ArrayList<String>()
        // Uris become strings before going to the options dialog, in the order of the list.
        for (uri in list) {
            uriStrings.add(uri.toString())
        }
        ImageCollage.CombineDialogs.showOptionsDialog(mainActivity.activity, PurchaseResponseHandler(0, mainActivity, uriStrings))
    }

    override fun handle(provider: Provider<Any?>) {
        AnalyticsDeferredProxy.a(target as AnalyticsDeferredProxy, provider)
    }

    /**
     * Failure path for text recognition. It hides the progress that recognize showed, then toasts
     * the message, which may be null.
     */
    override fun onFailure(e: Exception) {
        val helper = (target as TextRecognizerHelper).helper
        helper.hide()
        ToastUtils.showToast(0, e.message, false)
    }

    override fun run(canvas: Canvas) {
        MaskableFrameLayout.b(target as MaskableFrameLayout, canvas)
    }

    override fun then(task: Task<Any?>): Any? {
        return CrashlyticsWorker.d(target as Runnable, task)
    }
}
