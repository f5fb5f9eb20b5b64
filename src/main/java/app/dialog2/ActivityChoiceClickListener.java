/*
 * Turns a tap on a row of a single-choice dialog into a ChoiceList callback, with a
 * PhotoViewerMenuListener as the receiver.
 */
package app.dialog2;

import android.content.DialogInterface;

import com.draroza.screenshot.activity.PhotoViewerMenuListener;

public final class ActivityChoiceClickListener implements DialogInterface.OnClickListener {

    public final ChoiceList list;
    public final ChoiceList.ChoiceCallback callback;

    public ActivityChoiceClickListener(ChoiceList list, PhotoViewerMenuListener callback) {
        this.list = list;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The tapped index looks up the value and the label at the same position, and the dialog
        // closes only after the callback returns.
        int value = list.getValueAt(which);
        String label = list.getLabels()[which];
        callback.onChoiceSelected(which, value, label);
        dialog.dismiss();
    }
}
