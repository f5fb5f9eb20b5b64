package app.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;

import app.screenshot.util.ScreenshotSettings;
import app.util.AppUtils;
import app.screenshot.util.TextWatermark;
import app.support.ScreenUtils;

/** The rules a saved screenshot follows: format, bar exclusion, watermark. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SaveImageTaskTest {
    Application app;
    StandInScreen.MediaStoreProvider mediaStore;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AppUtils keeps the first Application it sees; each test has its own.
        AppUtils.appContext = app;
        mediaStore = StandInScreen.MediaStoreProvider.install();
    }

    File save() throws Exception {
        new SaveImageTask(app, new CaptureSettings(CaptureMethod.OVERLAY), StandInScreen.screen(720, 1280), null).execute();
        return mediaStore.awaitWritten(1);
    }

    byte[] head(File file) throws Exception {
        byte[] bytes = new byte[12];
        try (FileInputStream in = new FileInputStream(file)) {
            in.read(bytes);
        }
        return bytes;
    }

    @Test
    public void jpegAndWebpFollowTheFormatSetting() throws Exception {
        ScreenshotSettings.imageFileType.setValue(1);
        File jpeg = save();
        assertTrue(jpeg.getName().endsWith(".jpg"));
        assertEquals("image/jpg", mediaStore.rows.get(1L).getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals((byte) 0xFF, head(jpeg)[0]);
        assertEquals((byte) 0xD8, head(jpeg)[1]);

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
        ScreenshotSettings.excludeStatusNaviBar.setValue(3);
        int status = StandInScreen.barHeight("status_bar_height");
        int navigation = ScreenUtils.hasNavigationBar(app) ? ScreenUtils.getNavigationBarHeight(app) : 0;

        Bitmap image = BitmapFactory.decodeFile(save().getPath());

        assertTrue(status > 0);
        assertEquals(1280 - status - navigation, image.getHeight());
        assertEquals(StandInScreen.CONTENT, image.getPixel(5, 0));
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
        TextWatermark.defaults.loadFromPrefs();

        Bitmap image = BitmapFactory.decodeFile(save().getPath());

        // The white box fills the bottom right corner; the other corners show the screen.
        assertEquals(Color.WHITE, image.getPixel(image.getWidth() - 12, image.getHeight() - 12));
        assertEquals(StandInScreen.NAVIGATION, image.getPixel(1, image.getHeight() - 2));
        assertEquals(StandInScreen.STATUS, image.getPixel(image.getWidth() - 2, 1));
        assertNotEquals(Color.WHITE, image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
    }
}
