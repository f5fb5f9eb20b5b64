/*
 * Holds the Runnable that RunnableTask.doInBackground casts to and runs on a pool thread.
 */
package concurrent.task;

public final class ActivityTask extends CommonAsyncTask.RunnableTask {

    public final Runnable runnable;

    public ActivityTask(Runnable r) {
        runnable = r;
    }
}
