package u4

import B0.c_2
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.AbstractCoroutineContextKey
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import z4.DispatchedContinuation
import z4.LimitedDispatcher
import z4.h_2

/**
 * Base class for coroutine dispatchers. A dispatcher is the [ContinuationInterceptor]
 * element of a coroutine context.
 */
@OptIn(ExperimentalStdlibApi::class)
public abstract class CoroutineDispatcher :
    AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {

    /**
     * Makes get and minusKey with this key match the interceptor only when it is a
     * CoroutineDispatcher. tryCast returns null for other interceptors.
     */
    public companion object Key : AbstractCoroutineContextKey<ContinuationInterceptor, CoroutineDispatcher>(
        ContinuationInterceptor,
        { it as? CoroutineDispatcher }
    )

    /**
     * Returns `true` if the execution of the coroutine should be performed with [dispatch] method;
     * only an [A0_2] dispatcher returns `false`.
     */
    public open fun isDispatchNeeded(context: CoroutineContext): Boolean = this !is A0_2

    /**
     * Dispatches execution of a runnable [block] onto another thread in the given [context].
     */
    public abstract fun dispatch(context: CoroutineContext, block: Runnable)

    /**
     * Creates a [LimitedDispatcher] view of this dispatcher with the given [parallelism] and [name].
     */
    public open fun limitedParallelism(parallelism: Int, name:String?): CoroutineDispatcher {
        c_2.f(parallelism)
        return LimitedDispatcher(this, parallelism, name)
    }

    @Suppress("UNCHECKED_CAST")
    public override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        // A polymorphic key matches when it is this element's key or has it as its top-level key.
        // The element must also pass tryCast.
        if (key is AbstractCoroutineContextKey<*, *>) {
            @Suppress("UNCHECKED_CAST", "USELESS_CAST")
            return if (this.key === key || key.topLevelKey === this.key) key.tryCast(this) as? E else null
        }
        @Suppress("UNCHECKED_CAST", "USELESS_CAST")
        return if (ContinuationInterceptor === key) this as E else null
    }

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext =
        if (key is AbstractCoroutineContextKey<*, *>) {
            // Removal needs both a matching key and a successful cast. Otherwise the context is
            // returned unchanged.
            if ((this.key === key || key.topLevelKey === this.key) && key.tryCast(this) != null)
                EmptyCoroutineContext else this
        } else {
            if (ContinuationInterceptor === key) EmptyCoroutineContext else this
        }

    public final override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
        DispatchedContinuation(this, continuation)


    /**
     * The continuation must have come from interceptContinuation. Any other type makes the cast
     * throw ClassCastException.
     */
    public final override fun releaseInterceptedContinuation(continuation: Continuation<*>) {
        val dispatched = continuation as DispatchedContinuation<*>
        // wait while the reusable continuation slot is claimed, then detach what it holds
        while (DispatchedContinuation.p.get(dispatched) === h_2.b) {
        }
        (DispatchedContinuation.p.get(dispatched) as? j_2<*>)?.detachChild()
    }

    override fun toString(): String = "${javaClass.simpleName}@$hexAddress"
}
