/*
 * Binds Preference rows for an INSERT OR REPLACE, so a row that conflicts with an existing one on
 * a uniqueness constraint replaces it instead of failing. key goes to position 1 through q and
 * longValue to 2 through h; nulls go through i.
 */
package app.work.dao;

public final class PreferenceInsertAdapter extends D0.b_2 {
  public PreferenceInsertAdapter(D0.g_2 __db) {
    super(__db);
  }

  @Override
  public final String b() {
    return "INSERT OR REPLACE INTO `Preference` (`key`,`long_value`) VALUES (?,?)";
  }

  @Override
  public final void d(J0.e_2 statement, Object o) {
    final Preference entity = (Preference) o;
    if (entity.key == null) {
      statement.i(1);
    } else {
      statement.q(1, entity.key);
    }
    if (entity.longValue == null) {
      statement.i(2);
    } else {
      statement.h(2, entity.longValue);
    }
  }
}
