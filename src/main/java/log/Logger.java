package log;

import android.util.Log;

import backend.BackendClient;
import common.FeedbackSender;
import concurrent.task.SafeCallback;

/**
 * The app's one logger. The code calls it under several names and call forms (error logger,
 * crash reporter, debug log); each form writes to the Android log under its tag, and errors also
 * go to the comment service.
 */
public final class Logger {

    public static final String TAG = "Screenshot";

    /** The level of error entries as BackendClient counts them. */
    public static final int ERROR_LEVEL = 5;

    /** A sent entry's answer needs no handling. */
    private static final SafeCallback<Object> IGNORE_RESULT = new SafeCallback<Object>() {
        @Override
        public void handleSuccess(Object data) {
        }

        @Override
        public void handleError(Exception e) {
        }
    };

    private Logger() {
    }

    /** True when messages of the given android.util.Log priority are written. */
    public static boolean isLoggable(int priority) {
        return Log.isLoggable(TAG, priority);
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(Throwable e) {
        Log.w(TAG, e);
    }

    /** Writes message, then throwable, at the given android.util.Log priority. */
    public static void log(int priority, String tag, Object unused, String message, Throwable e) {
        Log.println(priority, tag, message + (e == null ? "" : "\n" + Log.getStackTraceString(e)));
    }

    public static void d(Throwable e) {
        Log.d(TAG, "", e);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn() {
        Log.w(TAG, new Throwable("warning"));
    }

    public static void warn(String where, Throwable e) {
        Log.w(TAG, where, e);
    }

    public static void e(Throwable e) {
        error(TAG, "", e);
    }

    public static void e(Throwable e, String where) {
        error(TAG, where, e);
    }

    /** Every error entry passes here: to the Android log, and to the comment service as its level allows. */
    public static void error(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
        try {
            if (BackendClient.Holder.INSTANCE.canSend(ERROR_LEVEL)) {
                FeedbackSender.Holder.INSTANCE.sendReport(ERROR_LEVEL, tag, message, Log.getStackTraceString(e), IGNORE_RESULT);
            }
        } catch (Exception ignored) {
            // Logging must not fail its caller.
        }
    }

    public static void error(String tag, Throwable e) {
        error(tag, "", e);
    }

    public static void error(Throwable e, String where) {
        error(TAG, where, e);
    }

    public static void exception(Throwable e) {
        error(TAG, "", e);
    }

    public static void logError(Throwable e) {
        error(TAG, "", e);
    }

    public static void logError(Throwable e, String where) {
        error(TAG, where, e);
    }

    public static void logError(String tag, String message, Throwable e) {
        error(tag, message, e);
    }

    public static void logException(Throwable e) {
        error(TAG, "", e);
    }

    public static void logException(Throwable e, String tag) {
        error(tag, "", e);
    }

    public static void logException(String tag, String details, Throwable e) {
        error(tag, details, e);
    }

    public static void logUnexpected() {
        Log.w(TAG, "unexpected state", new Throwable());
    }

    public static void logUpdate(String table) {
        Log.d(TAG, "updated " + table);
    }

    public static void report(Throwable e) {
        error(TAG, "", e);
    }

    public static void report(String where, String details, Throwable e) {
        error(TAG, where + ": " + details, e);
    }

    public static void reportError(String tag, String details, Throwable e) {
        error(tag, details, e);
    }
}
