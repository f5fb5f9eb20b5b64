/*
 * Exercises the background-colour palette that the stitch screen opens from its menu. `palette()`
 * clicks the menu item and idles the main looper, so the dialog is showing when it is returned.
 * The test seeds five extra colours, picks one from the grid, then confirms the custom picker. It
 * checks that the stitch background setting follows each choice and that the extra-colour list
 * keeps only the newest five.
 */
package app.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.screenshot.util.ScreenshotSettings;
import app.util.AppUtils;
import com.draroza.screenshot.R;
import com.draroza.screenshot.activity.StitchActivity;
import settings.AppSettings;

/** The colour dialog as the stitch screen opens it for its background colour. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorDialogTest {

    @Before
    public void settingsOfThisTestsApplication() {
        // AppUtils keeps the first Application it sees; each test has its own.
        AppUtils.appContext = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns Robolectric's latest dialog, which is the palette only because the looper idle lets
     * the click's work show it first.
     */
    static AlertDialog palette(StitchActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.menu_set_stitch_bgcolor);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void savedAndCustomColoursColourTheBackgroundAndTheNewestFiveAreKept() throws Exception {
        // Five extra colours are seeded, with GREEN first, so the grid's first extra cell holds
        // GREEN.
        AppSettings.colorPickerExtraColors.setValue("{\"extraColors\":[" + Color.GREEN + ",1,2,3,4]}");
        // `StitchActivity` needs at least one image path in "uriList" to set up; a blank 40×30 PNG
        // is enough.
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StitchActivity.class)
                .putStringArrayListExtra("uriList", new ArrayList<>(List.of(png.getPath())));
        StitchActivity activity = Robolectric.buildActivity(StitchActivity.class, intent).setup().get();

        GridView grid = palette(activity).findViewById(R.id.gridView);
        // The grid shows the built-in colours followed by the five extras.
        assertEquals(DialogHelper.colors.size() + 5, grid.getAdapter().getCount());
        // Position `colors.size()` is the first cell after the built-in colours, which is GREEN.
        grid.performItemClick(null, DialogHelper.colors.size(), 0);
        assertEquals(Color.GREEN, (int) ScreenshotSettings.stitchBgColor.getValue());

        AlertDialog palette = palette(activity);
        palette.findViewById(R.id.buttonColorPicker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is found by its fragment tag; its positive button applies the colour it
        // opened with, which the test expects to be black.
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("color_picker_dialog");
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.BLACK, (int) ScreenshotSettings.stitchBgColor.getValue());
        assertFalse(palette.isShowing());
        // BLACK goes to the front and the oldest extra, 4, is dropped, leaving five entries.
        assertEquals("[" + Color.BLACK + ", " + Color.GREEN + ", 1, 2, 3]", AppSettings.readExtraColors().toString());
    }
}
