package executor;

import java.util.concurrent.ExecutorService;

import concurrent.task.CommonExecutors;

/**
 * The background executor, which is the shared cached pool of CommonExecutors.
 */
public final class BackgroundExecutor {

    private BackgroundExecutor() {
    }

    public static final class Holder {
        public static final ExecutorService instance = CommonExecutors.EXECUTOR;
    }
}
