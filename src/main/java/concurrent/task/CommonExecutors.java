/*
 * Process-wide execution helpers: a cached thread pool, a serial executor layered on that pool, a
 * single-thread scheduler and a main-looper Handler. Other helpers run work on the pool while
 * keeping the submitter's stack for error logs, or run it on the UI thread.
 */
package concurrent.task;

import android.os.Handler;
import android.os.Looper;

import log.Logger;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import util.StringBuilders;

public final class CommonExecutors {
    /**
     * Unbounded cached pool; threads are created on demand and reused when idle.
     */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    public static final SerialExecutor SERIAL_EXECUTOR = new SerialExecutor();
    public static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor();
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    
    /**
     * Runs submitted tasks one at a time in FIFO order, each on some EXECUTOR thread, not always
     * the same one.
     */
    public static final class SerialExecutor implements Executor {
        public final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
        /**
         * Wrapper currently handed to the pool; null means idle, and the next execute then starts
         * work itself.
         */
        public Runnable active;

        public SerialExecutor() {
        }

        /**
         * Called under the lock, both from execute when idle and from each wrapper's finally, so a
         * task starts only after the one before it ends.
         */
        public final synchronized void scheduleNext() {
            Runnable poll = this.tasks.poll();
            this.active = poll;
            if (poll != null) {
                CommonExecutors.EXECUTOR.execute(poll);
            }
        }

        @Override
        public final synchronized void execute(Runnable runnable) {
            // The finally schedules the next task even when this runnable throws.
            this.tasks.offer(() -> {
                try {
                    runnable.run();
                } finally {
                    this.scheduleNext();
                }
            });
            // For example: execute(A) while idle starts A; execute(B) only queues B; when A
            // finishes, its finally polls and starts B.
            if (this.active == null) {
                this.scheduleNext();
            }
        }
    }

    /**
     * Captures the submitter's stack now, because the pool thread's own stack would not show the
     * caller.
     */
    public static void executeWithStackTrace(Runnable runnable) {
        CommonExecutors.EXECUTOR.execute(new LoggingRunnable(runnable, Thread.currentThread().getStackTrace()));
    }

    /**
     * Skips VM, Thread and CommonExecutors frames and puts one frame per line.
     */
    public static String stackTraceOf(StackTraceElement[] stackTrace) {
        StringBuilder stringBuilder = StringBuilders.obtain();
        for (StackTraceElement ste : stackTrace) {
            if (!ste.getClassName().equals("dalvik.system.VMStack")
                    && !ste.getClassName().equals("java.lang.Thread")
                    && !ste.getClassName().equals(CommonExecutors.class.getName())) {
                stringBuilder.append(ste.toString());
                stringBuilder.append("\n");
            }
        }
        return StringBuilders.release(stringBuilder);
    }

    public final static class LoggingRunnable implements Runnable {
        public final Runnable runnable;
        public final StackTraceElement[] stackTrace;

        public LoggingRunnable(Runnable r, StackTraceElement[] stackInfo) {
            this.runnable = r;
            this.stackTrace = stackInfo;
        }

        /**
         * OutOfMemoryError and Exception are logged with the submitter's stack instead of
         * propagating; a GC is requested before logging an OOM. Other Errors propagate to the pool
         * thread.
         */
        @Override
        public final void run() {
            StackTraceElement[] stackTraceElements = this.stackTrace;
            try {
                this.runnable.run();
            } catch (OutOfMemoryError error) {
                System.gc();
                Logger.logError("CommonExecutors", CommonExecutors.stackTraceOf(stackTraceElements), error);
            } catch (Exception e) {
                Logger.logError("CommonExecutors", CommonExecutors.stackTraceOf(stackTraceElements), e);
            }
        }
    }

    /**
     * A delay of 0 or less still posts, so the runnable runs on a later loop turn, not inline.
     */
    public static void postDelayedOnMain(Runnable runnable, long delay) {
        if (delay > 0L) {
            MAIN_HANDLER.postDelayed(runnable, delay);
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    /**
     * Runs inline when already on the main looper, so a UI-thread caller sees the work done on
     * return; otherwise it is posted.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }
}
