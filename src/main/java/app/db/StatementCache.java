/*
 * Gives a subclass's SQL one lazily compiled statement that callers share one at a time. acquire
 * claims the shared statement through an atomic flag. While it is claimed, other callers get
 * freshly compiled statements that are never cached. release clears the flag only when handed the
 * shared statement, so every acquire of it must be paired with a release, or later callers keep
 * compiling new statements.
 */
package app.db;

import app.sqlite.framework.CompiledStatement;
import app.sqlite.framework.FrameworkDatabase;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class StatementCache {
  public final RoomDatabase database;

  public final AtomicBoolean inUse = new AtomicBoolean(false);

  public volatile CompiledStatement statement;

  public abstract String sql();

  public StatementCache(RoomDatabase database) {
    this.database = database;
  }

  // Hands out the shared statement when it is free, otherwise compiles a fresh one.
  public final CompiledStatement acquire() {
    // Checked before anything else, so even the shared path fails on the main thread.
    this.database.assertNotMainThread();
    CompiledStatement result;
    // Only the caller that flips the flag from false to true gets the shared statement.
    if (this.inUse.compareAndSet(false, true)) {
      // Compiled on first claim only, then kept for every later holder of the flag.
      if (this.statement == null) {
        String sql = this.sql();
        RoomDatabase database = this.database;
        database.assertNotMainThread();
        database.assertNotSuspendingTransaction();
        FrameworkDatabase frameworkDatabase = (FrameworkDatabase) database.openHelper.getDatabase();
        this.statement = new CompiledStatement(frameworkDatabase.database.compileStatement(sql));
      }

      result = this.statement;
    } else {
      String sql = this.sql();
      RoomDatabase database = this.database;
      database.assertNotMainThread();
      database.assertNotSuspendingTransaction();
      FrameworkDatabase frameworkDatabase = (FrameworkDatabase) database.openHelper.getDatabase();
      // This extra statement is not stored, so releasing it leaves the flag set.
      result = new CompiledStatement(frameworkDatabase.database.compileStatement(sql));
    }

    return result;
  }

  public final void release(CompiledStatement statement) {
    // Compared by identity, so only the shared instance frees the flag.
    if (statement == this.statement) {
      this.inUse.set(false);
    }

  }
}
