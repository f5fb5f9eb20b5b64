package app.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.screenshot.util.ScreenshotSettings;
import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class AppOpenAdGateTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        AppOpenAdGate.INSTANCE.setShouldShowAd(false);
        // AppUtils keeps the first Application it sees; each test has its own.
        AppUtils.appContext = context;
    }

    @Test
    public void opensAfterElevenCapturesOnceTheIntervalHasPassed() {
        // APP_OPEN_AD_HOURS defaults to 4: any time after the last ad qualifies.
        ScreenshotSettings.screenCaptureCount.setValue(11);
        ScreenshotSettings.openAppAdShowedTime.setValue(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(1));
        AppOpenAdGate.INSTANCE.prepareAppOpenAd(context);
        assertTrue(AppOpenAdGate.INSTANCE.getShouldShowAd());
    }

    @Test
    public void staysClosedForTenCaptures() {
        ScreenshotSettings.screenCaptureCount.setValue(10);
        AppOpenAdGate.INSTANCE.prepareAppOpenAd(context);
        assertFalse(AppOpenAdGate.INSTANCE.getShouldShowAd());
    }

    @Test
    public void aLoadKeepsWhatTheAdsAnswered() {
        AppOpenAdGate.loadAd(Robolectric.setupActivity(Activity.class));
        assertTrue(AppOpenAdGate.INSTANCE.isLoadingAd());
        // The stand-in gets no fill: nothing is loaded and a later return may ask again.
        ShadowLooper.idleMainLooper();
        assertFalse(AppOpenAdGate.INSTANCE.isLoadingAd());
        assertFalse(AppOpenAdGate.isAdLoaded());
    }
}
