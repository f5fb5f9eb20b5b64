/*
 * Supplies the insert text and parameter binding for Dependency rows. b() gives an INSERT OR
 * IGNORE, so a row that breaks a table constraint is skipped. d() binds workSpecId at position 1
 * and prerequisiteId at 2, and sends nulls to i().
 */
package app.work.dao;

public final class DependencyInsertAdapter extends D0.b_2 {
  public DependencyInsertAdapter(D0.g_2 __db) {
    super(__db);
  }

  @Override
  public final String b() {
    return "INSERT OR IGNORE INTO `Dependency` (`work_spec_id`,`prerequisite_id`) VALUES (?,?)";
  }

  @Override
  public final void d(J0.e_2 statement, Object o) {
    final Dependency entity = (Dependency) o;
    if (entity.workSpecId == null) {
      statement.i(1);
    } else {
      statement.q(1, entity.workSpecId);
    }
    if (entity.prerequisiteId == null) {
      statement.i(2);
    } else {
      statement.q(2, entity.prerequisiteId);
    }
  }
}
