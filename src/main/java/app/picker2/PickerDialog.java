/*
 * Dialog that hosts a non-editable OrderedListPanel, so its rows can be tapped but not dragged.
 */
package app.picker2;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import app.support.ScreenUtils;
import com.draroza.screenshot.R;
import app.util.AppUtils;

public final class PickerDialog extends Dialog {
    public final OrderedListPanel panel;

    public PickerDialog(final Context context) {
        super(context);

        // Window features must be requested before setContentView adds content, so this comes
        // first.
        this.getWindow().requestFeature(1);

        final View inflate = this.getLayoutInflater().inflate(R.layout.dialog_add_video_playback_speed, null);
        this.setContentView(inflate);
        // Width is 90% of the screen width: 1080 px gives 972, and the cast drops any fraction.
        this.getWindow().setLayout((int) (0.9f * ScreenUtils.getScreenWidth(AppUtils.getAppContext())), -2);
        this.panel = new OrderedListPanel(inflate, false);
    }
}
