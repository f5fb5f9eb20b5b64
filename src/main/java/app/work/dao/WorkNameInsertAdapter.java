/*
 * Binds WorkName rows for an INSERT OR IGNORE, which skips a row that breaks a constraint. name
 * goes to position 1 and workSpecId to 2.
 */
package app.work.dao;

public final class WorkNameInsertAdapter extends D0.b_2 {
  public WorkNameInsertAdapter(D0.g_2 __db) {
    super(__db);
  }

  @Override
  public final String b() {
    return "INSERT OR IGNORE INTO `WorkName` (`name`,`work_spec_id`) VALUES (?,?)";
  }

  @Override
  public final void d(J0.e_2 statement, Object o) {
    final WorkName entity = (WorkName) o;
    // WorkName.name is a final field set to null, so this branch is always taken.
    if (entity.name == null) {
      statement.i(1);
    } else {
      statement.q(1, entity.name);
    }
    if (entity.workSpecId == null) {
      statement.i(2);
    } else {
      statement.q(2, entity.workSpecId);
    }
  }
}
