/*
 * Runs DrawingActivity under Robolectric with native graphics on a 360x640dp xhdpi screen, opened
 * through Launcher.INSTANCE.createIntent with an image path. open stores the ActivityController in
 * a field so tests can drive pause, stop and destroy later, then hands waitFor the condition that
 * the canvas holds the original bitmap. Tests work the activity through its tool buttons, palette
 * swatches, menu items, choice dialogs and side panels. Panels are fragments found by tag after
 * the main looper idles, and the pages of a panel sit in a ViewPager2. Results are read back from
 * drawingSettings, the CanvasView's history index and pixels, the result intent, files on disk and
 * values stored in ScreenshotSettings.
 */
package com.draroza.screenshot.activity;

import static com.draroza.screenshot.activity.EditorTestSupport.drag;
import static com.draroza.screenshot.activity.EditorTestSupport.imageFile;
import static com.draroza.screenshot.activity.EditorTestSupport.isRed;
import static com.draroza.screenshot.activity.EditorTestSupport.latestDialog;
import static com.draroza.screenshot.activity.EditorTestSupport.tap;
import static com.draroza.screenshot.activity.EditorTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.canhub.cropper.CropImageView;
import com.draroza.editor.CanvasView;
import com.draroza.editor.ui.CropFragment;
import com.draroza.editor.ui.TextStyleFragment;
import com.draroza.screenshot.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.dialog2.DialogHelper;
import app.capture.StandInScreen;
import app.screenshot.util.ScreenshotSettings;

