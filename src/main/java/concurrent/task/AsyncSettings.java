package concurrent.task;

import java.util.concurrent.ExecutorService;

import log.Logger;
import permissions.PermissionRequest;

public final class AsyncSettings {

    /**
     * The executor shared across the process.
     */
    public static final ExecutorService SETTINGS = CommonExecutors.EXECUTOR;

    /** Where BaseActivity hands the permission results that its screen did not consume. */
    public static final AsyncSettings INSTANCE = new AsyncSettings();

    /** No screen took the result: it is only logged. */
    public void handleResult(PermissionRequest request) {
        Logger.debug("Permissions", "result " + request.requestCode + " not handled by "
                + request.activity.getClass().getSimpleName() + ", granted=" + request.allGranted);
    }
}
