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
        // Only that one radio id selects vertical. Any other id, including -1 when the group is
        // cleared, means not vertical.
        this.holder.option.vertical = checkedId == 2131296639;
    }
}
