package concurrent.task;

import com.draroza.screenshot.activity.ZipAndShareRunnable;

/**
 * Holds the runnable for RunnableTask, which casts itself to ActivityTask to run it.
 */
public final class ActivityTask extends CommonAsyncTask.RunnableTask {

    public final Runnable runnable;

    public ActivityTask(ZipAndShareRunnable r) {
        runnable = r;
    }
}
