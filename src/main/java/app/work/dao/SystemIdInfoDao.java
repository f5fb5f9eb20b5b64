/*
 * Looks up, stores and deletes the system id row for a work spec id. The lookup reads the first
 * matching row into a SystemIdInfo, or returns null when there is none. Inserts go through the
 * insert adapter and removals through the delete adapter's statement. Each write is preceded by
 * the database's c(), followed by h() once it succeeds, and ends with f() in finally.
 */
package app.work.dao;

import u4.G_2;

import android.database.Cursor;

/**
 * A Data Access Object for SystemIdInfo.
 *
 */
public final class SystemIdInfoDao implements SystemIdInfoAccess {
  public final D0.g_2 __db;

  public final SystemIdInfoInsertAdapter insertAdapter;

  public final SystemIdInfoDeleteAdapter deleteAdapter;

  public SystemIdInfoDao(final D0.g_2 __db) {
    this.__db = __db;
    this.insertAdapter = new SystemIdInfoInsertAdapter(__db);
    this.deleteAdapter = new SystemIdInfoDeleteAdapter(__db);
  }

  public final SystemIdInfo getSystemIdInfo(String workSpecId) {
    final String _sql = "SELECT `SystemIdInfo`.`work_spec_id` AS `work_spec_id`, `SystemIdInfo`.`system_id` AS `system_id` FROM SystemIdInfo WHERE work_spec_id=?";
    final D0.i _statement = D0.i.h( 1, _sql);
    int _argIndex = 1;
    if (workSpecId == null) {
      _statement.q(_argIndex);
    } else {
      _statement.s(_argIndex, workSpecId);
    }
    __db.b();
    final Cursor _cursor = __db.g(_statement);
    try {
      // G_2.r is given the aliases declared in the SELECT, so renaming an alias there requires the
      // same name here.
      final int _cursorIndexOfWorkSpecId = G_2.r(_cursor, "work_spec_id");
      final int _cursorIndexOfSystemId = G_2.r(_cursor, "system_id");
      final SystemIdInfo _result;
      if(_cursor.moveToFirst()) {
        final String _tmpWorkSpecId;
        _tmpWorkSpecId = _cursor.getString(_cursorIndexOfWorkSpecId);
        final int _tmpSystemId;
        _tmpSystemId = _cursor.getInt(_cursorIndexOfSystemId);
        _result = new SystemIdInfo(_tmpWorkSpecId,_tmpSystemId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public final void insertSystemIdInfo(final SystemIdInfo id) {
    __db.b();
    __db.c();
    try {
      insertAdapter.e(id);
      __db.h();
    } finally {
      __db.f();
    }
  }

  public final void removeSystemIdInfo(final String id) {
    __db.b();
    D0.k_2 _stmt = this.deleteAdapter;
    // The statement comes from the adapter's a() and is handed back through c() in finally, after
    // f(), whether or not the delete threw.
    J0.e_2 _stmt2 = _stmt.a();
    int _argIndex = 1;
    if (id == null) {
      _stmt2.i(_argIndex);
    } else {
      _stmt2.q(_argIndex, id);
    }
    __db.c();
    try {
      _stmt2.s();
      __db.h();
    } finally {
      __db.f();
      _stmt.c(_stmt2);
    }
  }
}
