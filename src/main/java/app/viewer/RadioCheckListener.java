package app.viewer;

import android.widget.RadioGroup;

/**
 * Stores the radio group's choice in the combine options.
 */
public final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final ImageCollage.CombineOptionsPanel holder;

    public RadioCheckListener(ImageCollage.CombineOptionsPanel holder) {
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only that one radio id selects horizontal. Any other id, including -1 when the group is
        // cleared, means not horizontal.
        this.holder.option.isHorizontal = checkedId == 2131296639;
    }
}
