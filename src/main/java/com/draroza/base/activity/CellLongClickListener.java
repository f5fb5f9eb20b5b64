/*
 * Opens a long-press menu for one table cell, offering to copy or edit its value, and
 * EditValueClickListener handles the chosen item. When no table info is loaded, or the current
 * table has isView set, a message is shown instead of the menu.
 */
package com.draroza.base.activity;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.dialog2.DialogHelper;

public final class CellLongClickListener implements View.OnLongClickListener {
	public final TableRow row;
	public final int cellIndex;

	public CellLongClickListener(TableRow row, int cellIndex) {
		this.row = row;
		this.cellIndex = cellIndex;
	}

	@Override
	public final boolean onLongClick(View v) {
		// The row's longClickListener must be a RowClickListener, or this cast throws; it supplies
		// the activity and its current table.
		RowClickListener rowClickListener = (RowClickListener) row.longClickListener;

		DatabaseViewerActivity.TableInfo tableInfo = rowClickListener.activity.currentTableInfo;
		if (tableInfo == null) {
			DialogHelper.showMessage(rowClickListener.activity.activity, "currentTableInfo is null", null);
			return true;
		}

		if (tableInfo.isView) {
			DialogHelper.showMessage(rowClickListener.activity.activity, "currentTableInfo is VIEW", null);
			return true;
		}

		final String value = row.values[cellIndex];
		final String[] items = {"Copy value", "Edit value"};

		AlertDialog.Builder builder
			= new AlertDialog.Builder(rowClickListener.activity.activity);
		builder
			.setItems(items, new EditValueClickListener(rowClickListener, value, cellIndex, row))
			.setTitle(row.title + " \"" + value + "\"")
			.show()
			.setCanceledOnTouchOutside(true);
		return true;
	}
}
