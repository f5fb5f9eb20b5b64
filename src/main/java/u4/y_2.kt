package u4

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

/**
 * Merges two contexts for a child. If both sides hold a u_2 with the same key, the left one's
 * mergeForChild() with the right one is kept. A left-only u_2 is copied when preserveElements is
 * true. A right-only u_2 is copied for the child.
 */
internal fun foldCopies(left: CoroutineContext, right: CoroutineContext, preserveElements: Boolean): CoroutineContext {
    val leftHasCopyable = left.fold(false) { acc, element -> acc || element is u_2 }
    val rightHasCopyable = right.fold(false) { acc, element -> acc || element is u_2 }
    // Neither side holds a u_2, so plain context addition gives the same result.
    if (!leftHasCopyable && !rightHasCopyable) return left + right
    var rightRemaining = right
    val folded = left.fold<CoroutineContext>(EmptyCoroutineContext) { context, element ->
        if (element !is u_2) {
            context + element
        } else {
            val key = element.key
            val overwriting = rightRemaining[key]
            if (overwriting == null) {
                context + (if (preserveElements) element.copyForChild() else element)
            } else {
                // the right side also has this key: drop it there and merge it in here
                rightRemaining = rightRemaining.minusKey(key)
                context + element.mergeForChild(overwriting)
            }
        }
    }
    // Copies the u_2 elements left over on the right for the child, since they have no left
    // counterpart to merge with.
    val strippedRight = if (rightHasCopyable) {
        rightRemaining.fold<CoroutineContext>(EmptyCoroutineContext) { context, element ->
            if (element is u_2) context + element.copyForChild() else context + element
        }
    } else {
        rightRemaining
    }
    return folded + strippedRight
}

public fun CoroutineScope.newCoroutineContext(context: CoroutineContext): CoroutineContext {
    val combined = foldCopies(coroutineContext, context, true)
    // Dispatchers.Default is added only when nothing supplies a ContinuationInterceptor. The
    // identity check skips it when the result is already Default.
    return if (combined !== Dispatchers.Default && combined[ContinuationInterceptor] == null) {
        combined + Dispatchers.Default
    } else {
        combined
    }
}

/**
 * Returns null for a continuation that is not a stack frame, or when the context has no C0_2.c
 * element. Otherwise it calls t0 on the nearest B0_2 caller frame, if one is found.
 */
public fun c(continuation: Continuation<*>, context: CoroutineContext, oldValue: Any?): B0_2<*>? {
    if (continuation !is CoroutineStackFrame) return null
    var completion: B0_2<*>? = null
    if (context[C0_2.c] != null) {
        // walk up the caller frames to the nearest B0_2, giving up at an N_2 frame
        var frame: CoroutineStackFrame = continuation
        while (frame !is N_2<*>) {
            frame = frame.callerFrame ?: break
            if (frame is B0_2<*>) {
                completion = frame
                break
            }
        }
        completion?.t0(context, oldValue)
    }
    return completion
}
