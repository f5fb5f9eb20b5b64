package app.ads

import app.coroutines.CoroutineChecks
import app.coroutines.CoroutineExceptions
import app.coroutines.CoroutineJob
import app.coroutines.Exceptions
import app.coroutines.internal.ThreadContexts
import app.coroutines.internal.UndeliveredElementException
import app.flow.CatchingCollector
import app.flow.FirstOrNullCollector
import app.flow.FirstValueCollector
import app.flow.Flow
import app.flow.FlowCollector
import app.flow.internal.AbortFlowException
import app.flow.internal.FlowSymbols
import app.flow.internal.StackFrameContinuation
import app.reflect.ClassReference
import java.util.NoSuchElementException
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Calls an undelivered-element handler and reports its failure to the [context].
 */
fun handleUndelivered(
    onUndeliveredElement: (Any?) -> Unit,
    element: Any?,
    context: CoroutineContext,
) {
    // With no prior cause, any handler failure comes back as a new exception and goes to the
    // context's handler.
    val exception = callUndeliveredElement(onUndeliveredElement, element, null)
    if (exception != null) CoroutineExceptions.handle(context, exception)
}

/**
 * Calls an undelivered-element handler and links any exception to [cause].
 *
 * @param onUndeliveredElement the handler to invoke
 * @param element the element that wasn't delivered
 * @param cause the original exception, if any
 * @return a new exception when there was no [cause], otherwise [cause] with the failure added
 */
fun callUndeliveredElement(
    onUndeliveredElement: (Any?) -> Unit,
    element: Any?,
    cause: UndeliveredElementException?,
): UndeliveredElementException? {
    try {
        onUndeliveredElement.invoke(element)
    } catch (e: Throwable) {
        // If cause already wraps this same failure, it is not added to itself; a new exception is
        // returned instead.
        if (cause == null || cause.cause === e) {
            return UndeliveredElementException(
                androidx.concurrent.futures.a_2.d(element, "Exception in undelivered element handler for "),
                e,
            )
        }
        Exceptions.addSuppressed(cause, e)
    }
    // Null when the handler succeeds and there was no prior cause.
    return cause
}

/**
 * Collects [flow] into [action] and returns the exception the upstream failed with, or null.
 * Exceptions raised downstream are rethrown.
 */
suspend fun collectSafely(flow: Flow, action: FlowCollector): Throwable? {
    val ref = kotlin.jvm.internal.x_2<Any?>()
    val e: Throwable
    try {
        flow.collect(CatchingCollector(action, ref))
        return null
    } catch (caught: Throwable) {
        e = caught
    }
    // Holds the exception recorded by CatchingCollector; matching e means the failure came from
    // downstream and is rethrown.
    val original = ref.c as Throwable?
    if (original == null || original != e) {
        val job = coroutineContext[CoroutineJob.Key]
        val cancellation = if (job != null && job.isCancelled) job.getCancellationException() else null
        // The job's own cancellation exception is rethrown, not returned.
        if (cancellation == null || cancellation != e) {
            if (original == null) {
                return e
            }
            // When both sides failed, a cancellation is attached to the other exception, so the
            // non-cancellation failure is always the one thrown.
            if (e is CancellationException) {
                Exceptions.addSuppressed(original, e)
                throw original
            }
            Exceptions.addSuppressed(e, original)
            throw e
        }
    }
    throw e
}

/**
 * Checks whether a condition is true, throwing an exception if not.
 */
fun requireTrue(condition: Boolean, message: String) {
    if (!condition) {
        throw IllegalArgumentException(message)
    }
}

/**
 * Throws if this object is null.
 */
fun requireNonNull(type: Any?) {
    requireNonNull(type, "Argument must not be null")
}

/**
 * Throws with [message] if this object is null.
 */
fun requireNonNull(type: Any?, message: String) {
    if (type == null) throw NullPointerException(message)
}

/**
 * Returns the first element in a flow.
 *
 * @throws NoSuchElementException when the flow is empty
 */
suspend fun firstOrThrow(action: Flow): Any? {
    // The sentinel separates an empty flow from one whose first element is null.
    val nullSymbol = FlowSymbols.NULL
    val ref = kotlin.jvm.internal.x_2<Any?>()
    ref.c = nullSymbol
    val collector = FirstValueCollector(ref)
    try {
        action.collect(collector)
    } catch (e: AbortFlowException) {
        // Aborts raised for another collector belong to an outer operator and must propagate.
        if (e.owner !== collector) throw e
        // Rethrows if the coroutine was cancelled while the abort was unwinding.
        CoroutineChecks.ensureActive(coroutineContext)
    }
    val result = ref.c
    if (result === nullSymbol) {
        throw NoSuchElementException("Expected at least one element")
    }
    return result
}

/**
 * Returns the first element in a flow, or null when empty.
 */
suspend fun firstOrNull(action: Flow): Any? {
    // With no sentinel, an empty flow and a null first element both return null.
    val ref = kotlin.jvm.internal.x_2<Any?>()
    val collector = FirstOrNullCollector(ref)
    try {
        action.collect(collector)
    } catch (e: AbortFlowException) {
        if (e.owner !== collector) throw e
        CoroutineChecks.ensureActive(coroutineContext)
    }
    return ref.c
}

/**
 * Returns the underlying Java Class for a Kotlin class.
 */
fun getJavaClass(type: kotlin.jvm.internal.e_2): Class<*> {
    return type.c() as Class<*>
}

/**
 * Returns the Java class for a Kotlin class, using the wrapper class for primitives.
 */
fun toJavaWrapperClass(type: ClassReference): Class<*> {
    var jClass: Class<*> = (type as kotlin.jvm.internal.d_2).c()
    if (!jClass.isPrimitive) {
        return jClass
    }
    // Matches the names Class.getName gives primitives; a name not listed is returned unchanged.
    when (jClass.name) {
        "double" -> jClass = java.lang.Double::class.java
        "int" -> jClass = java.lang.Integer::class.java
        "byte" -> jClass = java.lang.Byte::class.java
        "char" -> jClass = java.lang.Character::class.java
        "long" -> jClass = java.lang.Long::class.java
        "void" -> jClass = java.lang.Void::class.java
        "boolean" -> jClass = java.lang.Boolean::class.java
        "float" -> jClass = java.lang.Float::class.java
        "short" -> jClass = java.lang.Short::class.java
    }
    return jClass
}

/**
 * Rethrows errors the program cannot recover from.
 */
@Suppress("DEPRECATION")
fun throwIfFatal(t: Throwable) {
    // Any other throwable returns normally, so the caller may handle it.
    if (t is VirtualMachineError) throw t
    if (t is ThreadDeath) throw t
    if (t is LinkageError) throw t
}

/**
 * Runs [block] with [value] in [context] without dispatching, restoring the thread context after.
 */
suspend fun withContextBlocking(
    context: CoroutineContext,
    value: Any?,
    countOrElement: Any?,
    block: suspend (Any?) -> Any?,
): Any? = suspendCoroutineUninterceptedOrReturn { continuation ->
    val oldValue = ThreadContexts.update(context, countOrElement)
    // Restores the thread context as soon as the block returns or first suspends, and also when it
    // throws.
    try {
        block.startCoroutineUninterceptedOrReturn(value, StackFrameContinuation(continuation, context))
    } finally {
        ThreadContexts.restore(context, oldValue)
    }
}
