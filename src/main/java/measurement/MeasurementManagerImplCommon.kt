/*
 * Turns the callback-style calls of a platform MeasurementManager into suspend functions. f, g and
 * i each suspend in a cancellable coroutine. Each passes the continuation through J.g_2, together
 * with d_2(), to getMeasurementApiStatus, registerSource or registerTrigger. The caller stays
 * suspended until that continuation is resumed.
 */
package measurement

import android.adservices.measurement.MeasurementManager
import android.annotation.SuppressLint
import android.net.Uri
import android.view.InputEvent
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import measurement.a_2
import measurement.d_2
import measurement.f_2
import measurement.h_2

@SuppressLint("ClassVerificationFailure", "NewApi")
open class MeasurementManagerImplCommon(val mMeasurementManager: MeasurementManager) : B4.g_2() {

    /**
     * The Int returned is whatever value resumes the continuation handed to
     * getMeasurementApiStatus.
     */
    override suspend fun f(): Int = kotlinx.coroutines.suspendCancellableCoroutine { continuation ->
        mMeasurementManager.getMeasurementApiStatus(d_2(), J.g_2(continuation)) }

    override suspend fun g(uri: Uri, event: InputEvent) {
        suspendCancellableCoroutine<Any> { continuation ->
            mMeasurementManager.registerSource(uri, event, d_2(), J.g_2(continuation)) }
    }

    override suspend fun h(request: f_2) {
        coroutineScope {
            throw NullPointerException()
        }
    }

    /**
     * Unlike g, this registers a trigger from the URI alone, with no input event.
     */
    override suspend fun i(uri: Uri) {
        suspendCancellableCoroutine<Any> { continuation ->
            mMeasurementManager.registerTrigger(uri, d_2(), J.g_2(continuation)) }
    }

    open suspend fun submitRequest(request: a_2) {
        suspendCancellableCoroutine<Any> {
            throw NullPointerException()
        }
    }

    open suspend fun forwardRequest(request: z0.g_2) {
        suspendCancellableCoroutine<Any> {
            throw NullPointerException()
        }
    }

    open suspend fun dispatchRequest(request: h_2) {
        suspendCancellableCoroutine<Any> {
            throw NullPointerException()
        }
    }

}
