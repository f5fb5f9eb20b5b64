/*
 * Lazily creates and caches one SQLiteOpenHelper, built by the application's service factory,
 * under key 1 of a map held by a lazily initialized static holder.
 */
package app.menu;

import java.util.HashMap;

import android.database.sqlite.SQLiteOpenHelper;

public final class SharedRegistry {

    public static final class Holder {

        public static final SharedRegistry INSTANCE;

        static {
            SharedRegistry registry = new SharedRegistry();
            registry.instances = new HashMap<>();
            INSTANCE = registry;
        }
    }

    public HashMap<Integer, Object> instances;

    public static SQLiteOpenHelper getInstance() {
        SharedRegistry registry = Holder.INSTANCE;
        HashMap<Integer, Object> map = registry.instances;
        // The first call creates the helper and stores it, and later calls return that same
        // object. If the factory returns null, the next call tries again.
        Object instance = map.get(1);
        if (instance == null) {
            instance = BaseApplication.serviceFactory.create();
            map.put(1, instance);
        }
        // The cast throws ClassCastException if an object of another type is stored under key 1.
        return (SQLiteOpenHelper) instance;
    }
}
