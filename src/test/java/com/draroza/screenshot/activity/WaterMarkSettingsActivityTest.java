/*
 * Tests the watermark settings screen, where each row opens a list dialog and shows the chosen
 * value. Choosing by position maps to stored constants: position 1 is Top center, CENTER_TOP; text
 * size 3 is Extra large, 50. The settings JSON is read only after the controller pauses. A second
 * test draws the watermark with the screen's chosen settings onto a white bitmap and checks which
 * band of rows changed.
 */
package com.draroza.screenshot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.screenshot.util.ScreenshotSettings;
import app.screenshot.util.ScreenshotUtils;
import app.screenshot.util.TextWatermark;
import com.draroza.base.view.CommonSettingsView;
import com.draroza.screenshot.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)

public class WaterMarkSettingsActivityTest {

    /**
     * Clicks a settings row to open its dialog, then clicks the given list position, calling the
     * list's item-click handler directly with no row view.
     */
    private static void choose(int row, WaterMarkSettingsActivity activity, int position) {
        activity.findViewById(row).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(null, position, 0);
    }

    /** Each row changes its setting and shows the new value; the switch is stored at once. */
    @Test
    public void rowsChangeTheSettingsAndShowTheirValues() throws Exception {
        ActivityController<WaterMarkSettingsActivity> controller =
                Robolectric.buildActivity(WaterMarkSettingsActivity.class).setup();
        WaterMarkSettingsActivity activity = controller.get();

        // The switch is stored as soon as it is clicked and its checkbox follows; the other
        // choices are only checked after the pause.
        activity.findViewById(R.id.enable_watermark).performClick();
        assertTrue(ScreenshotSettings.enableWaterMark.getValue());
        assertTrue(activity.<CommonSettingsView>findViewById(R.id.enable_watermark).checkBoxView.isChecked());

        choose(R.id.position, activity, 1);
        choose(R.id.text_size, activity, 3);
        assertEquals("Top center", activity.<CommonSettingsView>findViewById(R.id.position).getValueText());
        assertEquals("Extra large", activity.<CommonSettingsView>findViewById(R.id.text_size).getValueText());

        // Pausing the activity is what writes the settings to
        // ScreenshotSettings.waterMarkSettings, so the JSON is read only after this call.
        controller.pause();
        JSONObject stored = new JSONObject(ScreenshotSettings.waterMarkSettings.getValue());
        assertEquals(TextWatermark.CENTER_TOP, stored.getInt("position"));
        assertEquals(50, stored.getInt("textSize"));
    }

    /** The position chosen on the screen is where ScreenshotUtils draws the watermark. */
    @Test
    public void chosenPositionIsWhereTheWatermarkIsDrawn() {
        WaterMarkSettingsActivity activity =
                Robolectric.buildActivity(WaterMarkSettingsActivity.class).setup().get();
        // Position 6 in the list must be RIGHT_BOTTOM.
        choose(R.id.position, activity, 6);
        assertEquals(TextWatermark.RIGHT_BOTTOM, activity.settings.position);

        Bitmap blank = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        Bitmap drawn = ScreenshotUtils.drawTextWatermark(RuntimeEnvironment.getApplication(), blank, activity.settings);
        // On a 400x400 white bitmap, a bottom-right watermark must touch rows 300 to 399 and leave
        // rows 0 to 99 white.
        assertTrue(changed(drawn, 300, 400));
        assertFalse(changed(drawn, 0, 100));
    }

    /**
     * Scans rows top up to (but not including) bottom across the full width and returns true at
     * the first pixel that is not pure white.
     */
    private static boolean changed(Bitmap bitmap, int top, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) != Color.WHITE) return true;
            }
        }
        return false;
    }
}
