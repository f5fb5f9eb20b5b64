/*
 * Tests StitchActivity, which takes a list of image paths in a "uriList" extra and shows each
 * image as a cropping row. The helpers write test PNGs, install a fresh media store provider in
 * the static field, start the activity and idle the looper, read saved files and fetch a row's
 * CropOverlayView2. The tests cover saving, adding picked images, opening from MainActivity,
 * cutting a row, deleting rows, the preview, sharing, PDF export and the background colour. The
 * screen is fixed at 360x640dp xhdpi, and native graphics mode is used so that bitmaps hold real
 * pixels that can be checked.
 */
package com.draroza.screenshot.activity;

import static com.draroza.screenshot.activity.EditorTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import app.capture.StandInScreen;
import app.dialog2.DialogHelper;
import app.screenshot.util.ScreenshotSettings;
import com.draroza.screenshot.R;
import com.draroza.screenshot.service.CaptureService;

/** The stitch screen opened with the images the picker handed over, as MainActivity opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StitchActivityTest {

    /**
     * Returns the written file's absolute path, which is the form start() passes in the "uriList"
     * extra.
     */
    static String png(String name, int width, int height, int color) throws IOException {
        return EditorTestSupport.imageFile(name, width, height, color).getAbsolutePath();
    }

    /** The device's media store, which files what the screen saves. */
    static StandInScreen.MediaStoreProvider mediaStore;

    /**
     * Installs a new media store each time, so row ids start again and earlier tests' rows do not
     * count.
     */
    static StitchActivity start(String... paths) {
        mediaStore = StandInScreen.MediaStoreProvider.install();
        EditorTestSupport.forgetFileProviderRoots();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StitchActivity.class)
                .putStringArrayListExtra("uriList", new ArrayList<>(Arrays.asList(paths)));
        StitchActivity activity = Robolectric.buildActivity(StitchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * ISO-8859-1 maps every byte to exactly one char, so a binary PDF becomes a String that can be
     * searched for its ASCII markers without any decoding errors.
     */
    static String read(File file) {
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /**
     * Each adapter row's item view is a CropOverlayView2; the row must already be laid out for its
     * view holder to be found.
     */
    static CropOverlayView2 row(StitchActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        return (CropOverlayView2) list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void twoImagesAreStitchedTopToBottomAndSaved() throws Exception {
        // Settings are shared state, so the background colour and image type are fixed here before
        // the screen reads them.
        ScreenshotSettings.stitchBgColor.setValue(Color.GREEN);
        ScreenshotSettings.stitchImageType.setValue(0);
        // With images of 40x30 and 20x50 stacked, the result is as wide as the widest (40) and as
        // tall as the sum (30 + 50 = 80).
        StitchActivity activity = start(png("a.png", 40, 30, Color.RED), png("b.png", 20, 50, Color.BLUE));

        shadowOf(activity).clickMenuItem(R.id.menu_save);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Saving finishes the activity only after the image is written, so the result is read once
        // isFinishing holds.
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri path = Uri.parse(shadowOf(activity).getResultIntent().getStringExtra("path"));
        Bitmap saved;
        try (java.io.InputStream in = activity.getContentResolver().openInputStream(path)) {
            saved = BitmapFactory.decodeStream(in);
        }
        assertEquals(40, saved.getWidth());
        assertEquals(80, saved.getHeight());
        // (20, 15) lies inside the red image, which fills rows 0 to 29; (10, 55) lies in the blue
        // one, which fills rows 30 to 79 and columns 0 to 19.
        assertEquals(Color.RED, saved.getPixel(20, 15));
        assertEquals(Color.BLUE, saved.getPixel(10, 55));
        // The narrower image leaves the background colour on its right.
        assertEquals(Color.GREEN, saved.getPixel(30, 55));
    }

    @Test
    public void pickedImagesJoinTheStitch() throws Exception {
        String first = png("a.png", 40, 30, Color.RED);
        StitchActivity activity = start(first);

        Uri blue = EditorTestSupport.mediaImage("b.png", Color.BLUE);
        Uri green = EditorTestSupport.mediaImage("c.png", Color.GREEN);
        // Two media images are picked through the add menu; the test compares them as a set
        // because the order in which they are added is not fixed.
        EditorTestSupport.pick(activity, R.id.menu_add, 2);

        assertEquals(3, activity.adapter.getItemCount());
        assertEquals(first, activity.adapter.items.get(0).getUriPath());
        assertEquals(new HashSet<>(Arrays.asList(blue.toString(), green.toString())), new HashSet<>(Arrays.asList(
                activity.adapter.items.get(1).getUriPath(), activity.adapter.items.get(2).getUriPath())));
    }

    @Test
    public void imagesPickedFromTheMainScreenOpenAsRows() throws Exception {
        mediaStore = StandInScreen.MediaStoreProvider.install();
        EditorTestSupport.mediaImage("a.png", Color.RED);
        EditorTestSupport.mediaImage("b.png", Color.BLUE);
        // As on a device, the capture service isn't running: binding to it connects nothing.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), CaptureService.class));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The pick from MainActivity starts StitchActivity for a result; that same intent is used
        // to build the stitch screen, so it reads the picked rows.
        EditorTestSupport.pick(main, R.id.menu_stitch_images, 2);

        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        StitchActivity activity = Robolectric.buildActivity(StitchActivity.class, intent).setup().get();
        assertEquals(2, activity.adapter.getItemCount());

        // Saved, the stitch goes back to the main screen, which says so.
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        // Passes the stitch result back to MainActivity under the intent that started it, which
        // makes MainActivity show its completion dialog.
        shadowOf(main).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertEquals(main.getString(R.string.image_stitch_completed_title) + "\n" + main.getString(R.string.image_stitch_completed_text),
                EditorTestSupport.shownText(EditorTestSupport.latestDialog()));
    }

    @Test
    public void cutKeepsTheSelectedBandAndLeavingAsksFirst() throws Exception {
        StitchActivity activity = start(png("a.png", 100, 400, Color.RED), png("b.png", 100, 400, Color.BLUE));
        CropOverlayView2 first = row(activity, 0);
        // The premium flag is false on a fresh screen; after a cut it is true.
        assertFalse(activity.getPremium());

        // Opens the crop guides; the idle lets the row lay out, so imageView has a height before
        // it is used below.
        first.guideButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The top handle dragged to a quarter of the row: the band below it is kept.
        first.cropTop = first.imageView.getHeight() / 4;
        first.cutButton.performClick();

        assertEquals(300, activity.adapter.items.get(0).getBitmap().getHeight());
        assertTrue(activity.adapter.items.get(0).modified);
        assertTrue(activity.getPremium());
        // A modified stitch does not close on back; a confirmation dialog shows instead.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deleteLastThenDeleteAll() throws Exception {
        StitchActivity activity = start(png("a.png", 40, 30, Color.RED), png("b.png", 40, 30, Color.BLUE), png("c.png", 40, 30, Color.BLACK));

        shadowOf(activity).clickMenuItem(R.id.menu_delete_last);
        assertEquals(2, activity.adapter.getItemCount());

        shadowOf(activity).clickMenuItem(R.id.menu_delete_all);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.adapter.getItemCount());

        // With nothing left, the save menu only says so.
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // An empty stitch saves nothing; the save menu only shows a toast.
        assertEquals(activity.getString(R.string.mdi_msg_text_or_image_required), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewShowsTheWholeStitchAndBackClosesItFirst() throws Exception {
        StitchActivity activity = start(png("a.png", 40, 30, Color.RED), png("b.png", 20, 50, Color.BLUE));

        shadowOf(activity).clickMenuItem(R.id.menu_preview);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("preview"));
        assertEquals(activity.getString(R.string.mdi_action_preview), activity.getSupportActionBar().getTitle());

        // Back with the preview open removes the preview fragment and leaves the activity running.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("preview"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shareWritesTheStitchAndOffersIt() throws Exception {
        StitchActivity activity = start(png("a.png", 40, 30, Color.RED), png("b.png", 20, 50, Color.BLUE));

        shadowOf(activity).clickMenuItem(R.id.menu_share);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared file is written under the cache's "share" folder; its height of 80 shows the
        // whole stitch was written and not a single image.
        File[] shared = new File(activity.getCacheDir(), "share").listFiles();
        assertEquals(1, shared.length);
        assertEquals(80, BitmapFactory.decodeFile(shared[0].getPath()).getHeight());
    }

    @Test
    public void pdfExportWritesTheStitchAsOnePage() throws Exception {
        StitchActivity activity = start(png("a.png", 40, 30, Color.RED), png("b.png", 20, 50, Color.BLUE));

        shadowOf(activity).clickMenuItem(R.id.menu_pdf);
        androidx.appcompat.app.AlertDialog quality = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        quality.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The entry stops pending once the whole PDF is written.
        waitFor(() -> mediaStore.rows.size() == 1 && mediaStore.written(1));

        assertEquals("Documents/ScreenshotTouch/", mediaStore.rows.get(1L).getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        String pdf = read(mediaStore.fileOf(1));
        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf.contains("/Count 1 "));
        // One page whose MediaBox is 40x80, the same size as the stitched image.
        assertTrue(pdf.contains("/MediaBox [0 0 40 80]"));
        // The result dialog names the task and where the PDF went.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        String shown = EditorTestSupport.shownText(ShadowDialog.getLatestDialog());
        // The dialog text must begin with the task-complete string and a path, and its path must
        // end with the folder and the row's display name.
        assertTrue(shown, shown.startsWith(activity.getString(R.string.task_complete) + "\n/")
                && shown.contains("/Documents/ScreenshotTouch/" + mediaStore.rows.get(1L).getAsString(MediaStore.MediaColumns.DISPLAY_NAME) + "\n"));
    }

    @Test
    public void backgroundColourIsPickedFromThePalette() throws Exception {
        StitchActivity activity = start(png("a.png", 40, 30, Color.RED));

        shadowOf(activity).clickMenuItem(R.id.menu_set_stitch_bgcolor);
        androidx.appcompat.app.AlertDialog palette = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        GridView grid = palette.findViewById(R.id.gridView);
        // Clicking grid position 11 stores the colour at index 11 of DialogHelper.colors.
        grid.performItemClick(null, 11, 0);

        assertEquals((int) DialogHelper.colors.get(11), (int) ScreenshotSettings.stitchBgColor.getValue());
    }
}
