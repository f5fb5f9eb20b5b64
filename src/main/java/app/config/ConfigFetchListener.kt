/*
 * Clears the Remote Config manager's last fetch time when a fetch task fails. The companion holds
 * small arithmetic and StringBuilder helpers that share no state with the listener or with each
 * other.
 */
package app.config

import app.capture2.RemoteConfigManager
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * The Remote Config fetch completion callback, together with small string-building helpers.
 */
class ConfigFetchListener : OnCompleteListener<Boolean> {
    override fun onComplete(it: Task<Boolean>) {
        // A failed fetch resets the last fetch time so the next attempt is not throttled.
        if (!it.isSuccessful) {
            RemoteConfigManager.lastFetchMillis = 0L
        }
    }

    companion object {
        /**
         * Adds the first, second and fourth offsets and subtracts the third; for example 10, 5, 3
         * and 2 give 14.
         */
        fun combineOffsets(offset1: Int, offset2: Int, offset3: Int, offset4: Int): Int {
            return offset1 + offset2 - offset3 + offset4
        }

        /**
         * The prefix comes first, then the number: 7 with "n=" gives "n=7".
         */
        fun appendInt(value: Int, prefix: String): String {
            return StringBuilder(prefix).append(value).toString()
        }

        fun concatIntStrings(value: Int, prefix: String, suffix: String): String {
            return StringBuilder(prefix).append(value).append(suffix).toString()
        }

        fun concatThree(first: String, second: String, third: String): String {
            return StringBuilder(first).append(second).append(third).toString()
        }

        /**
         * Appends to the caller's builder, so the returned text also includes anything the builder
         * already held, and the builder keeps the four parts afterwards.
         */
        fun appendFour(builder: StringBuilder, part1: String, part2: String, part3: String, part4: String): String {
            builder.append(part1)
            builder.append(part2)
            builder.append(part3)
            builder.append(part4)
            return builder.toString()
        }

        /**
         * Returns the builder unfinished so callers can keep appending to it.
         */
        fun startBuilder(value: Int, prefix: String, suffix: String): StringBuilder {
            return StringBuilder(prefix).append(value).append(suffix)
        }

        /**
         * Writes text, number, text, number into the given builder in that order and returns
         * nothing.
         */
        fun appendPair(builder: StringBuilder, text1: String, number1: Int, text2: String, number2: Int) {
            builder.append(text1)
            builder.append(number1)
            builder.append(text2)
            builder.append(number2)
        }
    }
}
