/*
 * Acts as the completion listener for remote-config fetches, recording when each successful fetch
 * finished in RemoteConfigManager.lastFetchMillis so that ActionRunnable can pace the next one.
 * The companion holds separate helpers: lookup tables that turn codes 1 to 18 into other small
 * integers or into error-code names, a linear scaling formula, and two StringBuilder shortcuts.
 */
package app.capture2

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class ErrorCodeMapper : OnCompleteListener<Boolean> {
    companion object {
        /**
         * Maps 1 to 18 to another code, or to -1 when there is no counterpart; for example 7 gives
         * 6 and 11 gives 3. Any other input throws NullPointerException instead of returning a
         * value.
         */
        fun mapThirdCode(third: Int): Int {
            when (third) {
                1 -> return -1
                2 -> return 1
                3 -> return 2
                4 -> return 4
                5 -> return 8
                6 -> return 9
                7 -> return 6
                8 -> return 7
                9 -> return -1
                10 -> return 11
                11 -> return 3
                12 -> return 5
                13, 14, 15, 16, 17 -> return -1
                18 -> return 10
                else -> {
                    throw NullPointerException()
                }
            }
        }

        /**
         * Computes (value - inMin) * inMax + outMin, so inMax acts as a multiplier: value 5, inMin
         * 2, inMax 3 and outMin 1 give 10.
         */
        fun scaleRange(value: Float, inMin: Float, inMax: Float, outMin: Float): Float {
            return (value - inMin) * inMax + outMin
        }


        /**
         * Presizes the builder to capacity so that the four appends avoid regrowth when their
         * total length fits.
         */
        fun concatWithCapacity(
            capacity: Int,
            s1: String,
            s2: String,
            s3: String,
            s4: String
        ): String {
            return StringBuilder(capacity).append(s1).append(s2).append(s3).append(s4).toString()
        }

        /**
         * Changes the caller's builder and returns its whole content, including anything appended
         * before this call.
         */
        fun appendAndBuild(value: Int, prefix: String, builder: StringBuilder): String {
            builder.append(prefix)
            builder.append(value)
            return builder.toString()
        }

        /**
         * Only 1, 2 and 7 have counterparts (0, 1 and 2). Inputs 3 to 6 and 8 to 18 give -1, and
         * any other input throws NullPointerException.
         */
        fun mapSecondCode(second: Int): Int {
            when (second) {
                1 -> return 0
                2 -> return 1
                3, 4, 5, 6 -> return -1
                7 -> return 2
                8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18 -> return -1
                else -> {
                    throw NullPointerException()
                }
            }
        }


        /**
         * Codes outside 1 to 18 return the four-letter text "null", not a null reference.
         */
        fun errorCodeName(code: Int): String {
            return when (code) {
                1 -> "NO_ERROR"
                2 -> "PROTOCOL_ERROR"
                3 -> "INVALID_STREAM"
                4 -> "UNSUPPORTED_VERSION"
                5 -> "STREAM_IN_USE"
                6 -> "STREAM_ALREADY_CLOSED"
                7 -> "INTERNAL_ERROR"
                8 -> "FLOW_CONTROL_ERROR"
                9 -> "STREAM_CLOSED"
                10 -> "FRAME_TOO_LARGE"
                11 -> "REFUSED_STREAM"
                12 -> "CANCEL"
                13 -> "COMPRESSION_ERROR"
                14 -> "CONNECT_ERROR"
                15 -> "ENHANCE_YOUR_CALM"
                16 -> "INADEQUATE_SECURITY"
                17 -> "HTTP_1_1_REQUIRED"
                18 -> "INVALID_CREDENTIALS"
                else -> "null"
            }
        }

        /**
         * Maps 1 to 0, folds 2 to 6 into 1, sends 7 to 2 and 8 to 3, shifts 9 to 17 down by four
         * (13 gives 9), and gives -1 for 18. Any other input throws.
         */
        fun mapFirstCode(first: Int): Int {
            when (first) {
                1 -> return 0
                2, 3, 4, 5, 6 -> return 1
                7 -> return 2
                8 -> return 3
                9 -> return 5
                10 -> return 6
                11 -> return 7
                12 -> return 8
                13 -> return 9
                14 -> return 10
                15 -> return 11
                16 -> return 12
                17 -> return 13
                18 -> return -1
                else -> {
                    throw NullPointerException()
                }
            }
        }
    }

    /**
     * A failed or cancelled fetch leaves the timestamp unchanged, so the interval check in
     * ActionRunnable keeps treating a fetch as due.
     */
    override fun onComplete(task: Task<Boolean>) {
        if (task.isSuccessful) {
            RemoteConfigManager.lastFetchMillis = System.currentTimeMillis()
        }
    }
}
