/*
 * On click, inflates an edit layout in the helper's context, fills its title and text fields with
 * the values given at construction, and shows an alert dialog. Confirming passes the helper, the
 * URI and the holder to ImageSaveClickListener as kind 1; the negative button has no listener and
 * just closes the dialog.
 */
package app.viewer;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import app.listeners.ImageSaveClickListener;
import hashtag.HashtagEditorHolder;

/**
 * Opens a dialog to edit the title and text before saving.
 */
public final class ShowEditDialogClickListener implements View.OnClickListener {
    public final ClipboardHelper owner;
    public final Uri uri;
    public final String title;
    public final String text;

    public ShowEditDialogClickListener(ClipboardHelper owner, Uri uri, String title, String text) {
        this.owner = owner;
        this.uri = uri;
        this.title = title;
        this.text = text;
    }

    @Override
    public final void onClick(View view) {
        Context context = this.owner.context;
        // Inflated with no parent, so the view takes no layout params from a root; the dialog
        // hosts it through setView.
        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(2131492998, null);
        HashtagEditorHolder holder = new HashtagEditorHolder(v, false);
        ((TextView) holder.bitmapDelegate).setText(this.title);
        ((MultiAutoCompleteTextView) holder.drawableDelegate).setText(this.text);
        // The holder goes to the positive button's listener, so what the user edited in both
        // fields is available when it is pressed.
        new AlertDialog.Builder(context).setTitle(2131886483).setView(v).setNegativeButton(2131886190, null).setPositiveButton(2131886705, new ImageSaveClickListener(this.owner, 1, this.uri, holder)).create().show();
    }
}
