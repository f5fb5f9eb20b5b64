/*
 * Tests of PhotoViewerActivity against the StandInScreen media store provider. Before each test,
 * three single-colour images are saved with SafUtils.saveToSaf into the current folder, and their
 * DATE_ADDED is backdated by 3000, 2000 and 1000 seconds. That makes the newest-first order c, b,
 * a. Each test opens the viewer with an intent and waits until the gallery lists every stored row.
 * It then acts through the options handler, the selection popup, a dialog's positive button or a
 * page's own views. The outcome is checked in the provider's rows and backing files, the pager,
 * the gallery adapter and the started intents. Helpers idle the main looper after each action so
 * posted work runs before the asserts.
 */
package com.draroza.screenshot.activity;

import static com.draroza.screenshot.activity.EditorTestSupport.latestDialog;
import static com.draroza.screenshot.activity.EditorTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipInputStream;

import app.capture.StandInScreen;
import app.capture2.SafUtils;
import app.capture2.SaveImageSuccess;
import app.screenshot.util.ScreenshotSettings;
import app.viewer.PhotoFragment;
import app.viewer.PhotoGridPanel;
import app.viewer.VideoFragment;
import com.draroza.screenshot.R;

/**
 * The viewer opened on the save folder as SaveImageTask opens it after a capture: the images are
 * MediaStore entries the app's writer filed with the device stand-in. Each job through its menu
 * item or button, read back from the stored files, the pager and the sent intents.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewerActivityTest {
    /**
     * The provider installed for the test. Its rows map goes from media id to that row's
     * ContentValues, and fileOf gives the file behind an id; both serve as the source of truth for
     * what is stored.
     */
    private StandInScreen.MediaStoreProvider mediaStore;
    /**
     * The three saved images, from oldest (a) to newest (c).
     */
    private Uri a, b, c;

    /**
     * Runs before each test. The storage root is set first, then cached FileProvider roots are
     * dropped, and only then are the provider and images created, so every path is built under
     * this test's folders.
     */
    @Before
    public void writeImages() throws Exception {
        // On a device the public folders lie under the external storage root.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getParentFile().toPath());
        // Dropped here as well as after each test, so no root cached by an earlier run can point
        // outside the folders set just above.
        forgetFileProviderRoots();
        // Installed before any save, so the saveToSaf calls below create rows in this provider.
        mediaStore = StandInScreen.MediaStoreProvider.install();
        // The ages are in seconds: a is 3000 seconds old, b 2000 and c 1000. Viewed newest first,
        // index 0 is c, 1 is b and 2 is a.
        a = image("a.png", Color.RED, 3000);
        b = image("b.png", Color.GREEN, 2000);
        c = image("c.png", Color.BLUE, 1000);
    }

    /** FileProvider keeps each authority's roots for the process; every test has new folders. */
    @After
    public void forgetFileProviderRoots() {
        EditorTestSupport.forgetFileProviderRoots();
    }

    /** A capture the app filed age seconds ago. */
    private Uri image(String name, int color, long age) {
        // A small bitmap in one colour lets a later test identify the drawn page by a single
        // pixel.
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The result is cast to SaveImageSuccess, so a failed save fails the setup with a
        // ClassCastException instead of leaving a null URI.
        Uri uri = ((SaveImageSuccess) SafUtils.saveToSaf(RuntimeEnvironment.getApplication(), bitmap, name, 0, 100,
                ScreenshotSettings.directoryName.getValue(), null)).getUri();
        // DATE_ADDED counts seconds, hence the division of milliseconds by 1000. The row is
        // overwritten in place so the ordering depends on the chosen ages, not on how fast the
        // saves ran.
        mediaStore.rows.get(ContentUris.parseId(uri)).put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000 - age);
        return uri;
    }

    /**
     * A row is missing once the viewer has deleted it through the resolver.
     */
    private boolean stored(Uri uri) {
        return mediaStore.rows.containsKey(ContentUris.parseId(uri));
    }

    /** Opens the viewer as PhotoViewerActivity.start does for a saved capture, gallery shown. */
    private PhotoViewerActivity open(Uri uri) throws Exception {
        // The saved image is passed as a URI string with no file path.
        Intent intent = PhotoViewerActivity.createViewerIntent(RuntimeEnvironment.getApplication(), null, uri.toString(), false, false);
        PhotoViewerActivity activity = Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
        // The row count is read before waiting, so the wait ends only when the gallery shows every
        // stored item, including the video for the tests that add one.
        int files = mediaStore.rows.size();
        // Waits until the gallery adapter exists and lists that many items.
        waitFor(() -> activity.galleryAdapter != null && activity.galleryAdapter.adapter.getItemCount() == files);
        return activity;
    }

    /** A video newer than the images, opened in the viewer: its page. */
    private View videoPage(PhotoViewerActivity[] viewer) throws Exception {
        // Copying a's row gives the video the same folder columns; only its name, type and date
        // are replaced.
        ContentValues values = new ContentValues(mediaStore.rows.get(ContentUris.parseId(a)));
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "v.mp4");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        // The current time makes the video newer than all three images, so it sorts first.
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        Uri video = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // 64 zero bytes give the video a non-empty backing file.
        Files.write(mediaStore.fileOf(ContentUris.parseId(video)).toPath(), new byte[64]);
        // The viewer is handed back through the array because the method's return value is the
        // page.
        viewer[0] = open(video);
        // Idling lets the pager create the fragment so requireView returns its view.
        shadowOf(Looper.getMainLooper()).idle();
        // Pager fragments are keyed by the URI string.
        return viewer[0].pagerAdapter.fragments.get(video.toString()).requireView();
    }

    private static void menu(PhotoViewerActivity activity, int id) {
        // Calls the options handler directly with a fake item instead of opening the menu, then
        // runs the posted work.
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void popup(PhotoViewerActivity activity, int id) {
        // The button opens the selection popup; the item is found by id and passed straight to the
        // popup's click listener.
        activity.multipleButton.performClick();
        android.widget.PopupMenu popupMenu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popupMenu.getMenu().findItem(id);
        shadowOf(popupMenu).getOnMenuItemClickListener().onMenuItemClick(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Button positive(android.app.Dialog dialog) {
        // button1 is the platform id of a dialog's positive button. It works for any dialog type
        // and returns null when the dialog has none.
        return dialog.findViewById(android.R.id.button1);
    }

    @Test
    public void opensTheFolderNewestFirstAndPages() throws Exception {
        // b is the middle image, so its page is not at either end.
        PhotoViewerActivity activity = open(b);
        assertNull(latestDialog());
        assertEquals(3, activity.pagerAdapter.getCount());
        // Index 0 holds c, the newest, and index 2 holds a, the oldest.
        assertEquals(c.toString(), activity.pagerAdapter.getPath(0));
        assertEquals(a.toString(), activity.pagerAdapter.getPath(2));
        // The opened image stays the shown page once its folder has loaded.
        shadowOf(Looper.getMainLooper()).idle();
        // b stays the shown page at index 1 after the folder has loaded.
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(b.toString(), activity.currentPath);

        // Paging by hand moves currentPath, and the gallery's filter follows it.
        activity.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.toString(), activity.currentPath);
        assertEquals(a.toString(), activity.galleryAdapter.filter);
    }

    @Test
    public void theViewerFromTheMainMenuDrawsTheCurrentImage() throws Exception {
        // Opened without an image, the viewer shows the newest capture, c.
        Intent intent = PhotoViewerActivity.createInAppViewerIntent(RuntimeEnvironment.getApplication(), false);
        PhotoViewerActivity activity = Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
        waitFor(() -> activity.galleryAdapter != null && activity.galleryAdapter.adapter.getItemCount() == 3);
        assertEquals(c.toString(), activity.currentPath);

        // The host draws no frames; the page decodes its image from its first one (README).
        View window = activity.getWindow().getDecorView();
        // The bitmap is sized to the whole window so the page can be found by its position in the
        // window.
        Bitmap shown = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shown));
        waitFor(() -> ((PhotoFragment) activity.pagerAdapter.fragments.get(c.toString())).imageView.isImageLoaded());
        // Drawn a second time, after the image has decoded, so the capture holds the loaded image.
        window.draw(new Canvas(shown));
        View page = activity.pagerAdapter.fragments.get(c.toString()).requireView();
        int[] at = new int[2];
        page.getLocationInWindow(at);
        // The centre of c's page must be blue, c's fill colour.
        assertEquals(Color.BLUE, shown.getPixel(at[0] + page.getWidth() / 2, at[1] + page.getHeight() / 2));
    }

    @Test
    public void deletesTheSelectedImages() throws Exception {
        PhotoViewerActivity activity = open(a);
        menu(activity, R.id.menu_multiple_selection_mode);
        // Items can be marked only after selection mode is on.
        assertTrue(activity.galleryAdapter.selectionMode);
        ((PhotoGridPanel.PhotoItem) activity.galleryAdapter.adapter.getItem(0)).selected = true;
        ((PhotoGridPanel.PhotoItem) activity.galleryAdapter.adapter.getItem(1)).selected = true;

        popup(activity, R.id.delete_selected_images);
        // Deletion waits for this confirmation; without the click nothing is removed.
        positive(latestDialog()).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Items 0 and 1 of a newest-first grid are c and b, so those two rows go and a stays.
        assertFalse(stored(c));
        assertFalse(stored(b));
        assertTrue(stored(a));
        assertEquals(1, activity.galleryAdapter.adapter.getItemCount());
        // The deleted images are no longer pages either.
        assertEquals(1, activity.pagerAdapter.getCount());
    }

    @Test
    public void deleteOfTheShownImageClosesTheViewer() throws Exception {
        PhotoViewerActivity activity = open(a);
        // No dialog is confirmed here: the row is gone once the menu handler has run and the
        // looper has idled.
        menu(activity, R.id.menu_item_delete);
        assertFalse(stored(a));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void renamesTheShownImageKeepingItsExtension() throws Exception {
        PhotoViewerActivity activity = open(c);
        menu(activity, R.id.menu_rename);
        android.app.Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.text)).setText("renamed");
        positive(dialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // fileOf looks the file up by id, so it follows the rename.
        File renamed = mediaStore.fileOf(ContentUris.parseId(c));
        // Typed "renamed" plus the original ".png" gives "renamed.png".
        assertEquals("renamed.png", renamed.getName());
        assertTrue(renamed.exists());
        // After a rename, currentPath becomes the file's absolute path rather than the content
        // URI. The pager entry at the shown index and the fragment's uri follow the same path.
        assertEquals(renamed.getAbsolutePath(), activity.currentPath);
        assertEquals(activity.currentPath, activity.pagerAdapter.getPath(activity.viewPager.getCurrentItem()));
        assertEquals(Uri.fromFile(renamed), ((PhotoFragment) activity.pagerAdapter.fragments.get(activity.currentPath)).uri);
    }

    @Test
    public void toolbarShareSendsTheShownImageThroughTheChooser() throws Exception {
        PhotoViewerActivity activity = open(b);
        // The share button sits inside the toolbar's action view, not in the options menu.
        activity.shareActionView.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getExtras().getParcelable(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getExtras().getParcelable(Intent.EXTRA_STREAM);
        // The shared stream is b's content URI exactly as it was saved.
        assertEquals(b, stream);
    }

    @Test
    public void zipsTheSelectedImagesAndSharesTheArchive() throws Exception {
        PhotoViewerActivity activity = open(a);
        menu(activity, R.id.menu_multiple_selection_mode);
        // Select-all marks all three images before the zip action reads the selection.
        popup(activity, R.id.select_all_images);
        popup(activity, R.id.zip_and_share_selected_images);
        android.app.Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.text)).setText("shots");
        positive(dialog).performClick();

        // The archive is expected under "__zipTemp" in the external cache folder, named from the
        // typed name plus ".zip".
        File zip = new File(new File(activity.getExternalCacheDir(), "__zipTemp"), "shots.zip");
        // Zipping finishes off the main thread; the share starts only when it is done.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/zip", send.getType());
        ArrayList<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (java.util.zip.ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                names.add(e.getName());
            }
        }
        // Each entry is named after the image's display name: three entries for three images.
        assertEquals(3, names.size());
        assertTrue(names.contains("a.png") && names.contains("b.png") && names.contains("c.png"));
    }

    @Test
    public void writesTheSelectedImagesAsOnePdf() throws Exception {
        PhotoViewerActivity activity = open(a);
        menu(activity, R.id.menu_multiple_selection_mode);
        popup(activity, R.id.select_all_images);
        popup(activity, R.id.images_to_pdf);
        positive(latestDialog()).performClick();

        // The PDF is searched for anywhere under Documents with pdfIn, so the test does not depend
        // on the exact subfolder.
        File documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        // The wait ends only when both the file exists and the finished dialog shows its
        // open-in-other-app button.
        waitFor(() -> pdfIn(documents) != null && positive(latestDialog()) != null
                && positive(latestDialog()).getText().toString().equals(activity.getString(R.string.open_in_other_app)));
        // ISO_8859_1 maps each byte to one char, so binary PDF content survives as text for
        // substring checks.
        String pdf = new String(Files.readAllBytes(pdfIn(documents).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-"));
        // A single Pages node with Count 3 means one page per selected image.
        assertTrue(pdf.contains("/Type /Pages /Kids [") && pdf.contains("/Count 3"));
        // The shown text is the completion message, the file path, a blank line and then the size
        // note.
        assertEquals(activity.getString(R.string.task_complete) + "\n" + pdfIn(documents).getPath() + "\n\n"
                + activity.getString(R.string.file_is_too_large), EditorTestSupport.shownText(latestDialog()));
    }

    /**
     * Depth first, returns the first ".pdf" file found. Returns null when the folder cannot be
     * listed or holds none.
     */
    private static File pdfIn(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            // A directory is searched completely before the next entry is tried.
            File found = file.isDirectory() ? pdfIn(file) : file.getName().endsWith(".pdf") ? file : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void combinesTheSelectedImagesIntoANewShownImage() throws Exception {
        PhotoViewerActivity activity = open(a);
        menu(activity, R.id.menu_multiple_selection_mode);
        popup(activity, R.id.select_all_images);
        popup(activity, R.id.combine_images);
        positive(latestDialog()).performClick();

        // The combined image is saved as a fourth file.
        waitFor(() -> activity.pagerAdapter.getCount() == 4);
        // Being the newest, it becomes page 0 and the shown page.
        assertEquals(activity.currentPath, activity.pagerAdapter.getPath(0));
        // Here currentPath is a content URI, so it is parsed for its id; a non-empty file shows
        // the image was written.
        assertTrue(mediaStore.fileOf(ContentUris.parseId(Uri.parse(activity.currentPath))).length() > 0);
    }

    @Test
    public void videoPageShowsItsControlsAndDeletesThroughTheViewer() throws Exception {
        PhotoViewerActivity[] viewer = new PhotoViewerActivity[1];
        View page = videoPage(viewer);
        PhotoViewerActivity activity = viewer[0];

        // A tap on the video toggles its controls; the second tap below hides them again.
        page.findViewById(R.id.video_layout).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.controller).getVisibility());
        // The shown controls carry the seek bar in place of the top progress line.
        assertEquals(View.VISIBLE, page.findViewById(R.id.seekbar).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.progress_bar).getVisibility());
        // The gallery toggle is hidden while the video controls are shown, and returns when they
        // hide.
        assertEquals(View.GONE, activity.galleryToggleView.getVisibility());
        page.findViewById(R.id.video_layout).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.controller).getVisibility());
        assertEquals(View.VISIBLE, activity.galleryToggleView.getVisibility());

        // The page's own delete button removes the video without a confirmation step.
        page.findViewById(R.id.btn_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Three image pages remain, and the shown page falls to c, now the newest.
        assertEquals(3, activity.pagerAdapter.getCount());
        assertEquals(c.toString(), activity.currentPath);
    }

    @Test
    public void videoOpenedByItsFilePathShowsItsPageAndMediaInfo() throws Exception {
        // A recording the media scanner filed in the app's own folder, opened by its file as the
        // recording notification opens it.
        ContentValues values = new ContentValues(mediaStore.rows.get(ContentUris.parseId(a)));
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "rec.mp4");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        // The video is filed under the app's folder instead of a's folder.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/ScreenshotTouch");
        Uri video = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        File file = mediaStore.fileOf(ContentUris.parseId(video));
        Files.write(file.toPath(), new byte[64]);
        // Opened by its file path with no URI string.
        Intent intent = PhotoViewerActivity.createViewerIntent(RuntimeEnvironment.getApplication(), file.getPath(), null, true, false);
        PhotoViewerActivity activity = Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
        // The gallery lists the video alone.
        waitFor(() -> activity.galleryAdapter.adapter.getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();

        // Though opened by its file path, the shown page is keyed by the video's content URI.
        assertEquals(video.toString(), activity.pagerAdapter.getPath(activity.viewPager.getCurrentItem()));
        assertTrue(activity.pagerAdapter.fragments.get(video.toString()) instanceof VideoFragment);
        menu(activity, R.id.menu_item_media_info);
        // The media info dialog appears only after the info has been gathered.
        waitFor(() -> latestDialog() != null);
        String info = ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
        // The full text is passed as the failure message so a mismatch shows what was listed.
        assertTrue(info, info.contains("Directory: " + file.getParent()));
    }

    @Test
    public void videoPageSavesAMemoAndShowsIt() throws Exception {
        View page = videoPage(new PhotoViewerActivity[1]);
        // Tapping the hashtags label opens the memo dialog.
        TextView label = page.findViewById(R.id.hashtags_label);
        label.performClick();
        android.app.Dialog dialog = latestDialog();
        ((TextView) dialog.findViewById(R.id.memo)).setText("receipt");
        positive(dialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Once the memo is saved, the label shows its text.
        assertEquals("receipt", label.getText().toString());
    }
}
