/*
 * Tests, in Robolectric, that a combine task which fails reports its error on a dialog and leaves
 * the viewer with no progress dialog. The test saves one real image, opens the photo viewer on it,
 * then starts a combine of a missing file and that image. It waits for a showing dialog with a
 * message view, then checks that the message names the missing file and that the delegate's dialog
 * field is null.
 */
package concurrent.task;

import static com.draroza.screenshot.activity.EditorTestSupport.waitFor;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.capture.StandInScreen;
import app.capture2.SafUtils;
import app.capture2.SaveImageSuccess;
import app.screenshot.util.ScreenshotSettings;
import app.util.AppUtils;
import app.viewer.ImageCollage;
import com.draroza.screenshot.activity.PhotoViewerActivity;

/** A background task of the app that fails hands its error to the screen that started it. */
@RunWith(RobolectricTestRunner.class)
public class AsyncTaskTest {

    /**
     * Runs before every test method, so the assignment comes ahead of any app code the test
     * reaches.
     */
    @Before
    public void settingsOfThisTestsApplication() {
        // AppUtils keeps the first Application it sees; each test has its own.
        AppUtils.appContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void combiningAnImageThatIsGoneShowsTheErrorAndClosesTheProgress() {
        StandInScreen.MediaStoreProvider.install();
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        // The cast assumes the save succeeded; any other result type throws ClassCastException
        // here, so the test fails before the combine starts.
        String saved = ((SaveImageSuccess) SafUtils.saveToSaf(RuntimeEnvironment.getApplication(), bitmap, "a.png", 0, 100,
                ScreenshotSettings.directoryName.getValue(), null)).getUri().toString();
        // setup() creates, starts and resumes the viewer, so its delegate exists before the
        // combine uses it.
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class,
                PhotoViewerActivity.createViewerIntent(RuntimeEnvironment.getApplication(), null, saved, false, false)).setup().get();
        // The path names a file in the app's files folder that is never created, so it is the
        // image that is gone.
        String gone = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.png").getPath();

        // The missing path comes first in the list, ahead of the saved image.
        ImageCollage.CombineDialogs.INSTANCE.startCombine(viewer, viewer.delegate, new ArrayList<>(List.of(gone, saved)),
                new ImageCollage.CombineOption(false, 0, Color.WHITE, 90, false));

        // The failure comes from a background task, so the test polls until the latest dialog
        // shows and has a message view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // The message is also the failure text, so a mismatch prints what the dialog said.
        assertTrue(message, message.contains("gone.png"));
        assertNull(viewer.delegate.dialog);
    }
}
