/*
 * Keeps bitmaps keyed by string in a synchronized map, plus a list of callbacks whose count
 * decides how long the cached bitmaps live. Callers store and fetch bitmaps with put and
 * getBitmap. Adding a callback twice has no effect. Removing the last registered callback recycles
 * each entry flagged recyclable and empties the map. The nested Holder class holds one shared
 * instance.
 */
package app.capture;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public final class BitmapCache {
   public final ArrayList<Callback> listeners;
   public final HashSet<String> keys;
   public final HashMap<String, CacheEntry> cache;

   public BitmapCache() {
      this.listeners = new ArrayList<>();
      this.keys = new HashSet<>();
      this.cache = new HashMap<>();
   }

   public final synchronized Bitmap getBitmap(String key) {
      CacheEntry entry = this.cache.get(key);
      return entry != null ? entry.bitmap : null;
   }

   public final synchronized void put(String key, Bitmap bitmap) {
      // The call throws on a null bitmap, so a null is rejected before any entry is stored.
      bitmap.hashCode();
      // A fresh entry starts with recyclable and saved both false, and it replaces any earlier
      // entry for the key along with that entry's flags.
      CacheEntry entry = new CacheEntry();
      entry.bitmap = bitmap;
      this.cache.put(key, entry);
   }

   public final synchronized void addListener(Callback callback) {
      // indexOf compares with equals, so a callback already registered is not added a second time.
      if (this.listeners.indexOf(callback) < 0) {
         this.listeners.add(callback);
      }
   }

   // When the last listener goes away, owned bitmaps are recycled and the cache is cleared.
   public final synchronized void removeListener(Callback callback) {
      // remove returns false for a callback that was never added, so an unknown callback never
      // clears the cache.
      if (this.listeners.remove(callback) && this.listeners.isEmpty()) {
         for (CacheEntry entry : this.cache.values()) {
            if (entry.recyclable) {
               entry.bitmap.recycle();
            }
         }

         this.cache.clear();
      }
   }

   public static final class Holder {
      public static final BitmapCache INSTANCE = new BitmapCache();
   }

   public final class CacheEntry {
      public Bitmap bitmap;
      public boolean recyclable;
      /** Set once the save task has written (true) or dropped (false) the image of this key. */
      public boolean saved;
   }

   public interface Callback {
      void onResult(String key, boolean success);
   }
}
