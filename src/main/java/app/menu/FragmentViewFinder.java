/*
 * Looks up a view by id inside the fragment's root view each time it is invoked.
 */
package app.menu;

import android.view.View;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;

public final class FragmentViewFinder implements Function0<Object> {

    public final int viewId;

    public final Fragment fragment;

    public FragmentViewFinder(Fragment fragment, int viewId) {
        this.fragment = fragment;
        this.viewId = viewId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object invoke() {
        // requireView throws while the fragment has no view, and findViewById returns null when no
        // child has that id.
        View view = fragment.requireView();
        return view.findViewById(viewId);
    }
}
