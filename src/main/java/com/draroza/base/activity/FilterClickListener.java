/*
 * Applies the filter dialog's text as a LIKE search on the activity's chosen search column and
 * reloads the current table with it.
 */
package com.draroza.base.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import util.CloseableUtils;

public final class FilterClickListener implements DialogInterface.OnClickListener{
	public final DatabaseViewerActivity activity;
	public final EditText input;
	public FilterClickListener(DatabaseViewerActivity activity, EditText input){
		this.activity = activity;
		this.input = input;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which){
		String search = input.getEditableText().toString();
		// Empty input does nothing, leaving the previous keyword and where clause in place.
		if(CloseableUtils.isNotEmpty(search)){
			// With column name and keyword O'Brien, the clause becomes name LIKE '%O''Brien%'.
			activity.searchKeyword = search;
			// quotes are doubled so the keyword stays inside the SQL string literal
			activity.whereClause = activity.headerRow.columnNames[activity.searchColumnIndex]
				+ " LIKE '%" + activity.searchKeyword.replace("'", "''") + "%'";
			activity.loadTable(activity.currentTableInfo.useMainDatabase,
				activity.currentTableInfo.name,
				activity.whereClause, false);
		}
	}
}
