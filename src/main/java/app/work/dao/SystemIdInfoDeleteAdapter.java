/*
 * Provides the DELETE text that removes every SystemIdInfo row with the bound work_spec_id.
 */
package app.work.dao;

public final class SystemIdInfoDeleteAdapter extends D0.k_2 {
  public SystemIdInfoDeleteAdapter(D0.g_2 database) {
    super(database);
  }

  @Override
  public final String b() {
    final String query = "DELETE FROM SystemIdInfo where work_spec_id=?";
    return query;
  }
}
