/*
 * Offers to delete a database row when the user long-presses it. It reaches the viewer through the
 * row's RowClickListener and refuses with a message when no table is selected or when the table is
 * a view. Otherwise it confirms, and DeleteRowClickListener performs the deletion.
 */
package com.draroza.base.activity;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.dialog2.DialogHelper;

public final class TableLongClickListener implements View.OnLongClickListener {
	public final TableRow item;

	public TableLongClickListener(TableRow item) {
		this.item = item;
	}

	@Override public boolean onLongClick(View v) {
		TableRow self = item;
		// The cast requires the row's longClickListener to be a RowClickListener.
		RowClickListener parent = (RowClickListener) self.longClickListener;
		DatabaseViewerActivity activity = parent.activity;
		if(activity.currentTableInfo == null) {
			DialogHelper.showMessageDialog(activity.activity, "currentTableInfo is null", null);
		} else if(activity.currentTableInfo.isView) {
			DialogHelper.showMessageDialog(activity.activity, "currentTableInfo is VIEW", null);
		} else {
			AlertDialog dialog = DialogHelper.showConfirmDialog(
				activity.activity, null, "Do you want to delete?", null,
				new DeleteRowClickListener(parent, self));
			dialog.setTitle(self.title);
			// The dialog is titled with the row title and can be dismissed by touching outside it.
			dialog.setCanceledOnTouchOutside(true);
		}
		return true;
	}
}
