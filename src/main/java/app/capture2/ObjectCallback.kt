package app.capture2

import android.Manifest
import app.dialog2.ChoiceList
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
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
import com.draroza.screenshot.activity.RecordingSettingsActivity
import app.compat.PermissionRequester
import permissions.PermissionUtils
import java.util.concurrent.CountDownLatch

/**
 * One adapter implements several callback interfaces. Each method casts target to the type it
 * needs, so the wrong target throws ClassCastException.
 */
class ObjectCallback(val target: Any, val kind: Int) : t0.b_2.d_2,
    SynchronizationGuard.CriticalSection<Any?>, BreadcrumbSource, Continuation<Any?, Any?>, ChoiceList.ChoiceCallback,
    G3.b_2 {

    override fun accept(p0: Any?) {
        // The cast is unchecked, so a parameter type mismatch shows up only when the function
        // runs.
        @Suppress("UNCHECKED_CAST")
        (target as (Any?) -> Any?).invoke(p0)
    }

    /**
     * A null p0 leaves the view unchanged.
     */
    override fun c(p0: t0.b_2?) {
        p0?.let {
            val options = CropImageOptions()
            options.I = p0.a(t0.d_2.f, options.I)
            options.M = p0.a(t0.d_2.i, options.M)
            (target as CropImageView).apply {
                val aspectRatio = aspectRatio
                options.F = aspectRatio.first
                options.G = aspectRatio.second
                // Throws NullPointerException if d is null.
                options.E = d!!.K
                setImageCropOptions(options)
                setGuidelines(CropImageView.Guidelines.OFF)
            }
        }
    }

    override fun execute(): Any? {
        // Only kind 1 means EventStore; every other kind expects an Uploader.
        return when (kind) {
            1 -> {
                (target as EventStore).cleanUp()
            }
            else -> {
                Uploader.c(target as Uploader)
            }
        }
    }

    override fun registerBreadcrumbHandler(handler: BreadcrumbHandler) {
        AnalyticsDeferredProxy.c(target as AnalyticsDeferredProxy, handler)
    }

    override fun then(p0: Task<Any?>): Any? {
        // Only kind 4 means CountDownLatch; every other kind expects FirebaseRemoteConfig.
        return if (kind == 4) {
            Utils.a(target as CountDownLatch, p0)
        } else {
            FirebaseRemoteConfig.b(target as FirebaseRemoteConfig, p0)
        }
    }

    override fun onChoiceSelected(which: Int, tag: Int, value: String?) {
        (target as RecordingSettingsActivity).apply {
            // A positive tag is stored first. It is applied right away only if RECORD_AUDIO is
            // already granted; otherwise permission is requested with code 100. A tag of zero or
            // less is applied with no permission check.
            if (tag > 0) {
                audioSourceIndex.set(tag)
                val hasAudioPermission = PermissionUtils.hasPermission(Manifest.permission.RECORD_AUDIO)
                if (!hasAudioPermission) {
                    PermissionRequester.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), 100)
                }
                if (hasAudioPermission) applyAudioSource(tag)
            } else {
                applyAudioSource(tag)
            }
        }
    }
}
