package table;

import android.content.Context;
import android.view.View;

/** One row of a table view: a title cell and value cells. */
public interface TableRowItem {

    int getCellCount();

    View getCellView(Context context, int cellIndex);

    View getEmptyCellView(Context context);

    View getHeaderView(Context context);
}
