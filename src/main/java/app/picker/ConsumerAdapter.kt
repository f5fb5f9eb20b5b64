package app.picker

import consumers.Consumer

/**
 * Exceptions thrown by function pass straight through accept. kind does not change the result.
 */
class ConsumerAdapter<T>(val function: (T) -> Unit, val kind: Int) : Consumer<T> {
        override fun accept(t: T) {
            // every kind forwards the value to the wrapped function
            when (kind) {
                0 -> function(t)
                1 -> function(t)
                else -> function(t)
            }
        }
    }
