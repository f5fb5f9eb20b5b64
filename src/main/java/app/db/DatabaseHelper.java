/*
 * Implements the open-helper interface, with each of its three methods throwing a
 * NullPointerException as soon as it is called.
 */
package app.db;

import app.sqlite.SupportDatabase;
import app.sqlite.SupportOpenHelper;

public final class DatabaseHelper implements SupportOpenHelper {
   @Override
   public final synchronized void close() {
      throw null;
   }

   @Override
   public final void setWriteAheadLoggingEnabled(boolean enabled) {
      throw null;
   }

   @Override
   public final synchronized SupportDatabase getDatabase() {
      throw null;
   }
}
