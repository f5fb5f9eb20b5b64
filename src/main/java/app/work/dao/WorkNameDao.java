package app.work.dao;

/**
 * The Data Access Object for the name to workSpecId mapping
 *
 */
public final class WorkNameDao implements WorkNameAccess {
  public final D0.g_2 __db;

  public final WorkNameInsertAdapter insertAdapter;

  /**
   * Holds only an insert adapter; this class runs no queries itself.
   */
  public WorkNameDao(final D0.g_2 __db) {
    this.__db = __db;
    this.insertAdapter = new WorkNameInsertAdapter(__db);
  }
}
