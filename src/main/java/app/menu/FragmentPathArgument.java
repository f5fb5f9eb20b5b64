/*
 * On each invocation, supplies the fragment's "path" argument string, falling back to a given
 * default.
 */
package app.menu;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;

public final class FragmentPathArgument implements Function0<Object> {

    public final Fragment fragment;

    public final String defaultPath;

    public final String key;

    public FragmentPathArgument(Fragment fragment, String defaultPath) {
        this.fragment = fragment;
        this.key = "path";
        this.defaultPath = defaultPath;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object invoke() {
        // requireArguments throws if the fragment has no arguments bundle, so invoke only after
        // arguments are set.
        Bundle arguments = fragment.requireArguments();
        String pathString = arguments.getString(key, defaultPath);

        // getString returns defaultPath for a missing or null entry, so pathString is null only
        // when defaultPath is null, and it then becomes an empty string.
        return pathString == null ? "" : pathString;
    }
}
