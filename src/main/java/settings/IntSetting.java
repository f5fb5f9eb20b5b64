/*
 * An int preference under the item's key; get and set only forward to getValue and setValue.
 */
package settings;

public class IntSetting extends SettingItem {

    public final int defaultValue;

    public IntSetting(String key, int defaultValue) {
        super(key);
        this.defaultValue = defaultValue;
    }

    public int getValue() {
        return preferences().getInt(key, defaultValue);
    }

    public void setValue(int value) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // following getValue sees it.
        preferences().edit().putInt(key, value).apply();
    }

    public int get() {
        return getValue();
    }

    public void set(int value) {
        setValue(value);
    }

    @Override
    public String getDisplayValue() {
        return String.valueOf(getValue());
    }
}
