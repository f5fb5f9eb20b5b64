package concurrent;

import concurrent.task.CommonExecutors;

/**
 * Runs the app's short background tasks on the shared pool of {@link CommonExecutors}.
 */
public final class TaskExecutor {

    public static final TaskExecutor INSTANCE = new TaskExecutor();

    private TaskExecutor() {
    }

    public void execute(Runnable task) {
        CommonExecutors.EXECUTOR.execute(task);
    }
}
