/*
 * Reads and writes single-value Preference rows keyed by a string. getLongValue runs a keyed
 * SELECT and returns null both for a missing row and for a NULL long_value. insertPreference
 * passes the object to the adapter's e() between the database's c() and f() calls.
 */
package app.work.dao;

import android.database.Cursor;

import androidx.work.impl.WorkDatabase;

/**
 * A Data Access Object for {@link Preference}.
 *
 */
public final class PreferenceDao {
  public final D0.g_2 __db;

  public final PreferenceInsertAdapter insertAdapter;

  public PreferenceDao(final WorkDatabase __db) {
    this.__db = __db;
    this.insertAdapter = new PreferenceInsertAdapter(__db);
  }

  public final Long getLongValue(String key) {
    final String _sql = "SELECT long_value FROM Preference where `key`=?";
    final D0.i _statement = D0.i.h( 1, _sql);
    int _argIndex = 1;

    _statement.s(_argIndex, key);
    __db.b();
    final Cursor _cursor = __db.g(_statement);
    try {
      final Long _result;
      if(_cursor.moveToFirst()) {
        final Long _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public final void insertPreference(final Preference preference) {
    __db.b();
    __db.c();
    try {
      insertAdapter.e(preference);
      // Reached only when e() returns normally; f() in finally runs on both paths.
      __db.h();
    } finally {
      __db.f();
    }
  }
}
