/*
 * Handles a camera activity result. For RESULT_OK it wraps the callable built from activity and
 * uri in a single that runs on the IO scheduler and delivers on the main scheduler. It then
 * subscribes a consumer observer built from the same pair. Any other result code does nothing.
 */
package app.picker

import activityresult.ActivityResult
import android.app.Activity
import android.net.Uri
import checks.CloseableUtils
import com.google.android.datatransport.runtime.scheduling.jobscheduling.f_2
import gun0912.tedimagepicker.TedImagePickerActivity
import mainthread.MainThreadSchedulers
import observers.ConsumerObserver
import schedulers.Schedulers
import single.CallableSingle
import single.ObserveOnSingle
import single.SubscribeOnSingle

class ActivityResultHandler(val activity: TedImagePickerActivity, val uri: Uri) :
    Function1<ActivityResult, Unit> {
    override fun invoke(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val source = CallableSingle(f_2(activity, uri))
            val ioScheduler = Schedulers.IO
            CloseableUtils.requireNonNull(ioScheduler, "scheduler is null")
            // subscribeOn comes first, so the callable runs on IO, and observeOn after it moves
            // delivery to the main thread.
            val subscribed = SubscribeOnSingle(source, ioScheduler)
            val mainScheduler = MainThreadSchedulers.MAIN
                ?: throw NullPointerException("scheduler == null")
            // No work starts until subscribe is called here.
            ObserveOnSingle(subscribed, mainScheduler)
                .subscribe(ConsumerObserver(com.google.firebase.remoteconfig.internal.i(activity, uri)))
        }
    }
}
