package app.capture;

import static com.draroza.screenshot.activity.EditorTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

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

import app.screenshot.util.ScreenshotSettings;
import app.util.AppUtils;
import app.viewer.PhotoFragment;
import com.draroza.screenshot.activity.DrawingActivity;
import com.draroza.screenshot.activity.PhotoViewerActivity;

/**
 * Captures saved as AVIF (the JNI library in stubs/jni over Debian's libavif) and HEIF (the
 * HeifWriter stand-in over libheif), read back by Debian's own tools; an AVIF image that Debian's
 * avifenc made, shown by the viewer and opened by the editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AvifHeifImagesTest {
    Application app;
    StandInScreen.MediaStoreProvider mediaStore;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        mediaStore = StandInScreen.MediaStoreProvider.install();
    }

    /** AppUtils keeps the first context it gets: the next test's application starts anew. */
    @After
    public void forgetTheContext() {
        AppUtils.appContext = null;
    }

    File capture(int imageFileType) throws Exception {
        ScreenshotSettings.imageFileType.setValue(imageFileType);
        new SaveImageTask(app, new CaptureSettings(CaptureMethod.OVERLAY), StandInScreen.screen(720, 1280), null).execute();
        return mediaStore.awaitWritten(1);
    }

    static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(String.join(" ", command), 0, process.waitFor());
    }

    /** The PNG that a Debian decoder (avifdec, heif-convert) makes of the file. */
    static Bitmap decodeWith(String decoder, File file) throws Exception {
        File png = File.createTempFile("decoded", ".png");
        run(decoder, file.getPath(), png.getPath());
        return BitmapFactory.decodeFile(png.getPath());
    }

    static boolean near(int expected, int actual) {
        return Math.abs((expected >> 16 & 255) - (actual >> 16 & 255)) < 24 && Math.abs((expected >> 8 & 255) - (actual >> 8 & 255)) < 24
                && Math.abs((expected & 255) - (actual & 255)) < 24;
    }

    @Test
    public void aCaptureSavedAsAvifIsReadByAvifdecAtItsSize() throws Exception {
        File saved = capture(4);
        assertTrue(saved.getName().endsWith(".avif"));
        Bitmap image = decodeWith("avifdec", saved);
        assertEquals(720, image.getWidth());
        assertEquals(1280, image.getHeight());
        assertTrue(near(StandInScreen.STATUS, image.getPixel(360, 5)));
        assertTrue(near(StandInScreen.CONTENT, image.getPixel(40, 640)));
    }

    @Test
    public void aCaptureSavedAsHeifIsReadByLibheifAtItsSize() throws Exception {
        File saved = capture(3);
        assertTrue(saved.getName().endsWith(".heif"));
        Bitmap image = decodeWith("heif-convert", saved);
        assertEquals(720, image.getWidth());
        assertEquals(1280, image.getHeight());
        assertTrue(near(StandInScreen.CONTENT, image.getPixel(40, 640)));
    }

    @Test
    public void anAvifImageShowsInTheViewerAndOpensInTheEditorAtItsSize() throws Exception {
        File png = File.createTempFile("source", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            StandInScreen.screen(300, 500).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "made.avif");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/avif");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/ScreenshotTouch/" + ScreenshotSettings.directoryName.getValue());
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        run("avifenc", png.getPath(), mediaStore.fileOf(ContentUris.parseId(uri)).getPath());

        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class,
                PhotoViewerActivity.createViewerIntent(app, null, uri.toString(), false, false)).setup().visible().get();
        waitFor(() -> viewer.pagerAdapter.fragments.get(uri.toString()) != null
                && ((PhotoFragment) viewer.pagerAdapter.fragments.get(uri.toString())).imageView.isReady()
                && viewer.galleryAdapter.imageCache.cache.get(uri.toString()) != null);
        PhotoFragment page = (PhotoFragment) viewer.pagerAdapter.fragments.get(uri.toString());
        assertEquals(300, page.imageView.getSWidth());
        assertEquals(500, page.imageView.getSHeight());
        Bitmap thumbnail = (Bitmap) viewer.galleryAdapter.imageCache.cache.get(uri.toString());
        assertEquals(500 * thumbnail.getWidth() / 300, thumbnail.getHeight());

        DrawingActivity editor = Robolectric.buildActivity(DrawingActivity.class,
                DrawingActivity.Launcher.INSTANCE.createIntent(app, uri.toString())).setup().get();
        waitFor(() -> editor.getCanvasView().getOriginalBitmap() != null);
        Bitmap opened = editor.getCanvasView().getOriginalBitmap();
        assertEquals(300, opened.getWidth());
        assertEquals(500, opened.getHeight());
        assertTrue(near(StandInScreen.STATUS, opened.getPixel(150, 2)));
    }
}
