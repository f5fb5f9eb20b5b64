package settings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Settings of the shared base screens: the pass code and the colours picked in the colour dialog.
 */
public final class AppSettings {

    public static final BooleanSetting enabledPasscode = new BooleanSetting("enabledPasscode", false);
    public static final StringSetting userPasscode = new StringSetting("userPasscode", "");
    /** JSON object whose "extraColors" array holds the most recently picked colours, newest first. */
    public static final StringSetting colorPickerExtraColors = new StringSetting("colorPickerExtraColors", "{}");

    private AppSettings() {
    }

    public static ArrayList<Integer> readExtraColors() {
        ArrayList<Integer> colors = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(colorPickerExtraColors.getValue()).optJSONArray("extraColors");
            for (int i = 0; array != null && i < array.length(); i++) {
                colors.add(array.getInt(i));
            }
        } catch (Exception ignored) {
        }
        return colors;
    }
}
