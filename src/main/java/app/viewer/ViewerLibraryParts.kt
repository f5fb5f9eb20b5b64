package app.viewer

import android.content.Context
import app.capture2.TagSuccessListener
import app.compat.PermissionRequester
import app.permission.AppPermissions
import app.permission.request.PermissionRequestBuilder
import app.picker.MediaPickerCallback
import app.picker.MediaPickerFragment
import app.rx.ResultHandler
import app.rx.functions.ActivityUtils
import com.google.firebase.sessions.FirebaseSessionsComponent
import com.google.firebase.sessions.ProcessDataManagerImpl
import com.google.android.material.datepicker.MaterialDatePicker
import gun0912.tedimagepicker.TedImagePickerActivity
import android.view.View

// Library branches (TedImagePicker's media picker, AndroidX saved state, kotlinx.serialization,
// Firebase sessions) moved out of the app.viewer listeners and providers named below: no app code
// creates those listeners of these kinds. Out of the build for good.

// ClickDispatcher, kinds other than 0 to 2: the media picker's permission check.
internal fun clickDispatcherLibraryKind(target: Any) {
    val fragment = target as MediaPickerFragment
    val activity = fragment.requireActivity()
    val mediaType = fragment.mediaType
    val permissions = mediaType.a()

    for (p in permissions) {
        // Only once a permission has been asked for before
        if (!AppPermissions.context.getSharedPreferences("PREFS_NAME_PERMISSION", 0)
                .getBoolean("IS_FIRST_REQUEST_" + p, true)
        ) {
            for (p1 in permissions) {

                val granted = PermissionRequester.isGranted(activity, p1)
                // The first permission that is required but not granted starts a
                // request. Its result goes to MediaPickerCallback.
                if (AppPermissions.checkPermissionRequired(p1) && !granted) {
                    PermissionRequestBuilder(fragment.getActivity())
                        .request(AppPermissions.permissionNotice())
                        .subscribe(
                            ResultHandler(
                                TagSuccessListener(
                                    MediaPickerCallback(
                                        fragment
                                    )
                                ), ActivityUtils.errorHandler
                            )
                        )
                    // Returning here skips onPermissionsGranted for now.
                    return
                }
            }
            // One previously requested permission is enough to check the whole set
            // once.
            break
        }
    }
    fragment.onPermissionsGranted()
}

// ActionInvoker kind 1 and other kinds.
internal fun actionInvokerLibraryKinds(target: Any, type: Int): Any? = when (type) {
    1 -> {
        val owner = target as G0.e_2
        owner.lifecycle.a(G0.a_2(owner))
        Unit
    }

    else -> {
        FirebaseSessionsComponent.MainModule.Companion.b(target as Context)
    }
}

// VideoActionInvoker, kinds other than 0.
internal fun videoActionInvokerLibraryKind(owner: androidx.lifecycle.T_2): Any = androidx.lifecycle.I.c(owner)

// ValueProvider kind 1 and other kinds.
internal fun valueProviderLibraryKinds(target: Any, kind: Int): Any? = when (kind) {
    1 -> {
        val desc1 = (target as J4.q_2).b
        val other = desc1?.childSerializers()
        // A missing descriptor and a null array both fall back to J4.r_2.a.
        other ?: J4.r_2.a
    }

    else -> ProcessDataManagerImpl.b(target as ProcessDataManagerImpl)
}

// ActionClickListener kinds 1 and 5.
internal fun actionClickListenerLibraryKinds(target: Any, actionId: Int, view: View) {
    when (actionId) {
        1 -> (target as MaterialDatePicker<*>).onNegativeButtonClick(view)
        5 -> {
            val theTarget = target as TedImagePickerActivity
            theTarget.C()
        }
    }
}

// DispatchRunnable kinds 1 and 2.
internal fun dispatchRunnableLibraryKinds(target: Any, kind: Int) {
    when (kind) {
        1 -> (target as androidx.appcompat.widget.j0_2).c(false)
        2 -> com.google.android.material.bottomappbar.BottomAppBar.a(target as android.view.View)
    }
}

// ContentCommitHandler's analytics logger role (Crashlytics' deferred analytics proxy).
internal fun contentCommitHandlerLogEvent(target: Any, str: String, bundle: android.os.Bundle) {
    com.google.firebase.crashlytics.AnalyticsDeferredProxy.b(target as com.google.firebase.crashlytics.AnalyticsDeferredProxy, str, bundle)
}

// ImageSetOrErrorTask, types other than 0: Crashlytics' error report.
internal fun imageSetOrErrorTaskLibraryType(target: Any, payload: java.io.Serializable, extra: Any?) {
    // payload, extra and target must be a Throwable, a Map and a CrashlyticsCore, or these casts
    // throw ClassCastException.
    val throwable = payload as Throwable
    val map = extra as Map<*, *>
    com.google.firebase.crashlytics.internal.common.CrashlyticsCore.i(target as com.google.firebase.crashlytics.internal.common.CrashlyticsCore, throwable, map)
}
