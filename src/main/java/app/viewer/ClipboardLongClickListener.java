/*
 * Long-click handler that opens the clipboard view through ClipboardHelper, using the context of
 * the helper it was built with.
 */
package app.viewer;

import android.view.View;

/**
 * Long click opens the clipboard helper's view.
 */
public final class ClipboardLongClickListener implements View.OnLongClickListener {
    public final ClipboardHelper owner;

    public ClipboardLongClickListener(ClipboardHelper owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View view) {
        ClipboardHelper.showClipboard(this.owner.context);
        // Returning true consumes the long press, so no click is reported after it.
        return true;
    }
}
