package concurrent.task;

/**
 * A started piece of background work that can be cancelled.
 */
public interface TaskHandle {
    boolean cancel(boolean mayInterruptIfRunning);
}
