/*
 * Binds WorkProgress rows for an INSERT OR REPLACE. workSpecId goes to position 1. Position 2 gets
 * the byte array that f_2.c produces from progress, and a null array goes through i instead of d.
 */
package app.work.dao;

public final class WorkProgressInsertAdapter extends D0.b_2 {
  public WorkProgressInsertAdapter(D0.g_2 __db) {
    super(__db);
  }

  @Override
  public final String b() {
    return "INSERT OR REPLACE INTO `WorkProgress` (`work_spec_id`,`progress`) VALUES (?,?)";
  }

  @Override
  public final void d(J0.e_2 statement, Object o) {
    final WorkProgress entity = (WorkProgress) o;
    if (entity.workSpecId == null) {
      statement.i(1);
    } else {
      statement.q(1, entity.workSpecId);
    }
    final byte[] _tmp = androidx.work.f_2.c(entity.progress);
    if (_tmp == null) {
      statement.i(2);
    } else {
      statement.d(2, _tmp);
    }
  }
}
