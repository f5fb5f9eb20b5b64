package app.work.dao;

/**
 * Represents a {@code name} to {@code workSpecId} mapping
 *
 */

public final class WorkName {
    /**
     * Always null, so inserted rows store NULL in the name column.
     */
    public final String name = null;

    public final String workSpecId;

    public WorkName(String workSpecId) {
        this.workSpecId = workSpecId;
    }
}
