/*
 * Holds one database and three statement adapters built on it. One inserts or replaces progress
 * rows, one deletes a single work spec's progress, and one empties the WorkProgress table.
 */
package app.work.dao;

/**
 * Data access object for WorkProgress.
 *
 */
public final class WorkProgressDao implements WorkProgressAccess {
  public final D0.g_2 __db;

  public final WorkProgressInsertAdapter insertAdapter;

  public final WorkProgressDeleteAdapter deleteAdapter;

  public final WorkProgressDeleteAllAdapter deleteAllAdapter;

  public WorkProgressDao(final D0.g_2 __db) {
    this.__db = __db;
    this.insertAdapter = new WorkProgressInsertAdapter(__db);
    this.deleteAdapter = new WorkProgressDeleteAdapter(__db);
    this.deleteAllAdapter = new WorkProgressDeleteAllAdapter(__db);
  }
}
