/*
 * Shows the directory names from ScreenshotSettings in a RecyclerView list and writes their order
 * back as JSON. The constructor fills a PickerAdapter whose factory makes an ItemViewHolder for
 * each row. Each holder's bind reads the panel's state (currentValue, locked, editable and the
 * listener fields) and the stored directory name to style its row. Row taps go through the panel's
 * nullable OnItemActionListener fields. When the panel is editable, an ItemTouchHelper built on
 * ReorderCallback lets rows be dragged by their handle, and save() turns the adapter's current
 * order into the stored directory list.
 */
package app.picker2;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.screenshot.util.ScreenshotSettings;
import com.draroza.screenshot.R;
import app.support.ViewHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import log.Logger;
import recycler.BaseHolder;
import recycler.HolderFactory;
import recycler.ListItem;
import recycler.PickerAdapter;
import settings.IntSetting;

public final class OrderedListPanel {
    public final PickerAdapter adapter;
    /**
     * Null when the panel is not editable; bind attaches drag touch listeners only when this is
     * set.
     */
    public ItemTouchHelper dragHelper;
    public final boolean editable;
    /**
     * Each of these listeners may stay null; every click handler checks first and passes the
     * item's adapter position and text.
     */
    public OnItemActionListener onItemClick;
    public OnItemActionListener onItemLongClick;
    public OnItemActionListener onMoveClick;
    public OnItemActionListener onMoveLongClick;
    public OnItemActionListener onRemoveClick;
    /**
     * When true, bind hides the check icon on every row.
     */
    public boolean locked;
    /**
     * Compared case-insensitively in bind to give the matching row bold, blue text; a row with
     * null text matches only when this is also null.
     */
    public String currentValue;
    public final View root;
    public final RecyclerView list;

    public OrderedListPanel(final View root, final boolean editable) {
        super();

        // Every view type gets an ItemViewHolder, so all rows share one holder class.
        final HolderFactory holderFactory = new HolderFactory() {
            @Override
            public final BaseHolder<?> create(int viewType, View view) {
                return new ItemViewHolder(view);
            }
        };
        this.editable = editable;
        this.root = root;
        this.list = (RecyclerView) root.findViewById(R.id.ordered_list_view);
        this.adapter = new PickerAdapter(holderFactory);

        // Rows start in the order getDirectoryList returns, one Item per name.
        for (final String s : ScreenshotSettings.getDirectoryList()) {
            PickerAdapter adapter = this.adapter;
            adapter.add(new Item(s));
        }

        this.list.setLayoutManager(new LinearLayoutManager(root.getContext()));
        this.list.setAdapter(this.adapter);
        // Only editable panels get a drag helper; otherwise dragHelper stays null and no handle
        // listener is installed.
        if (editable) {
            final ReorderCallback reorderCallback = new ReorderCallback(this, this.adapter);
            dragHelper = new ItemTouchHelper(reorderCallback);
            dragHelper.attachToRecyclerView(this.list);
        }
    }

    /**
     * Linear, case-insensitive search that returns the first matching index, or -1 when none
     * match; with rows "Docs","Pics", indexOf("pics") is 1. name must be non-null because
     * equalsIgnoreCase is called on it.
     */
    public final int indexOf(final String name) {
        final ArrayList items = adapter.items;
        int i = 0;
        while (true) {
            if (i >= items.size()) {
                return -1;
            }
            if (name.equalsIgnoreCase(((Item) items.get(i)).text)) {
                break;
            }
            i++;
        }
        return i;
    }

    /**
     * Rebuilds the stored directory list from the adapter's current row order, dropping null or
     * empty names and making sure the current directory name appears. A JSONException is logged
     * and leaves the setting unchanged, since setValue runs last.
     */
    public final void save() {
        final ArrayList<String> list = new ArrayList<>();
        for (final ListItem listItem : adapter.items) {
            final Item item = (Item) listItem;
            list.add(item.text);
        }
        final IntSetting intSetting = ScreenshotSettings.iconSizeType;
        try {
            final JSONObject jsonObject = new JSONObject();
            final JSONArray jsonArray = new JSONArray();
            final String currentName = ScreenshotSettings.directoryName.getValue();

            boolean found = false;
            // found becomes true at the first case-insensitive match with currentName; later names
            // are still added but skip the check.
            for (int i = 0; i < list.size(); ++i) {
                final String name = list.get(i);
                if (name != null && !name.isEmpty()) {
                    jsonArray.put(name);
                    if (found || !currentName.equalsIgnoreCase(name)) {
                        continue;
                    }
                    found = true;
                }
            }
            // When no stored name matches, currentName is inserted at index 0. With an empty array
            // it becomes the only entry.
            if (!found) {
                // Shifts each entry one slot right, starting from the end, so the array grows by
                // one: ["A","b"] becomes ["A","A","b"], and put(0,"C") then gives ["C","A","b"].
                for (int i = jsonArray.length(); i > 0; i--) jsonArray.put(i, jsonArray.get(i - 1));
                jsonArray.put(0, currentName);
            }
            // The array is wrapped in an object under directoryListKey, and that object's JSON
            // text is what gets stored.
            jsonObject.put(ScreenshotSettings.directoryListKey, jsonArray);
            final String string = jsonObject.toString();
            ScreenshotSettings.directoryList.setValue(string);
        } catch (final JSONException ex) {
            Logger.logError(ex);
        }
    }

