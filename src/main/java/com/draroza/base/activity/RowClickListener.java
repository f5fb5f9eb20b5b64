/*
 * Implements TableRow.RowActionListener only by holding the DatabaseViewerActivity it was made
 * for; it declares no methods.
 */
package com.draroza.base.activity;

public final class RowClickListener implements TableRow.RowActionListener {
    public final DatabaseViewerActivity activity;

    public RowClickListener(DatabaseViewerActivity databaseViewerActivity) {
        this.activity = databaseViewerActivity;
    }
}
