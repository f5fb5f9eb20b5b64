/*
 * Pool-side body of CommonAsyncTask.execute. It marks the task RUNNING, runs doInBackground with
 * the stored params, and posts message code 1 (MSG_RUN) with the result to the main handler so
 * onPostExecute runs on the UI thread.
 */
package concurrent.task;

import android.os.AsyncTask;

import log.Logger;

import java.util.concurrent.Callable;

public final class TaskCallable implements Callable<Object> {
    public final CommonAsyncTask task;
    public final Object[] params;

    public TaskCallable(CommonAsyncTask task, Object[] params) {
        this.task = task;
        this.params = params;
    }

    @Override
    public final Object call() {
        task.status = AsyncTask.Status.RUNNING;
        Object result;
        try {
            result = task.doInBackground(params);
        } catch (Throwable e) {
            try {
                Logger.reportError("AsyncTaskEx", CommonAsyncTask.stackTraceOf(task), e);
                // Runs finalization and a GC to reclaim memory after an OutOfMemoryError.
                if (e instanceof OutOfMemoryError) {
                    System.runFinalization();
                    System.gc();
                    new RuntimeException(e);
                } else if (e instanceof Error) {
                    // Errors other than OutOfMemoryError propagate to the pool after the finally
                    // posts.
                    throw e;
                } else if (!(e instanceof Exception)) {
                    new RuntimeException(e);
                }
            } finally {
                Object[] data = {null};
                CommonAsyncTask.TaskResult taskResult = new CommonAsyncTask.TaskResult(task, data);
                CommonAsyncTask.MAIN_HANDLER.obtainMessage(1, taskResult).sendToTarget();
            }
            // Reached for any caught throwable that is not rethrown; the main thread receives
            // null.
            return null;
        }
        Object[] data = {result};
        CommonAsyncTask.TaskResult taskResult = new CommonAsyncTask.TaskResult(task, data);
        CommonAsyncTask.MAIN_HANDLER.obtainMessage(1, taskResult).sendToTarget();
        return result;
    }
}
