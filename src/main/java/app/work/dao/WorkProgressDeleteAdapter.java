/*
 * Provides the DELETE text that clears the WorkProgress rows for the bound work_spec_id.
 */
package app.work.dao;

public final class WorkProgressDeleteAdapter extends D0.k_2 {
  public WorkProgressDeleteAdapter(D0.g_2 database) {
    super(database);
  }

  @Override
  public final String b() {
    final String query = "DELETE from WorkProgress where work_spec_id=?";
    return query;
  }
}
