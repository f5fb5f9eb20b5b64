/*
 * Gives a continuation a stored coroutine context and a cached intercepted form: intercepted()
 * asks the context's ContinuationInterceptor once and caches the result. releaseIntercepted()
 * hands that result back and marks the slot with CompletedContinuation.
 */
package continuation

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

internal abstract class ContinuationImpl : BaseContinuationImpl {
    constructor(completion: Continuation<Any?>?) : super(completion) {
        _context = completion?.context
    }

    constructor(completion: Continuation<Any?>?, coroutineContext: CoroutineContext?) : super(completion) {
        _context = coroutineContext
    }

    @Transient
    private var intercepted: Continuation<Any?>? = null

    /**
     * Throws when neither a completion nor an explicit context supplied one.
     */
    override val context: CoroutineContext
        get() = _context!!

    fun intercepted(): Continuation<Any?> = intercepted ?:
        (context[ContinuationInterceptor]?.interceptContinuation(this) ?: this)
            .also { intercepted = it }

    override fun releaseIntercepted() {
        val intercepted = intercepted
        // Release is skipped when no interceptor wrapped this object.
        if (intercepted != null && intercepted !== this) {
            context[ContinuationInterceptor]!!.releaseInterceptedContinuation(intercepted)
        }
        this.intercepted = CompletedContinuation
    }

    private val _context: CoroutineContext?
}
