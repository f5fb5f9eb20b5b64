package app.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.menu.BaseActivity;
import app.menu.BaseTestApplication;
import com.draroza.screenshot.R;
import settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseTestApplication.class)
public class ColorDialogTest {

    @Test
    public void paletteShowsSwatchesAndReportsTheTappedColour() {
        AppSettings.colorPickerExtraColors.setValue("{\"extraColors\":[-16711936]}");
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        List<String> picks = new ArrayList<>();
        AlertDialog dialog = DialogHelper.createColorDialog(activity, (color, positive) -> picks.add(Integer.toHexString(color) + " " + positive));
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = dialog.findViewById(R.id.gridView);
        assertEquals(DialogHelper.colors.size() + 1, grid.getAdapter().getCount());
        View swatch = grid.getAdapter().getView(11, null, grid).findViewById(R.id.swatch);
        assertEquals(0xFFFF0000, ((ColorDrawable) swatch.getBackground()).getColor());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.buttonColorPicker).getVisibility());

        grid.performItemClick(null, DialogHelper.colors.size(), 0);
        assertEquals("[ff00ff00 true]", picks.toString());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void pickedColoursAreKeptNewestFirstAtMostFive() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        ColorSelectedListener listener = new ColorSelectedListener(dialog, (color, positive) -> { });
        for (int color : new int[]{1, 2, 3, 4, 5, 6, 3}) {
            listener.onColorSelected(0, color);
        }
        assertEquals("[3, 6, 5, 4, 2]", AppSettings.readExtraColors().toString());
    }
}
