/*
 * A boolean preference under the item's key, read from the preferences file on every call and
 * falling back to defaultValue while nothing is stored.
 */
package settings;

public class BooleanSetting extends SettingItem {

    public final boolean defaultValue;

    public BooleanSetting(String key, boolean defaultValue) {
        super(key);
        this.defaultValue = defaultValue;
    }

    public boolean getValue() {
        // SharedPreferences throws ClassCastException if the key holds a value of another type.
        return preferences().getBoolean(key, defaultValue);
    }

    public void setValue(boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public boolean get() {
        return getValue();
    }

    public void set(boolean value) {
        setValue(value);
    }

    @Override
    public String getDisplayValue() {
        return String.valueOf(getValue());
    }
}
