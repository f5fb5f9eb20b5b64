package app.capture2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {

    private Dialog enforce(String blockVersions) {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("BLOCK_VERSIONS", blockVersions));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RemoteConfigManager.INSTANCE.enforceMinimumVersion(activity);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aBlockedRangeOrVersionStopsTheApp() {
        // The app's version code is 1.
        Dialog dialog = enforce("7, 0-3");
        assertTrue(dialog != null && dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void otherVersionsPass() {
        assertNull(enforce("7, 2-3"));
    }
}
