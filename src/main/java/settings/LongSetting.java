/*
 * A long preference under the item's key with a fixed default of 0, so an unset key, or one
 * removed by resetToDefault, reads as 0.
 */
package settings;

public class LongSetting extends SettingItem {

    public LongSetting(String key) {
        super(key);
    }

    public long getValue() {
        return preferences().getLong(key, 0L);
    }

    public void setValue(long value) {
        preferences().edit().putLong(key, value).apply();
    }

    public long get() {
        return getValue();
    }

    public void set(long value) {
        setValue(value);
    }

    @Override
    public String getDisplayValue() {
        return String.valueOf(getValue());
    }
}
