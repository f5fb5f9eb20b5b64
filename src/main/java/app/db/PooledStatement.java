/*
 * Holds SQL arguments for binding and reuses these holders through a static pool keyed by
 * capacity. obtain takes the smallest pooled holder that fits the requested count, or creates a
 * new one. Callers set values with the bind methods, then bindTo copies them into a program.
 * release returns the holder to the pool and trims the pool when it grows too large. close does
 * not return anything to the pool; only release does.
 */
package app.db;

import app.sqlite.SupportQuery;
import app.sqlite.framework.SqliteProgram;

import java.io.Closeable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public final class PooledStatement implements SupportQuery, Closeable {
   /**
    * The pool is keyed by capacity and sorted, so ceiling and descending lookups work by size, and
    * every access locks on this map.
    */
   public static final TreeMap<Integer, PooledStatement> pool = new TreeMap();
   public final int capacity;
   public volatile String sql;
   public int count;
   public final int[] types;
   public final long[] longs;
   public final double[] doubles;
   public final String[] strings;
   public final byte[][] blobs;

   public PooledStatement(int capacity) {
      this.capacity = capacity;
      // SQL arguments are indexed from 1, so every array gets one extra slot and index 0 stays
      // unused.
      int i = capacity + 1;
      this.types = new int[i];
      this.longs = new long[i];
      this.doubles = new double[i];
      this.strings = new String[i];
      this.blobs = new byte[i][];
   }

   public static PooledStatement obtain(int count, String sql) {
      synchronized(pool) {
         // ceilingEntry picks the smallest capacity that is at least count. With holders of 3 and
         // 8 pooled, a count of 5 takes the 8.
         Map.Entry<Integer, PooledStatement> entry = pool.ceilingEntry(count);
         if (entry != null) {
            pool.remove(entry.getKey());
            PooledStatement cached = entry.getValue();
            cached.sql = sql;
            // count can be smaller than capacity, and only the first count indexes are bound.
            cached.count = count;
            return cached;
         }
      }

      // When nothing in the pool is large enough, a new holder sized exactly to count is created
      // outside the lock.
      PooledStatement statement = new PooledStatement(count);
      statement.sql = sql;
      statement.count = count;
      return statement;
   }

   @Override
   public final void close() {
   }

   // Type codes: 1 null, 2 long, 3 double, 4 string, 5 blob.
   @Override
   public final void bindTo(SqliteProgram program) {
      // An index whose type code matches none of the cases is skipped without binding.
      for (int index = 1; index <= this.count; index++) {
         switch(this.types[index]) {
         case 1:
            program.bindNull(index);
            break;
         case 2:
            program.bindLong(index, this.longs[index]);
            break;
         case 3:
            program.bindDouble(index, this.doubles[index]);
            break;
         case 4:
            program.bindString(index, this.strings[index]);
            break;
         case 5:
            program.bindBlob(index, this.blobs[index]);
            break;
         }
      }
   }

   @Override
   public final String getSql() {
      return this.sql;
   }

   public final void bindLong(int index, long value) {
      this.types[index] = 2;
      this.longs[index] = value;
   }

   public final void bindNull(int index) {
      this.types[index] = 1;
   }

   // Returns this statement to the pool; past 15 entries the largest are dropped until 10 remain.
   public final void release() {
      synchronized(pool) {
         // A holder with the same capacity as one already pooled replaces it in the map.
         pool.put(this.capacity, this);
         if (pool.size() > 15) {
            // With 16 entries, 6 are removed from the largest capacity down, leaving the 10
            // smallest.
            int toRemove = pool.size() - 10;
            Iterator<Integer> iterator = pool.descendingKeySet().iterator();

            while(toRemove > 0) {
               iterator.next();
               iterator.remove();
               --toRemove;
            }
         }
      }
   }

   public final void bindString(int index, String value) {
      this.types[index] = 4;
      this.strings[index] = value;
   }
}
