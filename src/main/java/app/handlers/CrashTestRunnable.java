/*
 * When run, it always throws NumberFormatException, because Integer.parseInt cannot parse its
 * text.
 */
package app.handlers;

public final class CrashTestRunnable implements Runnable {
    @Override
    public final void run() {
        Integer.parseInt("abc error");
    }
}
