/*
 * One object serves three callback interfaces and casts source and data differently for each. Task
 * completion does nothing. execute passes both values to Uploader.h. attachCompleter hands the
 * completer and source to w0.a_2, passes the result to U on source, and returns data as the
 * resolver's result.
 */
package app.capture2

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.HashMap

class ListenableCompleter(val source: Any, val data: Any?) :
    OnCompleteListener<Any?>, SynchronizationGuard.CriticalSection<Any?>, CallbackToFutureAdapter.Resolver<Any?> {

    override fun onComplete(p0: Task<Any?>) {}

    override fun execute(): Any? {
        // Throws ClassCastException unless source is an Uploader and data is a HashMap or null.
        return Uploader.h(source as Uploader, data as HashMap<*, *>?)
    }

    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        val job = source as u4.J_2
        job.U(w0.a_2(completer, job))
        return data
    }
}
