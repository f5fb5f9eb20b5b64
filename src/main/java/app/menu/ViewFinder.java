/*
 * Finds a child view by id within one fixed parent view on each invocation.
 */
package app.menu;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ViewFinder implements Function0<View> {

    public final int viewId;

    public final View view;

    public ViewFinder(int viewId, View view) {
        this.view = view;
        this.viewId = viewId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final View invoke() {
        // The lookup runs on every call without caching and returns null when no view has that id.
        return view.findViewById(viewId);
    }
}
