package log;

import android.util.Log;

/**
 * The app's one logger. The code calls it under several names and call forms (error logger,
 * crash reporter, debug log); each form writes to the Android log under its tag.
 */
public final class Logger {

    public static final String TAG = "Screenshot";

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
        Log.e(TAG, "", e);
    }

    public static void e(Throwable e, String where) {
        Log.e(TAG, where, e);
    }

    public static void error(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }

    public static void error(String tag, Throwable e) {
        Log.e(tag, "", e);
    }

    public static void error(Throwable e, String where) {
        Log.e(TAG, where, e);
    }

    public static void exception(Throwable e) {
        Log.e(TAG, "", e);
    }

    public static void logError(Throwable e) {
        Log.e(TAG, "", e);
    }

    public static void logError(Throwable e, String where) {
        Log.e(TAG, where, e);
    }

    public static void logError(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }

    public static void logException(Throwable e) {
        Log.e(TAG, "", e);
    }

    public static void logException(Throwable e, String tag) {
        Log.e(tag, "", e);
    }

    public static void logException(String tag, String details, Throwable e) {
        Log.e(tag, details, e);
    }

    public static void logUnexpected() {
        Log.w(TAG, "unexpected state", new Throwable());
    }

    public static void logUpdate(String table) {
        Log.d(TAG, "updated " + table);
    }

    public static void report(Throwable e) {
        Log.e(TAG, "", e);
    }

    public static void report(String where, String details, Throwable e) {
        Log.e(TAG, where + ": " + details, e);
    }

    public static void reportError(String tag, String details, Throwable e) {
        Log.e(tag, details, e);
    }
}
