/*
 * Deletes one row from the current table by its SQLite rowid when the confirming dialog button is
 * pressed. It then removes the matching header and content views and the cached TableRow from the
 * activity. Any exception is only logged.
 */
package com.draroza.base.activity;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteOpenHelper;

import log.Logger;

public final class DeleteRowClickListener implements DialogInterface.OnClickListener {
    public final RowClickListener outer;
    public final TableRow row;

    public DeleteRowClickListener(RowClickListener outer, TableRow row){
        this.outer = outer;
        this.row = row;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which){
        try{
            DatabaseViewerActivity activity = outer.activity;
            SQLiteOpenHelper db = DatabaseViewerActivity.getDatabaseHelper(outer.activity
                .currentTableInfo.useMainDatabase);
            String tableName = activity.currentTableInfo.name;
            Logger.log(tableName);
            int deletedCount = db.getWritableDatabase()
                .delete(tableName, "rowid=?", new String[]{row.rowId});
            if(deletedCount > 0){
                // The index is read before rows.remove, because the header and content layouts are
                // taken to hold one child per row in the same order; the bounds checks skip view
                // removal rather than throw when they differ.
                int rowIndex = activity.rows.indexOf(row);
                if (rowIndex >= 0 && rowIndex < activity.tableAdapter.headerLayout.getChildCount()
                    && rowIndex < activity.tableAdapter.contentLayout.getChildCount()) {
                    activity.tableAdapter.headerLayout.removeViewAt(rowIndex);
                    activity.tableAdapter.contentLayout.removeViewAt(rowIndex);
                }
                activity.rows.remove(row);
            }
        } catch(Exception e){
            Logger.logException(e);
        }
    }
}
