package app.table.view;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.List;

import table.TableRowItem;

/**
 * A table that scrolls both ways: the header row on top, then one line per row. headerLayout
 * holds the title cell of each row and contentLayout its value cells, one child per row, in the
 * same order.
 */
public class TableAdapter extends ScrollView {

    public final TableRowItem header;
    public final LinearLayout headerLayout;
    public final LinearLayout contentLayout;

    public TableAdapter(Context context, TableRowItem header) {
        super(context);
        this.header = header;
        HorizontalScrollView horizontal = new HorizontalScrollView(context);
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.addView(line(context, header, header.getHeaderView(context)));

        LinearLayout body = new LinearLayout(context);
        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        body.addView(headerLayout);
        body.addView(contentLayout);
        grid.addView(body);
        horizontal.addView(grid);
        addView(horizontal);
    }

    /** Appends the rows after those shown. */
    public void addRows(List<? extends TableRowItem> rows) {
        Context context = getContext();
        int columns = header.getCellCount();
        for (TableRowItem row : rows) {
            headerLayout.addView(row.getHeaderView(context), new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, rowHeight()));
            LinearLayout cells = new LinearLayout(context);
            for (int i = 0; i < columns; i++) {
                View cell = i < row.getCellCount() ? row.getCellView(context, i) : row.getEmptyCellView(context);
                cells.addView(cell, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
            contentLayout.addView(cells, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, rowHeight()));
        }
    }

    private static LinearLayout line(Context context, TableRowItem header, View title) {
        LinearLayout line = new LinearLayout(context);
        line.addView(title);
        for (int i = 0; i < header.getCellCount(); i++) {
            line.addView(header.getCellView(context, i));
        }
        return line;
    }

    /** Rows keep one height, so the title column and the value cells stay in line. */
    private int rowHeight() {
        return (int) (56 * getResources().getDisplayMetrics().density);
    }
}