/** The editor screen's jobs, started as the app starts it: DrawingActivity with a "path" extra. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawingActivityTest {

    /** The share tests' FileProvider roots must not outlive them (nor earlier tests' roots reach them). */
    @Before
    @After
    public void forgetFileProviderRoots() {
        EditorTestSupport.forgetFileProviderRoots();
    }

    /**
     * Holds the controller of the activity most recently built by open, so a test that opens twice
     * keeps only the second. Tests drive it through pause, stop and destroy to reach the code that
     * stores settings.
     */
    private ActivityController<DrawingActivity> controller;

    /**
     * The wait on getOriginalBitmap covers the image being loaded after setup; callers read the
     * canvas bitmap right away.
     */
    private DrawingActivity open(File file) {
        Intent intent = DrawingActivity.Launcher.INSTANCE.createIntent(
                RuntimeEnvironment.getApplication(), file.getAbsolutePath());
        controller = Robolectric.buildActivity(DrawingActivity.class, intent).setup().visible();
        DrawingActivity activity = controller.get();
        waitFor(() -> activity.getCanvasView().getOriginalBitmap() != null);
        return activity;
    }

    /**
     * A 40x30 all-red image. Pixel checks at (5,5) and (20,15) fall inside it.
     */
    private DrawingActivity openRed() throws Exception {
        return open(imageFile("red.png", 40, 30, Color.RED));
    }

    /**
     * Idles first so pending fragment transactions have committed before the tag lookup. The cast
     * to T is unchecked and erased: a fragment of the wrong class fails with ClassCastException at
     * the caller's assignment, not here.
     */
    private static <T extends Fragment> T panel(DrawingActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        @SuppressWarnings("unchecked")
        T fragment = (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " panel", fragment);
        return fragment;
    }

    /**
     * Swatches are the palette layout's children in order; the tests below check that child index
     * n gives DrawingActivity.PALETTE[n].
     */
    private static void clickSwatch(DrawingActivity activity, int index) {
        LinearLayout palette = activity.findViewById(R.id.ll_editor_color);
        palette.getChildAt(index).performClick();
    }

    /**
     * Clicks an item in the dialog shown last, then idles so work posted by the click has run
     * before the test reads settings.
     */
    private static void pickInLatestChoiceDialog(int index) {
        AlertDialog dialog = (AlertDialog) latestDialog();
        dialog.getListView().performItemClick(null, index, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Jumps to the page without smooth scrolling, then idles so ViewPager2 binds it. The pager's
     * first child is its inner RecyclerView. findViewHolderForAdapterPosition returns null for a
     * page that was not bound, which would fail here with a NullPointerException.
     */
    private static View pageOf(ViewGroup panelRoot, int page) {
        ViewPager2 pager = panelRoot.findViewById(R.id.viewPager);
        pager.setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(page).itemView;
    }

    /**
     * The page's list is not laid out by itself in this host, so it is measured and laid out at
     * exactly 720x600 px to create its item views. 720 px is the 360dp screen width at xhdpi's
     * factor of 2. Returns null if the list has no items.
     */
    private static View firstItemOfPage(ViewGroup panelRoot, int page) {
        RecyclerView pageList = pageOf(panelRoot, page).findViewById(R.id.recyclerView);
        pageList.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        pageList.layout(0, 0, 720, 600);
        return pageList.getChildAt(0);
    }

    @Test
    public void opensTheImageOfThePathExtra() throws Exception {
        DrawingActivity activity = openRed();
        Bitmap shown = activity.getCanvasView().getOriginalBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
        // A red pixel, plus no changes, right after opening: loading the image does not count as
        // an edit.
        assertTrue(isRed(shown.getPixel(5, 5)));
        assertFalse(activity.getCanvasView().hasChanges());
    }

    @Test
    public void aMissingImageTellsSoAndTheOkButtonFinishes() {
        // A path that does not exist, so loading fails and the error dialog is shown instead of a
        // canvas.
        Intent intent = DrawingActivity.Launcher.INSTANCE.createIntent(
                RuntimeEnvironment.getApplication(), "/nonexistent/missing.png");
        DrawingActivity activity = Robolectric.buildActivity(DrawingActivity.class, intent).setup().get();
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) latestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolButtonsPickTheToolAndASecondClickTogglesItsVariant() throws Exception {
        DrawingActivity activity = openRed();
        View line = activity.findViewById(R.id.line);
        line.performClick();
        assertTrue(line.isSelected());
        // The line tool's drawingMethod is 1; the circle tool's is 2, as the last test shows.
        assertEquals(1, activity.drawingSettings.drawingMethod);
        boolean arrow = activity.drawingSettings.lineArrow;
        // A second click on the already selected line tool flips lineArrow instead of leaving the
        // tool as it was.
        line.performClick();
        assertEquals(!arrow, activity.drawingSettings.lineArrow);

        View rectangle = activity.findViewById(R.id.rectangle);
        rectangle.performClick();
        assertFalse(line.isSelected());
        boolean fill = activity.drawingSettings.fillType;
        // For the rectangle tool, a long click flips fillType.
        rectangle.performLongClick();
        assertEquals(!fill, activity.drawingSettings.fillType);
    }

    @Test
    public void theSeekBarSetsTheStrokeAndTheValueDialogTheTextSize() throws Exception {
        DrawingActivity activity = openRed();
        activity.findViewById(R.id.pen).performClick();
        SeekBar seekBar = activity.findViewById(R.id.sb_thickness);
        // Progress 19 gives a thickness of 20, so the stroke thickness is the seek bar's progress
        // plus one.
        seekBar.setProgress(19);
        assertEquals(20, (int) activity.drawingSettings.thickness);

        activity.findViewById(R.id.text).performClick();
        // With the text tool chosen, the value label opens a dialog of text sizes instead of
        // changing the stroke.
        activity.findViewById(R.id.tv_lable_value_thickness).performClick();
        pickInLatestChoiceDialog(0);
        assertEquals(activity.textSizeOptions.getValueAt(0), activity.drawingSettings.textSize);
    }

    @Test
    public void theOpacityDialogSetsTheStrokeOpacity() throws Exception {
        DrawingActivity activity = openRed();
        activity.findViewById(R.id.pen).performClick();
        activity.findViewById(R.id.opacity).performClick();
        // The last index of the opacity options, picked so the test covers the end of the list.
        int last = activity.opacityOptions.getLabels().length - 1;
        pickInLatestChoiceDialog(last);
        assertEquals(activity.opacityOptions.getValueAt(last), activity.drawingSettings.opacity);
    }

    @Test
    public void aPaletteSwatchColoursTheStrokeOrTheText() throws Exception {
        DrawingActivity activity = openRed();
        activity.findViewById(R.id.pen).performClick();
        clickSwatch(activity, 3);
        assertEquals(DrawingActivity.PALETTE[3], activity.drawingSettings.color);

        activity.findViewById(R.id.text).performClick();
        // With the text tool, a swatch sets textColor only; color keeps PALETTE[3] from the pen
        // step.
        clickSwatch(activity, 5);
        assertEquals(DrawingActivity.PALETTE[5], activity.drawingSettings.textColor);
        assertEquals(DrawingActivity.PALETTE[3], activity.drawingSettings.color);
    }

    @Test
    public void theCanvasColourMenuSetsTheBaseColour() throws Exception {
        DrawingActivity activity = openRed();
        shadowOf(activity).clickMenuItem(R.id.canvas_menu_color);
        // The base-colour dialog shows its colours in a grid, and grid position 0 maps to
        // DialogHelper.colors.get(0).
        GridView grid = latestDialog().findViewById(R.id.gridView);
        grid.performItemClick(null, 0, 0);
        assertEquals((int) DialogHelper.colors.get(0), activity.drawingSettings.baseColor);
    }

    @Test
    public void fitToScreenScalesTheImageUpAndALongClickShowsItAtItsOwnSize() throws Exception {
        DrawingActivity activity = openRed();
        CanvasView canvas = activity.getCanvasView();
        // Renders the canvas into a bitmap of the same size so individual pixels can be checked.
        Bitmap shown = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new android.graphics.Canvas(shown));
        // 30 pixels left of the middle: inside the image scaled up, outside it at its own 40x30 size.
        int x = canvas.getWidth() / 2 - 30;
        int y = canvas.getHeight() / 2;
        assertTrue(isRed(shown.getPixel(x, y)));

        activity.findViewById(R.id.fit_center).performLongClick();
        // Clears the earlier frame to transparent, so pixels the new draw leaves untouched cannot
        // still read as red.
        shown.eraseColor(0);
        canvas.draw(new android.graphics.Canvas(shown));
        assertFalse(isRed(shown.getPixel(x, y)));
        assertTrue(isRed(shown.getPixel(x + 30, y)));
        assertTrue(ScreenshotSettings.fitCenterTooltipShown.getValue());
    }

    @Test
    public void undoRedoAndUndoAllMoveThroughTheStrokes() throws Exception {
        DrawingActivity activity = openRed();
        activity.findViewById(R.id.pen).performClick();
        CanvasView canvas = activity.getCanvasView();
        drag(canvas);
        drag(canvas);
        // Index 1 is the opened image, which undo-all returns to, and each of the two strokes adds
        // one entry, giving 3.
        assertEquals(3, canvas.getHistoryIndex());

        shadowOf(activity).clickMenuItem(R.id.canvas_menu_undo);
        assertEquals(2, canvas.getHistoryIndex());
        shadowOf(activity).clickMenuItem(R.id.canvas_menu_redo);
        assertEquals(3, canvas.getHistoryIndex());
        shadowOf(activity).clickMenuItem(R.id.canvas_menu_undo_all);
        assertEquals(1, canvas.getHistoryIndex());
        assertFalse(canvas.hasChanges());
    }

    @Test
    public void saveOverwritesTheImageAndReturnsItsPath() throws Exception {
        // Without the confirm, save writes straight away and finishes the activity.
        ScreenshotSettings.showConfirmWhenEditorSaving.setValue(false);
        File file = imageFile("save.png", 40, 30, Color.RED);
        DrawingActivity activity = open(file);
        activity.findViewById(R.id.pen).performClick();
        // Swatch 0 is picked before drawing, and the stroke over the middle must leave pixel
        // (20,15) not red.
        clickSwatch(activity, 0);
        drag(activity.getCanvasView());

        shadowOf(activity).clickMenuItem(R.id.canvas_menu_save);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(file.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("path"));
        Bitmap saved = BitmapFactory.decodeFile(file.getAbsolutePath());
        assertEquals(40, saved.getWidth());
        assertFalse(isRed(saved.getPixel(20, 15)));
    }

    @Test
    public void saveWithoutChangesWritesNothing() throws Exception {
        File file = imageFile("same.png", 40, 30, Color.RED);
        // Recorded before opening. With nothing edited, save only shows the drawing_saved toast:
        // the activity stays open and the file's time is unchanged.
        long modified = file.lastModified();
        DrawingActivity activity = open(file);
        shadowOf(activity).clickMenuItem(R.id.canvas_menu_save);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.drawing_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(modified, file.lastModified());
    }

    @Test
    public void saveAsWritesANewFileUnderTheGivenName() throws Exception {
        // Under the public pictures folder the copy goes through the media store.
        StandInScreen.MediaStoreProvider mediaStore = StandInScreen.MediaStoreProvider.install();
        // The media store provider is installed before the editor opens, and the copy's path is
        // read through it afterwards.
        DrawingActivity activity = openRed();
        activity.findViewById(R.id.pen).performClick();
        clickSwatch(activity, 0);
        drag(activity.getCanvasView());

        shadowOf(activity).clickMenuItem(R.id.canvas_menu_save_as);
        AlertDialog dialog = (AlertDialog) latestDialog();
        ((EditText) dialog.findViewById(R.id.file_name_input)).setText("copy");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap saved = EditorTestSupport.savedCopy(mediaStore, shadowOf(activity).getResultIntent().getStringExtra("path"));
        assertEquals(40, saved.getWidth());
        assertFalse(isRed(saved.getPixel(20, 15)));
    }

    @Test
    public void shareOfAnEditedImageSendsARenderedCopy() throws Exception {
        DrawingActivity activity = openRed();
        activity.findViewById(R.id.pen).performClick();
        drag(activity.getCanvasView());

        shadowOf(activity).clickMenuItem(R.id.canvas_menu_share);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send intent carries a stream, and exactly one rendered file is written under
        // cacheDir/share.
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        String[] shared = new File(activity.getCacheDir(), "share").list();
        assertEquals(1, shared.length);
    }

    @Test
    public void openAnotherImageStartsThePickerAndThePickOpensANewEditor() throws Exception {
        DrawingActivity activity = openRed();
        // Installed after opening. The picked image is created through this provider, and its Uri
        // comes back as the new editor's path.
        StandInScreen.MediaStoreProvider.install();
        Uri picked = EditorTestSupport.mediaImage("other.png", Color.BLUE);
        // Position 1 of the shared menu's choices starts the picker. The result is a new
        // DrawingActivity whose "path" extra is the picked Uri as a string.
        EditorTestSupport.pick(activity, R.id.canvas_menu_shared, 1);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawingActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(picked.toString(), editor.getStringExtra("path"));
    }

    @Test
    public void cropInTheEditorKeepsTheChosenArea() throws Exception {
        // The crop view keeps a crop of at least 40x40 image pixels: a larger image leaves room to choose.
        DrawingActivity activity = open(imageFile("big.png", 400, 300, Color.RED));
        // The panel's colours come from a Palette task over the snapshot that Done recycles: it runs
        // at once here, as it has long finished on a device before the user taps Done.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The crop panel is a fragment tagged "crop" that holds its own crop view.
        shadowOf(activity).clickMenuItem(R.id.canvas_menu_crop);
        CropFragment crop = panel(activity, "crop");
        // A 200x100 area at the image's top-left. Done must record this exact rect, and the
        // cropped bitmap must be 200 wide.
        crop.cropView.setCropRect(new Rect(0, 0, 200, 100));
        shadowOf(activity).clickMenuItem(R.id.action_done);
        // Runs the fragment removal and canvas update that Done posts, before any checks.
        shadowOf(Looper.getMainLooper()).idle();

        CanvasView canvas = activity.getCanvasView();
        assertEquals(new Rect(0, 0, 200, 100), canvas.getCropInfo().cropRect);
        assertEquals(200, canvas.getBitmapByMatrix().getWidth());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("crop"));
        assertTrue(canvas.hasChanges());
        // The editor's menu (save, undo, ...) is still there after the crop panel closes.
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void theCropPanelTakesTheCanvasAreaAndShowsTheImageOnce() throws Exception {
        DrawingActivity activity = open(imageFile("big.png", 400, 300, Color.RED));
        shadowOf(activity).clickMenuItem(R.id.canvas_menu_crop);
        CropFragment crop = panel(activity, "crop");
        // The crop panel takes the canvas's area, so both views have the same height.
        assertEquals(activity.getCanvasView().getHeight(), crop.cropView.getHeight());

        View window = activity.getWindow().getDecorView();
        Bitmap shown = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(shown));
        int[] top = new int[2];
        activity.getCanvasView().getLocationInWindow(top);
        int redRows = 0;
        // Scans the middle column of the rendered window over the canvas rows, counting pixels
        // whose red exceeds 100 and exceeds green by more than 50.
        for (int y = top[1]; y < top[1] + activity.getCanvasView().getHeight(); y++) {
            int pixel = shown.getPixel(shown.getWidth() / 2, y);
            if (Color.red(pixel) > 100 && Color.red(pixel) > Color.green(pixel) + 50) redRows++;
        }
        // The 400x300 image fitted once to the window's width (its edge under the crop overlay).
        assertEquals(shown.getWidth() * 3 / 4, redRows, 2);
    }

    @Test
    public void turningTheEditorLaysItsCanvasOutAgain() throws Exception {
        DrawingActivity activity = openRed();
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, no layout is pending, so the request checked below can only come from the
        // configuration change.
        assertFalse(activity.getCanvasView().isLayoutRequested());
        android.content.res.Configuration landscape = new android.content.res.Configuration(activity.getResources().getConfiguration());
        landscape.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // A copy of the current configuration with only orientation changed, passed straight to
        // the activity as if the device turned.
        activity.onConfigurationChanged(landscape);
        assertTrue(activity.getCanvasView().isLayoutRequested());
    }

    @Test
    public void theTextPanelSetsTheTextATapWrites() throws Exception {
        DrawingActivity activity = openRed();
        activity.findViewById(R.id.text).performClick();
        TextStyleFragment text = panel(activity, "text");
        text.textInput.setText("Hello");
        // Apply stores the typed text in drawingSettings.text and hides the panel. The idle lets
        // the hide transaction run.
        text.requireView().findViewById(R.id.apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hello", activity.drawingSettings.text);
        assertTrue(text.isHidden());

        // A single tap with the text tool writes the text as one history entry: from 1 to 2.
        tap(activity.getCanvasView());
        assertEquals(2, activity.getCanvasView().getHistoryIndex());
    }

    @Test
    public void aBuiltInStickerTapAddsItToTheCanvas() throws Exception {
        DrawingActivity activity = openRed();
        activity.findViewById(R.id.sticker).performClick();
        Fragment sticker = panel(activity, "sticker");
        // Item 0 on page 0 is a built-in sticker, and one click adds one history entry.
        firstItemOfPage((ViewGroup) sticker.requireView(), 0).performClick();
        assertEquals(2, activity.getCanvasView().getHistoryIndex());
    }

    /** Delete-all on the user's own tab before any sticker was added leaves the tab empty. */
    @Test
    public void deletingAllOwnStickersBeforeAnyWasAddedEmptiesTheTab() throws Exception {
        DrawingActivity activity = openRed();
        activity.findViewById(R.id.sticker).performClick();
        Fragment sticker = panel(activity, "sticker");
        // Page 1 is the user's own sticker tab. Confirming delete-all there must leave its list
        // with no items, even when nothing was added before.
        View own = pageOf((ViewGroup) sticker.requireView(), 1);
        own.findViewById(R.id.deleteAllBtn).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) own.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void anEmojiTapAddsItAndKeepsItAmongTheRecentOnes() throws Exception {
        DrawingActivity activity = openRed();
        activity.findViewById(R.id.emoji).performClick();
        Fragment emoji = panel(activity, "emoji");
        View first = firstItemOfPage((ViewGroup) emoji.requireView(), 1);
        // The item's tag holds the emoji string, which is then looked for among the recent emoji
        // stored on destroy.
        String chosen = (String) first.getTag();
        first.performClick();
        assertEquals(2, activity.getCanvasView().getHistoryIndex());

        // Recent emoji are only checked after the full pause, stop and destroy of the activity.
        controller.pause().stop().destroy();
        assertTrue(ScreenshotSettings.drawingRecentEmoji.getValue().contains(chosen));
    }

    @Test
    public void aStampTapAddsItToTheCanvas() throws Exception {
        DrawingActivity activity = openRed();
        activity.findViewById(R.id.stamp).performClick();
        Fragment stamp = panel(activity, "stamp");
        // The stamp grid is given the same 720x600 px measure and layout as the pager pages, so
        // its first item view exists before being clicked.
        RecyclerView grid = stamp.requireView().findViewById(R.id.grid);
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 600);
        grid.getChildAt(0).performClick();
        assertEquals(2, activity.getCanvasView().getHistoryIndex());
    }

    @Test
    public void backWithChangesAsksAndDiscardLeaves() throws Exception {
        DrawingActivity activity = openRed();
        activity.findViewById(R.id.pen).performClick();
        drag(activity.getCanvasView());

        // With an unsaved stroke, back opens a confirm dialog instead of finishing, and its
        // positive button discards the change and leaves.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesAnOpenPanelFirst() throws Exception {
        DrawingActivity activity = openRed();
        activity.findViewById(R.id.sticker).performClick();
        Fragment sticker = panel(activity, "sticker");
        // The first back hides the open panel; only a second back, with no panel open and no
        // changes, finishes the activity.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sticker.isHidden());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theChosenToolIsStoredAndComesBackNextTime() throws Exception {
        DrawingActivity activity = openRed();
        activity.findViewById(R.id.circle).performClick();
        // Pausing stores the settings as JSON in ScreenshotSettings.drawingSettings, and the
        // circle tool's drawingMethod is 2.
        controller.pause();
        assertEquals(2, new JSONObject(ScreenshotSettings.drawingSettings.getValue()).getInt("drawingMethod"));
        controller.stop().destroy();

        // A new opening reads the stored JSON back, so circle is selected and pen, the other tool
        // checked, is not.
        DrawingActivity again = openRed();
        assertTrue(again.findViewById(R.id.circle).isSelected());
        assertFalse(again.findViewById(R.id.pen).isSelected());
    }
}
