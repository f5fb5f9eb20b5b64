package app.work.dao;

/**
 * A container used for associating progress to WorkSpecs.
 */

public final class WorkProgress {
    public final String workSpecId;

    /**
     * Stored as the bytes produced by androidx.work.f_2.c.
     */
    public final androidx.work.f_2 progress;

    public WorkProgress(String workSpecId, androidx.work.f_2 progress) {
        this.workSpecId = workSpecId;
        this.progress = progress;
    }
}
