package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.draroza.screenshot.R;

/**
 * The open-source row: lists the open-source libraries the app is built on, with their licences.
 */
public class OpenSourceClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(v.getContext())
                .setTitle(R.string.row_open_source)
                .setMessage(R.string.open_source_libraries)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
