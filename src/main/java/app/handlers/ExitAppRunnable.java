/*
 * When run, it ends the whole process through System.exit with status 0.
 */
package app.handlers;

public final class ExitAppRunnable implements Runnable {
    @Override
    public final void run() {
        System.exit(0);
    }
}
