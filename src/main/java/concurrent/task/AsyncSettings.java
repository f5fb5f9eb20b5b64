package concurrent.task;

import config.AsyncConfig;

public final class AsyncSettings {

    /**
     * A single AsyncConfig instance shared across the process.
     */
    public static final AsyncConfig SETTINGS = new AsyncConfig();
}
