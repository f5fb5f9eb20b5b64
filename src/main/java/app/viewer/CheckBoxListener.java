/*
 * Copies a check box's state into the grid flag of the combine options held by the panel given at
 * construction.
 */
package app.viewer;

import android.widget.CompoundButton;

/**
 * Stores the check box state in the combine options.
 */
public final class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {
    public final ImageCollage.CombineOptionsPanel holder;

    public CheckBoxListener(ImageCollage.CombineOptionsPanel holder) {
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        // Each change overwrites the flag; nothing is redrawn here, only the stored option
        // changes.
        this.holder.option.isGrid = isChecked;
    }
}
