/*
 * Handles a tap on a palette swatch: it closes the dialog and reports the swatch's color as a
 * positive pick.
 */
package app.dialog2;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import adapter.ItemAdapter;

public final class GridItemClickListener implements AdapterView.OnItemClickListener {

    public final AlertDialog dialog;
    public final DialogHelper.ColorCallback callback;
    public final ItemAdapter adapter;

    public GridItemClickListener(AlertDialog dialog, DialogHelper.ColorCallback callback, ItemAdapter adapter) {
        this.dialog = dialog;
        this.callback = callback;
        this.adapter = adapter;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            dialog.dismiss();
        } catch (Exception ignored) {
        }
        // position indexes adapter.items directly, so the color depends on the order in which
        // createColorDialog added the fixed and saved colors.
        Integer color = (Integer) adapter.items.get(position);
        callback.onColorSelected(color, true);
    }
}
