/*
 * By kind: 0 dismisses a ProgressHolder, 1 renders an element as text with a placeholder for the
 * collection itself, and others invoke f as a Function0.
 */
package app.viewer

import app.progress.ProgressHolder

class DispatchLambda(
    private val f: Any,
    private val kind: Int,
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        return when (kind) {
        0 -> {
            (f as ProgressHolder).dismiss()
            Unit
        }
        1 -> {
            if (p1 === f) "(this Collection)" else p1.toString()
        }
        else -> {
            (f as Function0<*>).invoke()
        }
    }
    }
}
