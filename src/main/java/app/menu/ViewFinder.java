package app.menu;

import android.view.View;

import j4.a_2;

public final class ViewFinder implements a_2 {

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
    public final Object invoke() {
        // Looks the view up on every call and returns null when neither the view nor a descendant
        // has this id.
        return view.findViewById(viewId);
    }
}
