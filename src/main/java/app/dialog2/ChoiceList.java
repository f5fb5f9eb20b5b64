/*
 * Holds an ordered list of choice items and shows them as a single-choice dialog. Each item is a
 * Triple of literal text, string resource id and integer value. ChoiceListBuilder collects the
 * triples, and build() hands over its own list without copying, so both share one list. Labels are
 * resolved lazily and cached by getLabels(), which every label lookup and the dialog go through.
 * Value lookups scan for the first item whose value matches.
 */
package app.dialog2;

import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

import kotlin.Triple;
import app.util.AppUtils;

public final class ChoiceList {

    public static interface ChoiceCallback {

        void onChoiceSelected(int index, int value, String label);
    }

    public static final class ChoiceListBuilder {

        /**
         * Each Triple is (text, resId, value); a null text means the label is read from resId.
         */
        public final ArrayList<Triple<String, Integer, Integer>> items = new ArrayList<>();

        public final ChoiceListBuilder addResItem(int resId, int value) {
            this.items.add(new Triple<String, Integer, Integer>(null, resId, value));
            return this;
        }

        public final ChoiceListBuilder addTextItem(int value, String text) {
            // Stores 0 as the resource id; getLabels uses the text whenever it is not null.
            this.items.add(new Triple<String, Integer, Integer>(text, 0, value));
            return this;
        }

        /**
         * Skipping an item shifts later indexes: adding A, then B with cond false, then C puts C
         * at index 1.
         */
        public final ChoiceListBuilder addItemIf(int resId, int value, boolean cond) {
            if (cond) {
                this.items.add(new Triple<String, Integer, Integer>(null, resId, value));
            }
            return this;
        }

        public final ChoiceList build() {
            return new ChoiceList(items);
        }
    }

    public final ArrayList<Triple<String, Integer, Integer>> items;
    /**
     * Filled on the first getLabels() call and then reused, so items added to the shared list
     * afterwards get no label.
     */
    public String[] labels;

    public ChoiceList(ArrayList<Triple<String, Integer, Integer>> items) {
        this.items = items;
    }

    /**
     * With duplicate values the first match wins. An absent value gives -1, which showChoiceDialog
     * passes on as the checked row.
     */
    public final int indexOfValue(int value) {
        for (int i = 0; i < this.items.size(); i++) {
            Triple t = this.items.get(i);
            if (((Integer) t.getThird()).intValue() == value) {
                return i;
            }
        }
        return -1;
    }

    public final String[] getLabels() {
        // Example: items ("Low", 0, 1) and (null, R, 2) give the labels "Low" and
        // context.getString(R).
        if (this.labels == null) {
            Context appContext = AppUtils.getAppContext();
            this.labels = new String[this.items.size()];
            for (int i = 0; i < this.items.size(); i++) {
                if (this.items.get(i).getFirst() != null) {
                    this.labels[i] = this.items.get(i).getFirst();
                } else {
                    this.labels[i] = appContext.getString(this.items.get(i).getSecond().intValue());
                }
            }
        }
        return this.labels;
    }

    /**
     * Uses the same first-match scan as indexOfValue. An unknown value yields "" instead of
     * throwing, and a found one is read from the cached labels.
     */
    public final String getLabelForValue(int value) {
        int idx = -1;

        for (int i = 0; i < this.items.size(); i++) {
            Triple t = this.items.get(i);
            if (((Integer) t.getThird()).intValue() == value) {
                idx = i;
                break;
            }
        }

        String result;
        if (idx >= 0) {
            result = this.getLabels()[idx];
        } else {
            result = "";
        }

        return result;
    }

    /**
     * An index outside 0 to size-1 throws from ArrayList.get.
     */
    public final int getValueAt(int index) {
        return this.items.get(index).getThird();
    }

    /**
     * This and the next five methods are aliases that delegate unchanged to the methods above.
     */
    public final int indexOf(int value) {
        return indexOfValue(value);
    }

    public final String[] labels() {
        return getLabels();
    }

    public final String getLabel(int value) {
        return getLabelForValue(value);
    }

    public final int getValue(int index) {
        return getValueAt(index);
    }

    public final int valueAt(int index) {
        return getValueAt(index);
    }

    public final void showDialog(Context context, int titleResId, int selectedValue, ChoiceList.ChoiceCallback callback) {
        showChoiceDialog(context, titleResId, selectedValue, callback);
    }

    public final void showChoiceDialog(Context context, int titleResId, int selectedValue, ChoiceList.ChoiceCallback callback) {

        String title = context.getString(titleResId);
        String[] list = getLabels();
        // If selectedValue is not in the list, this is -1 and the dialog opens with no row
        // checked.
        int checkedItem = indexOfValue(selectedValue);
        DialogInterface.OnClickListener listener = new ChoiceClickListener(this, callback);
        DialogHelper.showSingleChoiceDialog(context, title, list, checkedItem, listener);
    }
}
