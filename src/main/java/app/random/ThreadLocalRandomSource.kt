/*
 * Gives RandomBase a Random held in a ThreadLocal.
 */
package app.random

import java.util.Random

class ThreadLocalRandomSource : RandomBase() {
    // one Random instance per thread
    val randomHolder: ThreadLocal<Random> = object : ThreadLocal<Random>() {
        // Runs on a thread's first get, and later calls on that thread reuse the result.
        override fun initialValue(): Random = Random()
    }

    override fun getRandom(): Random {
        return randomHolder
            .get()
    }
}
