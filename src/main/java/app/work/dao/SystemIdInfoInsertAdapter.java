/*
 * Binds SystemIdInfo rows for an INSERT OR REPLACE. workSpecId goes to position 1, with null going
 * through i. The int systemId goes to 2 through h and has no null case.
 */
package app.work.dao;

public final class SystemIdInfoInsertAdapter extends D0.b_2 {
  public SystemIdInfoInsertAdapter(D0.g_2 __db) {
    super(__db);
  }

  @Override
  public final String b() {
    return "INSERT OR REPLACE INTO `SystemIdInfo` (`work_spec_id`,`system_id`) VALUES (?,?)";
  }

  @Override
  public final void d(J0.e_2 stmt, Object o) {
    final SystemIdInfo value = (SystemIdInfo) o;
    if (value.workSpecId == null) {
      stmt.i(1);
    } else {
      stmt.q(1, value.workSpecId);
    }
    stmt.h(2, value.systemId);
  }
}
