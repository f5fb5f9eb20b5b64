/*
 * Handles a color chosen in the custom picker. It closes the palette dialog, reports the color as
 * a positive pick, then saves it at the front of a short recent-colors list stored as JSON in
 * settings.
 */
package app.dialog2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.appcompat.app.AlertDialog;

import picker.ColorPickedListener;
import settings.AppSettings;

public final class ColorSelectedListener implements ColorPickedListener {

    public final AlertDialog dialog;
    public final DialogHelper.ColorCallback callback;

    public ColorSelectedListener(AlertDialog dialog, DialogHelper.ColorCallback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void onColorPicked(int color) {
        try {
            dialog.dismiss();
        } catch (Exception ignored) {
        }
        callback.onColorSelected(color, true);

        // save extra color to preference...
        ArrayList<Integer> extraColors = AppSettings.readExtraColors();
        // Removes by object, not by index, so a color already saved moves to the front instead of
        // appearing twice; saved [A, B] and a pick of B give [B, A].
        extraColors.remove(Integer.valueOf(color));
        extraColors.add(0, color);

        try {
            JSONArray array = new JSONArray();
            // Only the first five entries are written, so older colors beyond that drop off the
            // stored list.
            for (int i = 0; i < extraColors.size() && i < 5; i++) {
                array.put(extraColors.get(i));
            }
            JSONObject o = new JSONObject();
            o.put("extraColors", array);

            AppSettings.colorPickerExtraColors.set(o.toString());
        } catch (Exception ignored) {
        }
    }
}
