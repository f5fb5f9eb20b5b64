/*
 * Executes work in the style of android.os.AsyncTask. execute resets per-run state, runs
 * onPreExecute on the calling thread and submits a TaskCallable to the shared cached pool. Results
 * and progress come back as messages to MAIN_HANDLER, which on the main looper dismisses any
 * progress dialog, calls onPostExecute, forwards progress, and creates or updates an optional
 * progress dialog. status, cancelled, future and progressHolder are shared by the calling, pool
 * and main threads.
 */
package concurrent.task;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.dialog2.DialogHelper;
import app.menu.BaseActivity;

import util.DialogController;
import util.StringBuilders;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CommonAsyncTask<Params, Progress, Result> implements TaskHandle {
    public static final ExecutorService THREAD_POOL_EXECUTOR = CommonExecutors.EXECUTOR;
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread posts.
     */
    public static final MainHandler MAIN_HANDLER = new MainHandler(Looper.getMainLooper());
    public static final class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            // Every message carries a TaskResult whose task is the sender and whose data is the
            // payload.
            TaskResult result = (TaskResult) message.obj;
            switch (message.what) {
                // Posted by TaskCallable after doInBackground returns or throws; data[0] holds the
                // result, or null after a failure.
                case MSG_RUN:
                    Object res = result.data[0];
                    DialogController dialogHelper = result.task.dialogHelper;
                    if (dialogHelper != null) {
                        dialogHelper.dismissProgressDialog();
                    }
                    result.task.cancelled.get();
                    // Also called after cancel(); status becomes FINISHED only once onPostExecute
                    // returns.
                    result.task.onPostExecute(res);
                    result.task.status = AsyncTask.Status.FINISHED;
                    break;
                case MSG_PROGRESS:
                    result.task.onProgressUpdate(result.data);
                    break;
                // data[0] is the dialog delay in ms and data[1] the starting progress. A negative
                // value means no progress display. A value of 0 or more does show progress, and
                // then a pendingProgress of 0 or more replaces it: for example, 40 with pending 55
                // shows 55 and "55%".
                case MSG_INIT_DIALOG: {
                    Dialog d = result.task.dialogHelper.showProgressDialog(result.task, (Integer) result.data[0]);
                    int prog = (Integer) result.data[1];
                    if (d != null) {
                        boolean spinner = prog >= 0;
                        if (spinner && result.task.pendingProgress >= 0) {
                            prog = result.task.pendingProgress;
                        }
                        DialogHelper.ProgressViewHolder pviewHolder = new DialogHelper
                                .ProgressViewHolder(d, spinner);
                        if (spinner) {
                            if (spinner) {
                                pviewHolder.progressBar.setProgress(prog);
                            }
                            pviewHolder.statusText.setText(String.format("%d%%", prog));
                        }
                        // Saved so later update messages can reach the views. If no dialog was
                        // returned, nothing is saved and those updates are ignored.
                        result.task.progressHolder = pviewHolder;
                    }
                    break;
                }
                // data[0] is a percentage. The bar moves only when the holder uses the progress
                // display, but the text always changes, for example 30 becomes "30%".
                case MSG_UPDATE_DIALOG: {
                    if (result.task.progressHolder != null) {
                        Integer progress = (Integer) result.data[0];
                        if (result.task.progressHolder.useSpinner) {
                            result.task.progressHolder.progressBar.setProgress(progress);
                        }
                        result.task.progressHolder.statusText.setText(String.format("%d%%", progress));
                    }
                    break;
                }
                // Replaces the percentage text with the given message string.
                case MSG_UPDATE_MESSAGE: {
                    if (result.task.progressHolder != null) {
                        String msg = (String) result.data[0];
                        result.task.progressHolder.statusText.setText(msg);
                    }
                    break;
                }
            }
        }
    }
    /**
     * Pairs the sending task with its varargs payload so one object fits in Message.obj.
     */
    public static final class TaskResult<Data> {
        public final CommonAsyncTask task;
        public final Data[] data;
        public TaskResult(CommonAsyncTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }
    /**
     * Message codes; TaskCallable posts the literal 1 because MSG_RUN is private.
     */
    private static final int MSG_RUN = 1;
    private static final int MSG_PROGRESS = 2;
    private static final int MSG_INIT_DIALOG = 3;
    private static final int MSG_UPDATE_DIALOG = 4;
    private static final int MSG_UPDATE_MESSAGE = 5;

    /**
     * Set on the first showProgressDialog call and reused afterwards.
     */
    public DialogController dialogHelper;
    public DialogHelper.ProgressViewHolder progressHolder;
    public Future<Result> future;
    /**
     * Volatile because the pool thread writes RUNNING, the main thread writes FINISHED, and any
     * thread may read it.
     */
    public volatile AsyncTask.Status status = AsyncTask.Status.PENDING;
    public final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * -1 means no pending progress; execute resets it to -1.
     */
    public int pendingProgress;
    /**
     * Caller's stack from the last execute, which stackTraceOf turns into text for error reports.
     */
    public StackTraceElement[] stackTrace;

    public CommonAsyncTask() {
        pendingProgress = -1;
    }

    /**
     * Sets the flag before touching future, so publishProgress stops even before execute has
     * assigned it. Returns false when there is no future yet or it cannot be cancelled.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled.set(true);
        Future<Result> f = future;
        return f != null && f.cancel(mayInterruptIfRunning);
    }

    public abstract Result doInBackground(Params... params);

    /**
     * Resets every per-run field so the same object can be executed again. Because cancelled is
     * cleared before onPreExecute, a cancel made inside onPreExecute stays set for the new run.
     */
    public final void execute(Params... args) {
        stackTrace = Thread.currentThread().getStackTrace();
        pendingProgress = -1;
        progressHolder = null;
        cancelled.set(false);
        status = AsyncTask.Status.PENDING;
        future = null;
        onPreExecute();
        // The raw cast is needed because TaskCallable is a Callable of Object, not of Result.
        future = (Future) THREAD_POOL_EXECUTOR.submit(new TaskCallable(this, args));
    }

    public abstract void onPostExecute(Result result);

    public void onPreExecute() {
    }

    public void onProgressUpdate(Progress... values) {
    }

    /**
     * Dropped once cancelled; otherwise onProgressUpdate runs later on the main thread.
     */
    public final void publishProgress(Progress... values) {
        if (!cancelled.get()) {
            TaskResult<Progress> result = new TaskResult<Progress>(this, values);
            MAIN_HANDLER.obtainMessage(MSG_PROGRESS, result).sendToTarget();
        }
    }

    /**
     * Uses a BaseActivity's delegate when there is one, otherwise a new DialogController. Only the
     * first controller is kept. It always sends -1, so this dialog starts without progress
     * display.
     */
    public final void showProgressDialog(Activity activity, int delayMillis) {
        if (dialogHelper == null) {
            if (activity instanceof BaseActivity) {
                dialogHelper = ((BaseActivity) activity).delegate;
            } else {
                dialogHelper = new DialogController(activity);
            }
        }
        TaskResult<Integer> taskResult = new TaskResult<>(this, delayMillis, -1);
        MAIN_HANDLER.obtainMessage(MSG_INIT_DIALOG, taskResult).sendToTarget();
    }

    /**
     * Task with no parameters or progress; doInBackground only returns compute().
     */
    public static abstract class ValueTask<T> extends CommonAsyncTask<Void, Void, T> {
        public abstract T compute();

        @Override
        public final T doInBackground(Void... params) {
            return compute();
        }
    }

    /**
     * doInBackground casts this to ActivityTask, so any other subclass fails with
     * ClassCastException on the pool thread.
     */
    public static abstract class RunnableTask extends CommonAsyncTask<Void, Void, Void> {
        @Override
        public final Void doInBackground(Void[] ignore) {
            ((ActivityTask) this).runnable.run();
            return null;
        }

        @Override
        public final void onPostExecute(Void ignore) {
        }
    }

    /**
     * Returns "" if execute never ran. Otherwise it writes one frame per line, skipping VM, Thread
     * and CommonAsyncTask frames so the text starts at the caller.
     */
    public static String stackTraceOf(CommonAsyncTask task) {
        StackTraceElement[] stackTrace = task.stackTrace;
        if (stackTrace == null) {
            return "";
        } else {
            StringBuilder stringBuilder = StringBuilders.obtain();
            for (StackTraceElement stackTraceElement : stackTrace) {
                if (!stackTraceElement.getClassName().equals("dalvik.system.VMStack")
                        && !stackTraceElement.getClassName().equals("java.lang.Thread")
                        && !stackTraceElement.getClassName().equals(CommonAsyncTask.class.getName())) {
                    stringBuilder.append(stackTraceElement.toString());
                    stringBuilder.append("\n");
                }
            }
            return StringBuilders.release(stringBuilder);
        }
    }
}
