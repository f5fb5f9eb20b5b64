/*
 * Stores the selected list position as the viewer's search column index, so position 2 means
 * searching the third column; when the selection clears, the last index is kept.
 */
package app.handlers;

import android.view.View;
import android.widget.AdapterView;

import com.draroza.base.activity.DatabaseViewerActivity;

public final class TableSelectionListener implements AdapterView.OnItemSelectedListener {
    public final DatabaseViewerActivity activity;

    public TableSelectionListener(DatabaseViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.activity.searchColumnIndex = position;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
