/*
 * A string preference under the item's key, falling back to defaultValue while the key is unset.
 */
package settings;

public class StringSetting extends SettingItem {

    public final String defaultValue;

    public StringSetting(String key, String defaultValue) {
        super(key);
        this.defaultValue = defaultValue;
    }

    public String getValue() {
        return preferences().getString(key, defaultValue);
    }

    public void setValue(String value) {
        // SharedPreferences treats a null value as removing the key, so getValue then returns
        // defaultValue.
        preferences().edit().putString(key, value).apply();
    }

    public String get() {
        return getValue();
    }

    public void set(String value) {
        setValue(value);
    }

    @Override
    public String getDisplayValue() {
        return getValue();
    }
}
