/*
 * Drives the app's save path end to end under Robolectric and checks the saved bytes. `save()`
 * runs a `SaveImageTask` on a 720×1280 drawn screen and waits for MediaStore row 1 to be written.
 * The format tests pass the result to external decoders through `run()`, which needs `avifdec`,
 * `heif-convert` and `avifenc` on the PATH. The bar and watermark tests decode the result
 * directly. The last test fills a MediaStore entry with `avifenc` itself, then opens it in the
 * viewer and the editor. Settings are changed through `ScreenshotSettings` before each save,
 * because the task reads them when it runs.
 */
package app.capture;

import static com.draroza.screenshot.activity.EditorTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import app.screenshot.util.ScreenshotSettings;
import app.util.AppUtils;
import app.screenshot.util.TextWatermark;
import app.support.ScreenUtils;
import app.viewer.PhotoFragment;
import com.draroza.screenshot.activity.DrawingActivity;
import com.draroza.screenshot.activity.PhotoViewerActivity;

/**
 * The rules a saved screenshot follows: format (AVIF through the JNI library in stubs/jni over
 * Debian's libavif, HEIF through the HeifWriter stand-in over libheif, read back by Debian's own
 * tools), bar exclusion, watermark; and an AVIF image shown by the viewer and opened by the editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SaveImageTaskTest {
    /**
     * Each test gets a fresh Application from Robolectric, so these are reassigned in `setUp`
     * rather than shared across tests.
     */
    Application app;
    StandInScreen.MediaStoreProvider mediaStore;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AppUtils keeps the first Application it sees; each test has its own.
        AppUtils.appContext = app;
        // Registers the provider under the MediaStore authority, so the task's inserts and writes
        // land in its map and on disk.
        mediaStore = StandInScreen.MediaStoreProvider.install();
    }

    /**
     * Waits on row id 1 because the provider numbers rows from 1. A test that saves twice must
     * reset the rows and `nextId` first, as `jpegAndWebpFollowTheFormatSetting` does.
     */
    File save() throws Exception {
        new SaveImageTask(app, new CaptureSettings(CaptureMethod.OVERLAY), StandInScreen.screen(720, 1280), null).execute();
        return mediaStore.awaitWritten(1);
    }

    /**
     * Returns the first 12 bytes, enough for a RIFF header: "RIFF", a 4-byte size, then "WEBP" at
     * offset 8.
     */
    byte[] head(File file) throws Exception {
        byte[] bytes = new byte[12];
        try (FileInputStream in = new FileInputStream(file)) {
            in.read(bytes);
        }
        return bytes;
    }

    /**
     * Output is discarded and only the exit status counts; the joined command becomes the failure
     * message, so a missing tool or a decode error names the command that failed.
     */
    static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(String.join(" ", command), 0, process.waitFor());
    }

    /** A capture saved in the given format, as Debian's decoder for it reads it back: at the captured size. */
    Bitmap saveAndDecode(int imageFileType, String suffix, String decoder) throws Exception {
        // The value picks the format; the tests below tie 1 to .jpg, 2 to .webp, 3 to .heif and 4
        // to .avif.
        ScreenshotSettings.imageFileType.setValue(imageFileType);
        File saved = save();
        assertTrue(saved.getName().endsWith(suffix));
        File png = File.createTempFile("decoded", ".png");
        run(decoder, saved.getPath(), png.getPath());
        Bitmap image = BitmapFactory.decodeFile(png.getPath());
        // The external decoder must return the full captured size, with no scaling or padding in
        // the encoded image.
        assertEquals(720, image.getWidth());
        assertEquals(1280, image.getHeight());
        return image;
    }

    /**
     * Compares red, green and blue separately, each within 23, and ignores alpha, because AVIF and
     * HEIF are lossy. Example: expected 0xFFFF0000 against actual 0xFFF00A05 gives differences 15,
     * 10 and 5, so it matches.
     */
    static boolean near(int expected, int actual) {
        return Math.abs((expected >> 16 & 255) - (actual >> 16 & 255)) < 24 && Math.abs((expected >> 8 & 255) - (actual >> 8 & 255)) < 24
                && Math.abs((expected & 255) - (actual & 255)) < 24;
    }

    @Test
    public void aCaptureSavedAsAvifIsReadByAvifdecAtItsSize() throws Exception {
        // Pixel (360, 5) lies in the red status band as long as that band is more than 5 px tall.
        // At 720×1280 the black square covers x 180–359 and y 320–639, so (40, 640) is green
        // content.
        Bitmap image = saveAndDecode(4, ".avif", "avifdec");
        assertTrue(near(StandInScreen.STATUS, image.getPixel(360, 5)));
        assertTrue(near(StandInScreen.CONTENT, image.getPixel(40, 640)));
    }

    @Test
    public void aCaptureSavedAsHeifIsReadByLibheifAtItsSize() throws Exception {
        assertTrue(near(StandInScreen.CONTENT, saveAndDecode(3, ".heif", "heif-convert").getPixel(40, 640)));
    }

    @Test
    public void jpegAndWebpFollowTheFormatSetting() throws Exception {
        // 1 selects JPEG. The MIME value and the FF D8 start-of-image marker are both checked,
        // because the file name alone does not prove the encoder used.
        ScreenshotSettings.imageFileType.setValue(1);
        File jpeg = save();
        assertTrue(jpeg.getName().endsWith(".jpg"));
        assertEquals("image/jpg", mediaStore.rows.get(1L).getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals((byte) 0xFF, head(jpeg)[0]);
        assertEquals((byte) 0xD8, head(jpeg)[1]);

        // Clearing the rows and restarting ids at 1 lets `save()` wait on row 1 again for the WebP
        // file.
        mediaStore.rows.clear();
        mediaStore.nextId = 1;
        ScreenshotSettings.imageFileType.setValue(2);
        File webp = save();
        assertTrue(webp.getName().endsWith(".webp"));
        assertEquals("RIFF", new String(head(webp), 0, 4));
        assertEquals("WEBP", new String(head(webp), 8, 4));
    }

    @Test
    public void statusAndNavigationBarsAreCutOff() throws Exception {
        ScreenshotSettings.imageFileType.setValue(0);
        // 3 is the value the assertions below expect to remove both the status bar and the
        // navigation bar.
        ScreenshotSettings.excludeStatusNaviBar.setValue(3);
        int status = StandInScreen.barHeight("status_bar_height");
        // Navigation is counted only when `ScreenUtils` reports a bar, mirroring what the task may
        // cut. With a 48 px status bar and no navigation bar, the expected height is 1280 − 48 =
        // 1232.
        int navigation = ScreenUtils.hasNavigationBar(app) ? ScreenUtils.getNavigationBarHeight(app) : 0;

        Bitmap image = BitmapFactory.decodeFile(save().getPath());

        assertTrue(status > 0);
        assertEquals(1280 - status - navigation, image.getHeight());
        // After the cut, the top row must be green content, not red.
        assertEquals(StandInScreen.CONTENT, image.getPixel(5, 0));
        // The drawn screen always paints a blue band at the bottom, so the last row is checked
        // only when that band was cut off.
        if (navigation > 0) {
            assertEquals(StandInScreen.CONTENT, image.getPixel(5, image.getHeight() - 1));
        }
    }

    @Test
    public void watermarkSitsWhereItsPositionSays() throws Exception {
        ScreenshotSettings.imageFileType.setValue(0);
        ScreenshotSettings.enableWaterMark.setValue(true);
        ScreenshotSettings.waterMarkSettings.setValue("{\"text\":\"WM\",\"position\":" + TextWatermark.RIGHT_BOTTOM
                + ",\"isBackgroundColor\":true,\"backgroundColor\":" + Color.WHITE + ",\"backgroundAlpha\":255}");
        // Reloads the watermark defaults from the preferences just written; without this the task
        // would use the values loaded before the JSON changed.
        TextWatermark.defaults.loadFromPrefs();

        Bitmap image = BitmapFactory.decodeFile(save().getPath());

        // The white box fills the bottom right corner; the other corners show the screen.
        assertEquals(Color.WHITE, image.getPixel(image.getWidth() - 12, image.getHeight() - 12));
        // The bottom-left and top-right corners keep the navigation and status colours, showing
        // that the white box stays in its corner.
        assertEquals(StandInScreen.NAVIGATION, image.getPixel(1, image.getHeight() - 2));
        assertEquals(StandInScreen.STATUS, image.getPixel(image.getWidth() - 2, 1));
        // The centre must not be white, so the box does not cover the whole image.
        assertNotEquals(Color.WHITE, image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
    }

    @Test
    public void anAvifImageShowsInTheViewerAndOpensInTheEditorAtItsSize() throws Exception {
        File png = File.createTempFile("source", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            StandInScreen.screen(300, 500).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // IS_PENDING 0 marks the row as finished, so the viewer lists it without waiting for the
        // task's own write path.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "made.avif");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/avif");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/ScreenshotTouch/" + ScreenshotSettings.directoryName.getValue());
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // `avifenc` writes straight into the file the provider maps the new row to, so the entry's
        // bytes are real AVIF.
        run("avifenc", png.getPath(), mediaStore.fileOf(ContentUris.parseId(uri)).getPath());

        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class,
                PhotoViewerActivity.createViewerIntent(app, null, uri.toString(), false, false)).setup().visible().get();
        // Waits for three things: the page fragment for this URI, its image view ready to report a
        // size, and the gallery thumbnail in the cache. Reading any of them earlier could see
        // null.
        waitFor(() -> viewer.pagerAdapter.fragments.get(uri.toString()) != null
                && ((PhotoFragment) viewer.pagerAdapter.fragments.get(uri.toString())).imageView.isReady()
                && viewer.galleryAdapter.imageCache.cache.get(uri.toString()) != null);
        PhotoFragment page = (PhotoFragment) viewer.pagerAdapter.fragments.get(uri.toString());
        assertEquals(300, page.imageView.getSWidth());
        assertEquals(500, page.imageView.getSHeight());
        Bitmap thumbnail = (Bitmap) viewer.galleryAdapter.imageCache.cache.get(uri.toString());
        // The thumbnail keeps the 300:500 aspect ratio; a 120 px wide thumbnail must be
        // 500·120/300 = 200 px tall. Integer division means the check only holds exactly when the
        // width times 500 divides evenly by 300.
        assertEquals(500 * thumbnail.getWidth() / 300, thumbnail.getHeight());

        DrawingActivity editor = Robolectric.buildActivity(DrawingActivity.class,
                DrawingActivity.Launcher.INSTANCE.createIntent(app, uri.toString())).setup().get();
        waitFor(() -> editor.getCanvasView().getOriginalBitmap() != null);
        Bitmap opened = editor.getCanvasView().getOriginalBitmap();
        assertEquals(300, opened.getWidth());
        assertEquals(500, opened.getHeight());
        // (150, 2) is in the red status band, so the editor decoded the real pixels, not just the
        // header size.
        assertTrue(near(StandInScreen.STATUS, opened.getPixel(150, 2)));
    }
}