    public interface OnItemActionListener {
        void onItemAction(final int position, final String text);
    }

    /**
     * Inner (non-static), so each holder reads the fields of the panel that created it and reaches
     * that panel through getOuter().
     */
    public final class ItemViewHolder extends BaseHolder {

        public Item item;
        public final TextView label;
        public final View checkIcon;
        public final View removeButton;
        public final View dragHandle;
        public final TextView moveButton;

        public ItemViewHolder(final View view) {
            super(view);

            checkIcon = view.findViewById(R.id.ordered_list_check);
            label = (TextView) view.findViewById(R.id.ordered_list_label);
            removeButton = view.findViewById(R.id.ordered_list_icon_remove);
            dragHandle = view.findViewById(R.id.ordered_list_reorder_handle);
            moveButton = (TextView) view.findViewById(R.id.ordered_list_icon_move_to);
            // A tap on the row reports through onItemClick; the position is looked up when the
            // click happens, so a row that has been moved reports its current index.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    final OrderedListPanel owner = ItemViewHolder.this.getOuter();
                    if (owner.onItemClick != null) {
                        owner.onItemClick.onItemAction(owner.adapter.positionOf(ItemViewHolder.this.item), ItemViewHolder.this.item.text);
                    }
                }
            });
            // A long press on the whole row reports through onMoveLongClick, with haptic feedback
            // only when that listener exists; returning false leaves the long click unconsumed.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(final View view) {
                    final OrderedListPanel owner = ItemViewHolder.this.getOuter();
                    if (owner.onMoveLongClick != null) {
                        owner.onMoveLongClick.onItemAction(owner.adapter.positionOf(ItemViewHolder.this.item), ItemViewHolder.this.item.text);
                        view.performHapticFeedback(0);
                    }
                    return false;
                }
            });
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    // With one row left the click is ignored, so the remove listener is never
                    // asked to drop the last entry.
                    if (ItemViewHolder.this.getOuter().adapter.getItemCount() == 1) {
                        return;
                    }
                    final OrderedListPanel owner = ItemViewHolder.this.getOuter();
                    if (owner.onRemoveClick != null) {
                        owner.onRemoveClick.onItemAction(owner.adapter.positionOf(ItemViewHolder.this.item), ItemViewHolder.this.item.text);
                    }
                }
            });
            moveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    final OrderedListPanel owner = ItemViewHolder.this.getOuter();
                    if (owner.onMoveClick != null) {
                        owner.onMoveClick.onItemAction(owner.adapter.positionOf(ItemViewHolder.this.item), ItemViewHolder.this.item.text);
                    }
                }
            });
            // A long press on the move button goes to ItemLongClickListener, which reports through
            // onItemLongClick instead.
            moveButton.setOnLongClickListener(new ItemLongClickListener(this));
        }

        @Override
        public final void bind(final ListItem listItem) {
            // item is set first because every click handler reads it later, when it fires.
            item = (Item) listItem;
            label.setText(item.text);
            // Case-insensitive, so text "pics" with currentValue "Pics" is shown bold and blue.
            final boolean isCurrent = item.text == null ? currentValue == null : item.text.equalsIgnoreCase(currentValue);
            label.setTypeface(null, isCurrent ? Typeface.BOLD : Typeface.NORMAL);
            label.setTextColor(getOuter().root.getContext().getResources().getColor(isCurrent ? R.color.common_blue_btn_text_color : R.color.common_captions_text_color));
            ViewHelper.setVisible(checkIcon, !locked);
            ViewHelper.setVisible(moveButton, onMoveClick != null);
            ViewHelper.setVisible(removeButton, editable);
            // The drag handle and remove button show only in editable panels with more than one
            // row, so a single row cannot be dragged or removed.
            ViewHelper.setVisible(dragHandle, editable && adapter.items.size() > 1);
            ViewHelper.setVisible(removeButton, editable && adapter.items.size() > 1);

            // Uses case-sensitive equals, unlike isCurrent, so a row "pics" against a stored
            // "Pics" stays unchecked and gets the add label.
            final boolean equals = ScreenshotSettings.directoryName.getValue().equals(item.text);
            checkIcon.setSelected(equals);
            moveButton.setText(equals ? R.string.share_with_current_directory : R.string.ai_workflow_add);
            // A new listener is set on each bind, so the handle always drags the holder that is
            // showing it now.
            if (dragHelper != null) {
                dragHandle.setOnTouchListener(new DragTouchListener(this));
            }
        }

        final OrderedListPanel getOuter() {
            return OrderedListPanel.this;
        }
    }

    /**
     * Immutable row holding one directory name; every Item uses the same row layout.
     */
    public static final class Item implements ListItem {
        public final String text;
        @Override
        public final int getLayoutId() {
            return R.layout.item_ordered_list_view;
        }

        public Item(final String text) {
            this.text = text;
        }
    }
}
