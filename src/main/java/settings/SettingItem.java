package settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import app.util.AppUtils;

/**
 * A value stored in the app's SharedPreferences under a key. Every item registers itself in ITEMS
 * (read and written under LOCK), where settings rows find it by key. An item marked dirty is a
 * user setting: resetToDefault clears it; the others (counters, service state, folder lists) keep
 * their values.
 */
public abstract class SettingItem {

    public static final Object LOCK = new Object();
    public static final HashMap<String, SettingItem> ITEMS = new HashMap<>();

    public final String key;
    public boolean dirty;

    protected SettingItem(String key) {
        this.key = key;
        synchronized (LOCK) {
            ITEMS.put(key, this);
        }
    }

    public static SharedPreferences preferences() {
        Context context = AppUtils.getAppContext();
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public abstract String getDisplayValue();

    /** True once a value was written under the key (a stored default counts too). */
    public boolean hasStoredValue() {
        return preferences().contains(key);
    }

    public void resetToDefault() {
        if (dirty) {
            preferences().edit().remove(key).apply();
        }
    }
}
