/*
 * Browses the tables and views of up to two SQLite databases in a paged table view. showTableList
 * gathers names from both databases. Picking one stores it in pendingTableInfo and calls
 * loadTable, whose background task builds a SELECT of rowid, an optional title column and all
 * columns, reads up to 300 rows and formats each value by its storage type. onPostExecute either
 * appends the page to the shown rows or replaces the whole view with a new header and adapter.
 * More and Search stay disabled until a table has loaded. Both need currentTableInfo, which is set
 * only when a load matches the pending choice.
 */
package com.draroza.base.activity;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import app.database.DatabaseSource;
import app.dialog2.DialogHelper;
import app.handlers.HideCursorOnDismissListener;
import app.handlers.TableSelectionListener;
import log.Logger;
import app.menu.BaseActivity;
import app.menu.SharedRegistry;
import app.schema.Schema;
import app.support.ScreenUtils;
import app.support.ToastUtils;
import app.table.TableDef;
import app.table.view.TableAdapter;
import table.TableRowItem;
import util.StringBuilders;
import util.CloseableUtils;
import concurrent.task.CommonAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DatabaseViewerActivity extends BaseActivity {
    // Extra column selected as each row's title, keyed by table name
    public static final HashMap<String, String> TITLE_COLUMNS;
    public TableAdapter tableAdapter;
    public String currentTable;
    /**
     * Header from the last full load: its values are column titles with type markers, and its
     * columnNames are the bare names used in the search subtitle.
     */
    public TableRow headerRow;
    public List<TableRowItem> rows;
    /**
     * Count of 300-row pages shown for currentTable. A full load sets it to 1 and each non-empty
     * More load raises it; it sets the offset of the next More query.
     */
    public int loadedPages;
    /**
     * Column picked for search, as a position in the header's columns; reset to 0 when a different
     * table loads so it stays in range of the new header.
     */
    public int searchColumnIndex;
    public String searchKeyword;
    /**
     * WHERE text of the shown data, reused by More so later pages keep the same filter. A
     * non-empty value switches the subtitle to the search form.
     */
    public String whereClause;
    public MenuItem moreMenuItem;
    public MenuItem searchMenuItem;
    /**
     * Table that More and Search act on; it changes only when a pending list choice loads
     * successfully.
     */
    public TableInfo currentTableInfo;
    /**
     * Last choice from the table list, held until its load succeeds.
     */
    private TableInfo pendingTableInfo;
    /**
     * One listener shared by every loaded row for long clicks.
     */
    public final RowClickListener rowClickListener = new RowClickListener(this);

    static {
        // Maps the main schema table to its title column; a table without an entry gets no extra
        // title column in the query.
        HashMap<String, String> titleColumns = new HashMap<String, String>() {};
        TableDef table = Schema.MAIN_TABLE;
        titleColumns.put(table.name, table.titleColumn);
        TITLE_COLUMNS = titleColumns;
    }

    // Short marker for the SQLite storage type of a column's value in the current row
    private static String typeSuffix(Cursor cursor, int column) {
        // Codes follow Cursor field types: 1 integer, 2 float, 3 string, 4 blob. Null and any
        // other code give "()". Because it reads the current row, a column that is null there is
        // marked "()" even if other rows hold values.
        int type = cursor.getType(column);
        if (type == 2) {
            return "(f)";
        }
        if (type == 3) {
            return "(s)";
        }
        if (type == 1) {
            return "(i)";
        }
        if (type == 4) {
            return "(b)";
        }
        return "()";
    }

    public static void collectTables(ArrayList<TableInfo> list, boolean useMainDatabase) {
        // Appends the database's tables and then its views, in sqlite_master order, skipping
        // android_metadata and sqlite_sequence. A query failure is logged, and the list keeps
        // whatever was read before it.
        SQLiteOpenHelper helper = getDatabaseHelper(useMainDatabase);
        Logger.log("SELECT name FROM sqlite_master WHERE type='table'");
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                if (!"android_metadata".equals(name) && !"sqlite_sequence".equals(name)) {
                    list.add(new TableInfo(useMainDatabase, name, false));
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        SQLiteOpenHelper viewHelper = getDatabaseHelper(useMainDatabase);
        Logger.log("SELECT name FROM sqlite_master WHERE type='view'");
        Cursor viewCursor = viewHelper.getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='view'", null);
        try {
            while (viewCursor.moveToNext()) {
                String name = viewCursor.getString(0);
                if (!"android_metadata".equals(name) && !"sqlite_sequence".equals(name)) {
                    list.add(new TableInfo(useMainDatabase, name, true));
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        } finally {
            if (viewCursor != null) {
                viewCursor.close();
            }
        }
    }

    public static SQLiteOpenHelper getDatabaseHelper(boolean useMainDatabase) {
        // The main database is the SharedRegistry instance and the other is
        // DatabaseSource.Holder.INSTANCE; showTableList compares the two by reference.
        if (useMainDatabase) {
            return SharedRegistry.getInstance();
        }
        return DatabaseSource.Holder.INSTANCE;
    }

    /**
     * Loads one page of tableName from the chosen database under a progress dialog. With more
     * false, a fresh view starts from the first page. With more true, the next page is appended
     * when tableName is still the shown table.
     */
    public final void loadTable(final boolean useMainDatabase, final String tableName, final String where, final boolean more) {
        CommonAsyncTask commonAsyncTask = new CommonAsyncTask() {
            public String titleColumnLabel;
            public String[] columnTitles;
            public String[] columnNames;
            public ArrayList loadedRows;
            // Stays true only when a full page of 300 rows arrived.
            public boolean hasMore = true;

            @Override
            public final Object doInBackground(Object[] params) {
                // Example: with title column "title", where "done=0" and a first load, the query
                // is "SELECT rowid, title, * from t WHERE done=0 LIMIT 300". Column 0 is always
                // rowid and column 1 is the title column. Without a title column, column 1 is the
                // table's first column, which then also appears at index 0 of the values.
                String titleColumn = TITLE_COLUMNS.get(tableName);
                StringBuilder builder = StringBuilders.obtain();
                builder.append("SELECT rowid, ");
                if (CloseableUtils.isNotEmpty(titleColumn)) {
                    builder.append(titleColumn);
                    builder.append(", ");
                }
                builder.append("* from ");
                builder.append(tableName);
                if (CloseableUtils.isNotEmpty(where)) {
                    builder.append(" WHERE ");
                    builder.append(where);
                }
                DatabaseViewerActivity databaseViewerActivity = DatabaseViewerActivity.this;
                // Pages of 300 rows; "more" continues after the pages already loaded
                if (databaseViewerActivity.loadedPages != 0 && more) {
                    // Example: with loadedPages 2, More gives "LIMIT 600, 300", which is rows 601
                    // to 900. A More with loadedPages 0 falls back to the first page.
                    builder.append(" LIMIT ");
                    builder.append(databaseViewerActivity.loadedPages * 300);
                    builder.append(", ");
                    builder.append(300);
                } else {
                    builder.append(" LIMIT ");
                    builder.append(300);
                }
                String sql = StringBuilders.release(builder);
                this.loadedRows = new ArrayList<>();
                SQLiteOpenHelper helper = DatabaseViewerActivity.getDatabaseHelper(useMainDatabase);
                Logger.log(sql);
                Cursor cursor = null;
                try {
                    cursor = helper.getReadableDatabase().rawQuery(sql, null);
                    int columnCount = cursor.getColumnCount();
                    int rowIndex = 0;
                    while (cursor.moveToNext()) {
                        // Names and type markers come once from the first row, so an empty result
                        // builds no header, and the markers reflect only that row's values.
                        if (this.columnTitles == null) {
                            // Skips rowid and the title column. Example: rowid, title, a, b, c is
                            // 5 columns and 3 values.
                            int valueCount = columnCount - 2;
                            this.columnTitles = new String[valueCount];
                            this.columnNames = new String[valueCount];
                            this.titleColumnLabel = cursor.getColumnName(1) + typeSuffix(cursor, 1);
                            for (int column = 2; column < columnCount; column++) {
                                int valueIndex = column - 2;
                                this.columnTitles[valueIndex] = cursor.getColumnName(column) + typeSuffix(cursor, column);
                                this.columnNames[valueIndex] = cursor.getColumnName(column);
                            }
                        }
                        long rowId = cursor.getLong(0);
                        String title = cursor.getString(1);
                        String[] values = new String[columnCount - 2];
                        for (int column = 2; column < columnCount; column++) {
                            // Floats and integers are formatted from their numeric value and blobs
                            // only by their byte count. Strings and nulls come from getString,
                            // which gives null for a null value.
                            if (cursor.getType(column) == 2) {
                                values[column - 2] = String.valueOf(cursor.getDouble(column));
                            } else if (cursor.getType(column) == 1) {
                                values[column - 2] = String.valueOf(cursor.getLong(column));
                            } else if (cursor.getType(column) == 4) {
                                values[column - 2] = "(" + cursor.getBlob(column).length + " bytes)";
                            } else {
                                values[column - 2] = cursor.getString(column);
                            }
                        }
                        TableRow row = new TableRow(rowId, title, values, null);
                        row.longClickListener = databaseViewerActivity.rowClickListener;
                        // Alternate rows, starting with the first, are highlighted; the count
                        // restarts on each page.
                        row.highlighted = rowIndex % 2 == 0;
                        rowIndex++;
                        this.loadedRows.add(row);
                    }
                    // A short page ends paging; an exception during the read also leaves a short
                    // page and disables More.
                    if (rowIndex < 300) {
                        this.hasMore = false;
                    }
                } catch (Exception e) {
                    Logger.logError(e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return null;
            }

            @Override
            public final void onPostExecute(Object result) {
                DatabaseViewerActivity databaseViewerActivity = DatabaseViewerActivity.this;
                // An empty page leaves the shown table, its rows and currentTable untouched.
                if (!this.loadedRows.isEmpty()) {
                    databaseViewerActivity.getSupportActionBar().setTitle(tableName);
                    // Appends only when the page belongs to the shown table and a view already
                    // exists. Otherwise even a More result rebuilds the view from scratch and
                    // resets loadedPages to 1.
                    if (more && tableName.equals(databaseViewerActivity.currentTable) && databaseViewerActivity.tableAdapter != null && databaseViewerActivity.rows != null) {
                        databaseViewerActivity.rows.addAll(this.loadedRows);
                        databaseViewerActivity.tableAdapter.addRows(this.loadedRows);
                        databaseViewerActivity.loadedPages++;
                        ToastUtils.showToast(0, String.format("%d more item(s) added", Integer.valueOf(this.loadedRows.size())), false);
                    } else {
                        if (!tableName.equals(databaseViewerActivity.currentTable)) {
                            databaseViewerActivity.searchColumnIndex = 0;
                        }
                        databaseViewerActivity.currentTable = tableName;
                        TableInfo pending = databaseViewerActivity.pendingTableInfo;
                        // The pending choice is promoted only when this load matches both its
                        // database and its name.
                        if (pending != null && pending.useMainDatabase == useMainDatabase && tableName.equals(pending.name)) {
                            databaseViewerActivity.currentTableInfo = pending;
                        }
                        databaseViewerActivity.whereClause = where;
                        // Header row with rowid 0, the title column's label, the typed titles and
                        // the bare column names.
                        databaseViewerActivity.headerRow = new TableRow(0L, this.titleColumnLabel, this.columnTitles, this.columnNames);
                        databaseViewerActivity.headerRow.colored = true;
                        databaseViewerActivity.tableAdapter = new TableAdapter(databaseViewerActivity.activity, databaseViewerActivity.headerRow);
                        databaseViewerActivity.rows = this.loadedRows;
                        databaseViewerActivity.tableAdapter.addRows(databaseViewerActivity.rows);
                        // Replaces the activity's whole content with the new adapter view.
                        databaseViewerActivity.setContentView(databaseViewerActivity.tableAdapter);
                        databaseViewerActivity.loadedPages = 1;
                    }
                    // More follows whether the last page was full; Search is enabled once any rows
                    // are shown.
                    databaseViewerActivity.moreMenuItem.setEnabled(this.hasMore);
                    databaseViewerActivity.searchMenuItem.setEnabled(true);
                    if (CloseableUtils.isNotEmpty(databaseViewerActivity.whereClause)) {
                        // Example subtitle: 42 items by name:"abc", with the bare column name at
                        // searchColumnIndex and the remembered keyword.
                        databaseViewerActivity.getSupportActionBar().setSubtitle(String.format("%d items by %s:\"%s\"",
                                Integer.valueOf(databaseViewerActivity.rows.size()),
                                databaseViewerActivity.headerRow.columnNames[databaseViewerActivity.searchColumnIndex],
                                databaseViewerActivity.searchKeyword));
                    } else {
                        databaseViewerActivity.getSupportActionBar().setSubtitle(String.format("%d items", Integer.valueOf(databaseViewerActivity.rows.size())));
                    }
                } else {
                    // For an empty More page hasMore is false, so More is disabled; an empty first
                    // load leaves the menu as it was.
                    DialogHelper.showMessageDialog(databaseViewerActivity.activity, (more ? "More " : "").concat("data not found!"), null).setTitle(tableName);
                    if (more) {
                        databaseViewerActivity.moreMenuItem.setEnabled(this.hasMore);
                    }
                }
            }
        };
        commonAsyncTask.showProgressDialog(this, -1);
        // The single null parameter is never read by doInBackground.
        commonAsyncTask.execute(new Object[]{null});
    }

    public final void showTableList() {
        // Lists the other database first, then the main one, in a dialog of names only. The click
        // index selects the TableInfo, so same-named tables in two databases stay distinct.
        final ArrayList<TableInfo> tables = new ArrayList<>();
        // Where the other database is the main one, its tables are listed once, as the main one's.
        if (getDatabaseHelper(false) != getDatabaseHelper(true)) {
            collectTables(tables, false);
        }
        collectTables(tables, true);
        if (tables.isEmpty()) {
            DialogHelper.showMessageDialog(this.activity, "table not found", null);
        } else {
            String[] names = new String[tables.size()];
            for (int i = 0; i < tables.size(); i++) {
                names[i] = tables.get(i).name;
            }
            new AlertDialog.Builder(this.activity).setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    DatabaseViewerActivity databaseViewerActivity = DatabaseViewerActivity.this;
                    // Stored before loading so onPostExecute can promote it to currentTableInfo
                    // once the load succeeds.
                    databaseViewerActivity.pendingTableInfo = tables.get(which);
                    TableInfo tableInfo = databaseViewerActivity.pendingTableInfo;
                    databaseViewerActivity.loadTable(tableInfo.useMainDatabase, tableInfo.name, null, false);
                }
            }).setTitle("Tables").show().setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // Opens straight into the table list; nothing is shown until a table is picked.
        super.onCreate(bundle);
        getSupportActionBar().setTitle("Database viewer");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        for (int i = 0; i < 100; i++) {}
        showTableList();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 0, 0, "Tables").setIcon(2131231070).setShowAsAction(1);
        (this.moreMenuItem = menu.add(0, 1, 0, "More").setIcon(2131230977)).setShowAsAction(1);
        this.moreMenuItem.setEnabled(false);
        (this.searchMenuItem = menu.add(0, 2, 0, "Search").setIcon(2131231018)).setShowAsAction(1);
        this.searchMenuItem.setEnabled(false);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Id 3 is consumed without action, and any other unknown id goes to the base class. More
        // reloads with the current where clause, so the filter carries over.
        if (item.getItemId() == 0) {
            showTableList();
        } else if (item.getItemId() == 1) {
            TableInfo tableInfo = this.currentTableInfo;
            if (tableInfo == null) {
                DialogHelper.showMessageDialog(this.activity, "currentTableInfo is null", null);
                return true;
            }
            loadTable(tableInfo.useMainDatabase, tableInfo.name, this.whereClause, true);
        } else if (item.getItemId() == 2) {
            // Search needs currentTableInfo. Its dialog has a column spinner over the header's
            // typed titles and a keyword field filled with the last keyword.
            if (this.currentTableInfo == null) {
                DialogHelper.showMessageDialog(this.activity, "currentTableInfo is null", null);
            } else {
                LinearLayout layout = new LinearLayout(this.activity);
                layout.setOrientation(1);
                layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                Spinner spinner = new Spinner(this.activity);
                spinner.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                spinner.setOnItemSelectedListener(new TableSelectionListener(this));
                spinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_item, this.headerRow.values));
                // Spinner positions match the indexes of headerRow.values, so searchColumnIndex
                // also indexes headerRow.columnNames in the subtitle.
                spinner.setSelection(this.searchColumnIndex);
                EditText text = new EditText(this.activity);
                text.setInputType(131073);
                text.setHint("Input keyword");
                text.setMaxLines(5);
                text.setHintTextColor(-986896);
                text.setText(this.searchKeyword);
                text.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                layout.addView(spinner);
                layout.addView(text);
                // 10 dp of padding converted to pixels for the current screen.
                int padding = ScreenUtils.dpToPx(10.0F);
                layout.setPadding(padding, padding, padding, padding);
                AlertDialog dialog = DialogHelper.showViewDialog(this.activity, null, layout,
                        new FilterClickListener(this, text));
                dialog.setTitle("Searching");
                dialog.setCanceledOnTouchOutside(true);
                dialog.setOnDismissListener(new HideCursorOnDismissListener(text));
            }
        } else if (item.getItemId() != 3) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Identifies a listed table by database and name; isView tells views apart from tables.
     */
    public static final class TableInfo {
        public final boolean useMainDatabase;
        public final String name;
        public final boolean isView;

        public TableInfo(boolean useMainDatabase, String name, boolean isView) {
            this.useMainDatabase = useMainDatabase;
            this.name = name;
            this.isView = isView;
        }
    }
}
