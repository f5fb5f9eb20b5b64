/*
 * Records a suppressed exception by Android SDK level. The base strategy handles it when the level
 * read by reflection is below 19; otherwise, including when no level is found, the cause's own
 * addSuppressed is used.
 */
package app.exception

import app.platform.ExceptionStrategy

open class SuppressedExceptionStrategy : ExceptionStrategy() {
    object SdkVersionHolder {
        // Android SDK level read via reflection; null when unavailable or not positive
        @JvmField
        val sdkInt: Int? = try {
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
        } catch (ignored: Throwable) {
            null
        }?.takeIf {
            it > 0
        }
    }

    final override fun addSuppressed(cause: Throwable, exception: Throwable) {
        SdkVersionHolder.sdkInt?.takeIf {
            it < 19
        }?.run {
            super.addSuppressed(cause, exception)
            // Returning true keeps the elvis fallback below from also running once the base
            // strategy has handled it.
            true
        } ?: run {
            cause.addSuppressed(exception)
        }
    }
}
