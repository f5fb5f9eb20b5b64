/*
 * Provides parameterless DELETE text that removes every row of WorkProgress.
 */
package app.work.dao;

public final class WorkProgressDeleteAllAdapter extends D0.k_2 {
  public WorkProgressDeleteAllAdapter(D0.g_2 database) {
    super(database);
  }

  @Override
  public final String b() {
    final String query = "DELETE FROM WorkProgress";
    return query;
  }
}
