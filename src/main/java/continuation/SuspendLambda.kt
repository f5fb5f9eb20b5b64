/*
 * A suspend lambda base that is both a continuation and a function object with a fixed arity.
 */
package continuation

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

internal abstract class SuspendLambda : ContinuationImpl, FunctionBase<Any> {
    constructor(arity: Int, completion: Continuation<Any?>?) : super(completion) {
        this.arity = arity
    }

    constructor(arity: Int) : this(arity, null)

    override val arity: Int

    /**
     * With no completion the object is the lambda itself, so it renders as a lambda; otherwise it
     * is a running continuation.
     */
    override fun toString(): String =
        if (completion == null)
            Reflection.renderLambdaToString(this) // this is lambda
        else
            super.toString() // this is continuation
}
