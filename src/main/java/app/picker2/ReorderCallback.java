/*
 * Passes the adapter to TouchCallback and keeps a reference to the owning panel; it overrides
 * nothing.
 */
package app.picker2;

import recycler.BaseListAdapter;
import recycler.TouchCallback;

public final class ReorderCallback extends TouchCallback {
    public final OrderedListPanel panel;

    public ReorderCallback(final OrderedListPanel panel, final BaseListAdapter adapter) {
        super(adapter);
        this.panel = panel;
    }
}
