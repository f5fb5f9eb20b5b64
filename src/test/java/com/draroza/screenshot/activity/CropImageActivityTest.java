/*
 * Runs CropImageActivity under Robolectric with native graphics on a 360x640dp xhdpi screen,
 * starting it the way the app does: an Intent whose "path" extra is the absolute path of an image
 * that imageFile writes. open builds and shows the activity, then hands waitFor the condition that
 * the crop view has a cropped image, so each test can use the view right away. Tests act through
 * the activity shadow's clickMenuItem and through the dialog latestDialog returns. They check the
 * shadow's result code and result intent, files written to disk, and values stored in
 * ScreenshotSettings. Those stored values outlive one opening within a test, which the ratio test
 * relies on.
 */
package com.draroza.screenshot.activity;

import static com.draroza.screenshot.activity.EditorTestSupport.imageFile;
import static com.draroza.screenshot.activity.EditorTestSupport.latestDialog;
import static com.draroza.screenshot.activity.EditorTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.canhub.cropper.CropImageView;
import com.draroza.screenshot.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.capture.StandInScreen;
import app.screenshot.util.ScreenshotSettings;

/** The crop screen's jobs, started as the app starts it: CropImageActivity with a "path" extra. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CropImageActivityTest {

    /** The share tests' FileProvider roots must not outlive them (nor earlier tests' roots reach them). */
    @Before
    @After
    public void forgetFileProviderRoots() {
        EditorTestSupport.forgetFileProviderRoots();
    }

    /**
     * setup() runs create, start and resume, and visible() attaches the window so the crop view is
     * laid out. The wait on getCroppedImage covers the image being loaded after setup returns, so
     * tests can read the crop as soon as this returns.
     */
    private static CropImageActivity open(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .putExtra("path", file.getAbsolutePath());
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().visible().get();
        CropImageView view = activity.findViewById(R.id.cropImageView);
        waitFor(() -> view.getCroppedImage() != null);
        return activity;
    }

    /**
     * Looks the view up on each call, so the same helper works on any activity that open has
     * returned.
     */
    private static CropImageView cropView(CropImageActivity activity) {
        return activity.findViewById(R.id.cropImageView);
    }

    @Test
    public void opensTheImageOfThePathExtra() throws Exception {
        // The default crop covers the 60x40 source, so its width can be at most 60. The check
        // accepts anything from 1 to 60 rather than exactly 60.
        CropImageActivity activity = open(imageFile("crop.png", 60, 40, Color.RED));
        Bitmap whole = cropView(activity).getCroppedImage();
        assertTrue(whole.getWidth() > 0 && whole.getWidth() <= 60);
        assertTrue(activity.imageLoaded);
    }

    @Test
    public void anUnreadableImageTellsSoAndTheButtonFinishes() throws Exception {
        // Three bytes that no image decoder accepts, written where the activity can read them.
        File broken = new File(RuntimeEnvironment.getApplication().getFilesDir(), "broken.png");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write(new byte[]{1, 2, 3});
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .putExtra("path", broken.getAbsolutePath());
        // Not made visible, and open's wait is skipped: there is never a cropped image, so the
        // wait is for the error dialog instead.
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted to the main looper before checking that the
        // activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRatioItemFixesTheRatioAndTheNextOpeningKeepsIt() throws Exception {
        File file = imageFile("ratio.png", 60, 40, Color.RED);
        CropImageActivity activity = open(file);
        // Choosing 1:1 fixes the aspect ratio and stores "1:1" in cropRatioValue. The second open
        // below reads that stored value.
        shadowOf(activity).clickMenuItem(R.id.bottom_bar_ratio_1_1);
        assertEquals(Integer.valueOf(1), cropView(activity).getAspectRatio().first);
        assertTrue(cropView(activity).isFixAspectRatio());
        assertEquals("1:1", ScreenshotSettings.cropRatioValue.getValue());

        // Same file, new activity: the ratio stays fixed only because the stored "1:1" is applied
        // on opening.
        CropImageActivity again = open(file);
        assertTrue(cropView(again).isFixAspectRatio());
        // The custom item releases the ratio, and the stored value becomes "free".
        shadowOf(again).clickMenuItem(R.id.bottom_bar_ratio_custom);
        assertEquals("free", ScreenshotSettings.cropRatioValue.getValue());
    }

    @Test
    public void rotateTurnsTheImageAQuarter() throws Exception {
        CropImageActivity activity = open(imageFile("rotate.png", 60, 40, Color.RED));
        shadowOf(activity).clickMenuItem(R.id.bottom_bar_rotate);
        // Runs posted main-looper work so the rotation has taken effect before getRotatedDegrees
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(90, cropView(activity).getRotatedDegrees());
    }

    @Test
    public void shareSendsTheCroppedPart() throws Exception {
        CropImageActivity activity = open(imageFile("share.png", 60, 40, Color.RED));
        shadowOf(activity).clickMenuItem(R.id.e6);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Exactly one file is written under cacheDir/share. FileProvider roots are cleared around
        // each test so other tests' roots play no part.
        assertEquals(1, new File(activity.getCacheDir(), "share").list().length);
    }

    @Test
    public void textRecognitionShowsTheTextOfTheCrop() throws Exception {
        // A 600x200 white page with 80px black text, baseline at y=130, big enough for the
        // recognizer to read "HELLO".
        Bitmap page = Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(80);
        new Canvas(page).drawText("HELLO 42", 30, 130, paint);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "text.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Script index 0 is set before opening, so the first recognition does not depend on a
        // value left over from an earlier test.
        ScreenshotSettings.textRecognizerScript.setValue(0);
        CropImageActivity activity = open(file);

        shadowOf(activity).clickMenuItem(R.id.e7);
        waitFor(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) latestDialog();
        // Searches the result dialog's view tree for the selectable text view that holds the
        // recognized text.
        TextView text = findTextView(dialog.getWindow().getDecorView());
        assertNotNull(text);
        assertTrue(text.getText().toString(), text.getText().toString().contains("HELLO"));

        // The script button's choice is what the next recognition uses.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AlertDialog scripts = (AlertDialog) latestDialog();
        // Picks list position 3 in the script dialog. The stored script must then be 3, so the
        // next recognition uses it.
        scripts.getListView().performItemClick(null, 3, 0);
        assertEquals(3, (int) ScreenshotSettings.textRecognizerScript.getValue());
    }

    /**
     * Depth-first search in child index order. It returns the first TextView whose text is
     * selectable, or null if the subtree has none.
     */
    private static TextView findTextView(android.view.View view) {
        if (view instanceof TextView && ((TextView) view).isTextSelectable()) return (TextView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void saveOverwritesTheImageWithTheCropAndReturnsItsPath() throws Exception {
        // With the confirm turned off, the save menu item writes straight away instead of opening
        // a dialog first.
        ScreenshotSettings.showConfirmWhenEditorSaving.setValue(false);
        // The crop view keeps a crop of at least 40x40 image pixels: a larger image leaves room to choose.
        File file = imageFile("save.png", 600, 400, Color.RED);
        CropImageActivity activity = open(file);
        // The top-left quarter of the 600x400 image, 300x200 pixels. The file decoded after saving
        // must have exactly these dimensions.
        cropView(activity).setCropRect(new Rect(0, 0, 300, 200));
        shadowOf(activity).clickMenuItem(R.id.e4);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The returned path is the file that was opened, so the crop replaced it in place.
        assertEquals(file.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("path"));
        Bitmap saved = BitmapFactory.decodeFile(file.getAbsolutePath());
        assertEquals(300, saved.getWidth());
        assertEquals(200, saved.getHeight());
    }

    @Test
    public void saveAsWritesTheCropUnderTheGivenName() throws Exception {
        // Under the public pictures folder the copy goes through the media store.
        StandInScreen.MediaStoreProvider mediaStore = StandInScreen.MediaStoreProvider.install();
        // No crop rect is set, so the whole 60x40 image is saved and the copy keeps that size.
        CropImageActivity activity = open(imageFile("saveas.png", 60, 40, Color.RED));
        shadowOf(activity).clickMenuItem(R.id.bottom_bar_save_as);
        AlertDialog dialog = (AlertDialog) latestDialog();
        ((EditText) dialog.findViewById(R.id.file_name_input)).setText("copy");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The "path" result is looked up in the MediaStoreProvider installed above, and the
        // decoded copy comes back.
        Bitmap saved = EditorTestSupport.savedCopy(mediaStore, shadowOf(activity).getResultIntent().getStringExtra("path"));
        assertEquals(60, saved.getWidth());
        assertEquals(40, saved.getHeight());
    }
}
