/*
 * Handles the two items of a cell's long-press menu: item 0 copies the cell value to the
 * clipboard, and any other item opens an edit dialog. Confirming the edit writes the text to the
 * cell's column in the current table by rowid. Only a successful update changes the cached value
 * and the cell's on-screen view.
 */
package com.draroza.base.activity;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.draroza.base.R;

import app.dialog2.DialogHelper;

import log.Logger;

import util.CloseableUtils;

public final class EditValueClickListener implements DialogInterface.OnClickListener {
	public final RowClickListener parent;
	public final String currentValue;
	public final int columnIndex;
	public final TableRow row;

	public EditValueClickListener(RowClickListener parent, String value, int cellIndex, TableRow row) {
		this.parent = parent;
		this.currentValue = value;
		this.columnIndex = cellIndex;
		this.row = row;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		RowClickListener parent = this.parent;
		String value = currentValue;

		if (which == 0) {
			// Nothing is copied when the value is empty, so the clipboard keeps its previous
			// content.
			if (!CloseableUtils.isEmpty(value)) {
				((ClipboardManager) parent.activity.getSystemService(Context.CLIPBOARD_SERVICE))
					.setText(value);
			}
		}
		else {
			final EditText input = new EditText(parent.activity.activity);
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			// A NULL cell opens with empty text, so confirming it unchanged writes an empty
			// string, not NULL.
			input.setText(value);
			input.setMaxLines(5);
			input.setLayoutParams(new LinearLayout.LayoutParams
				(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			AlertDialog alert = DialogHelper.showViewDialog(parent.activity.activity,
				parent.activity.activity.getString(R.string.confirm), input, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ContentValues values = new ContentValues();
						String value = input.getEditableText().toString();

						// The cell index is used as a column index, so cell order must match
						// headerRow.columnNames.
						values.put(parent.activity.headerRow.columnNames[columnIndex], value);
						try {
							SQLiteOpenHelper db = DatabaseViewerActivity.getDatabaseHelper(parent.activity
								.currentTableInfo.useMainDatabase);
							String tableName = parent.activity.currentTableInfo.name;
							Logger.log(tableName);
							// update returns the number of rows changed; 0 means the rowid matched
							// nothing and the screen is left alone.
							if (db.getWritableDatabase().update(tableName, values, "rowid=?",
								new String[]{row.rowId}) > 0) {
								row.values[columnIndex] = value;
								TextView view = row.views[columnIndex];
								// The view is null when getCellView never built this cell, and
								// then only the cached value changes.
								if (view != null) {
									view.setText(value);
									view.setBackgroundColor(view.getContext().getResources()
										.getColor(R.color.tb_border_color));
								}
							}
						}
						catch (Exception e) {
							Logger.logException(e);
						}
					}
				});
			// The title, outside-touch cancel and dismiss listener are applied after the dialog is
			// already shown.
			alert.setTitle(row.title);
			alert.setCanceledOnTouchOutside(true);
			alert.setOnDismissListener(new EditDismissListener(input));
		}
	}
}
