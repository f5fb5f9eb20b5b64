/*
 * Error callback that logs every throwable under the billing exception tag, except IOException,
 * which it skips.
 */
package app.billing

import log.Logger as ErrorLogger
import java.io.IOException

class BillingErrorLogger : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        if (throwable !is IOException) {
            ErrorLogger.logError(throwable, "BillingHelper_exception")
        }
    }
}
