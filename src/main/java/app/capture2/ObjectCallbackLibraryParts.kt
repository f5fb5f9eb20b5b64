/*
 * One object serves three callback interfaces over a single target, and kind picks the branch
 * where an interface has more than one. Each branch casts the target to the type it expects, so a
 * kind paired with a target of another type throws ClassCastException only when that callback
 * fires.
 */
package app.capture2

import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.AnalyticsDeferredProxy
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource
import com.google.firebase.crashlytics.internal.common.Utils
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.util.concurrent.CountDownLatch

/**
 * Library code (the transport uploader, Crashlytics breadcrumbs and Firebase continuations) moved
 * out of ObjectCallback; nothing calls it.
 */
class ObjectCallbackLibraryParts(val target: Any, val kind: Int) : SynchronizationGuard.CriticalSection<Any?>,
    BreadcrumbSource, Continuation<Any?, Any?> {
    /**
     * Kind 1 cleans up an EventStore target; every other kind, 4 included, passes the target to
     * Uploader's static c.
     */
    override fun execute(): Any? {
        return when (kind) {
            1 -> {
                (target as EventStore).cleanUp()
            }
            else -> {
                Uploader.c(target as Uploader)
            }
        }
    }

    /**
     * Kind plays no part here: the target must be an AnalyticsDeferredProxy.
     */
    override fun registerBreadcrumbHandler(handler: BreadcrumbHandler) {
        AnalyticsDeferredProxy.c(target as AnalyticsDeferredProxy, handler)
    }

    /**
     * Kind 4 passes a CountDownLatch target and the finished task to Utils; any other kind passes
     * a FirebaseRemoteConfig target and the task.
     */
    override fun then(p0: Task<Any?>): Any? {
        return if (kind == 4) {
            Utils.a(target as CountDownLatch, p0)
        } else {
            FirebaseRemoteConfig.b(target as FirebaseRemoteConfig, p0)
        }
    }
}
