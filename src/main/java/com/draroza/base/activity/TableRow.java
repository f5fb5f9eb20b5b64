/*
 * Holds one database row for the table widget: its rowid as text, its cell values, and one
 * TextView per cell. getCellView builds each cell's view on first request and caches it, so later
 * calls reuse it and the edit dialog updates it in place. Style flags and the long-click listener
 * are read only when a view is built, so they must be set beforehand to take effect.
 */
package com.draroza.base.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.draroza.base.R;

import app.support.ScreenUtils;

import table.TableRowItem;

public final class TableRow implements TableRowItem{
	public final String rowId;
	public final String[] values;
	public final String[] columnNames;
	public final TextView[] views;
	public final String title;
	/**
	 * When set it must be a RowClickListener, because CellLongClickListener casts it; null leaves
	 * cells and header without long-click handlers.
	 */
	public RowActionListener longClickListener;
	public boolean highlighted;
	public boolean colored = false;

	public TableRow(long rowId, String title, String[] values, String[] columnNames) {
		this.rowId = String.valueOf(rowId);
		this.title = title;
		this.columnNames = columnNames;
		// The caller's array is kept, not copied, and edits write back into it.
		this.values = values;
		this.views = new TextView[values.length];
	}

	@Override
	public final int getCellCount() {
		return values.length;
	}

	@Override
	public final TextView getCellView(Context context, int cellIndex) {
		TextView view = views[cellIndex];
		if (view != null) {
			return view;
		}

		view = new TextView(context);
		String value = values[cellIndex];
		// Only the displayed text shows <null>; values keeps the null.
		view.setText(value == null ? "<null>" : value);
		view.setGravity(Gravity.CENTER);
		view.setPadding(5, 5, 5, 5);

		view.setMinWidth(ScreenUtils.dpToPxLegacy(90.0F));
		view.setEllipsize(TextUtils.TruncateAt.END);
		view.setMaxLines(5);

		// colored takes precedence over highlighted; a colored cell gets R.color.tb_border_color.
		if (colored) {
			view.setBackgroundColor(context.getResources().getColor(R.color.tb_border_color));
		} else {
			view.setBackgroundResource(highlighted ? R.drawable.cell_rounded_highlight_bg
				: R.drawable.cell_rounded_normal_bg);
		}
		view.setClickable(true);
		if (this.longClickListener != null) {
			view.setOnLongClickListener(new CellLongClickListener(this, cellIndex));
		}
		return views[cellIndex] = view;
	}

	@Override
	public final TextView getEmptyCellView(Context context) {
		TextView view = new TextView(context);
		view.setBackgroundColor(context.getResources().getColor(R.color.tb_border_color));
		view.setText(null);
		view.setGravity(Gravity.CENTER);
		view.setPadding(5, 5, 5, 5);
		view.setMinWidth(ScreenUtils.dpToPxLegacy(90.0F));
		return view;
	}

	@Override
	public final TextView getHeaderView(Context context) {
		TextView view = new TextView(context);
		view.setBackgroundColor(context.getResources().getColor(R.color.tb_border_color));
		view.setText(title);
		view.setGravity(Gravity.CENTER);
		view.setPadding(5, 5, 5, 5);
		view.setMinWidth(ScreenUtils.dpToPxLegacy(90.0F));

		if (this.longClickListener != null) {
			view.setOnLongClickListener(new TableLongClickListener(this));
		}
		return view;
	}

	public interface RowActionListener{
	}
}
