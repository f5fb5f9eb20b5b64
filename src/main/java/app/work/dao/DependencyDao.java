/*
 * Queries the dependency table by work spec id. Both methods build a one-parameter statement, bind
 * the id (null through q, otherwise through s), call b() and then g() on the database, and read
 * the cursor. In finally they close the cursor and release the statement, even if reading throws.
 */
package app.work.dao;

import android.database.Cursor;

import java.util.ArrayList;

public final class DependencyDao implements DependencyAccess {
  public final D0.g_2 __db;

  public final DependencyInsertAdapter __insertionAdapterOfDependency;

  public DependencyDao(D0.g_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfDependency = new DependencyInsertAdapter(__db);
  }

  public final ArrayList<String> getDependentWorkSpecIds(String id) {
    final String _sql = "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?";
    final D0.i _statement = D0.i.h( 1, _sql);
    int _argIndex = 1;
    if (id == null) {
      _statement.q(_argIndex);
    } else {
      _statement.s(_argIndex, id);
    }
    __db.b();
    final Cursor _cursor = __db.g(_statement);
    try {
      // The list is sized from the row count, so an id with no dependents returns an empty list,
      // not null.
      final ArrayList<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public final boolean hasUnfinishedPrerequisites(String id) {
    // COUNT(*)=0 is 1 when no prerequisite outside state 2 matches. The method therefore returns
    // true when all prerequisites of id are in state 2 or when it has none.
    final String _sql = "SELECT COUNT(*)=0 FROM dependency WHERE work_spec_id=? AND prerequisite_id IN (SELECT id FROM workspec WHERE state!=2)";
    final D0.i _statement = D0.i.h( 1, _sql);
    int _argIndex = 1;
    if (id == null) {
      _statement.q(_argIndex);
    } else {
      _statement.s(_argIndex, id);
    }
    __db.b();
    final Cursor _cursor = __db.g(_statement);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
