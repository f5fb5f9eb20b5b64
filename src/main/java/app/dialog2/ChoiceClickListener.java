/*
 * ChoiceList.showChoiceDialog uses this as the item listener. A tap at index which is reported
 * with that row's stored value and label, and then the dialog is dismissed.
 */
package app.dialog2;

import android.content.DialogInterface;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {

    public final ChoiceList list;
    public final ChoiceList.ChoiceCallback callback;

    public ChoiceClickListener(ChoiceList list, ChoiceList.ChoiceCallback callback) {
        this.list = list;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int value = list.getValueAt(which);
        String label = list.getLabels()[which];
        callback.onChoiceSelected(which, value, label);
        dialog.dismiss();
    }
}
