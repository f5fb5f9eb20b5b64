/*
 * Sets up process-wide services when the app starts, and decides whether to show an app-open ad
 * each time the process comes to the foreground. onCreate installs the crash handler before
 * super.onCreate and creates the service notification channel. It then registers a user-present
 * receiver, starts Firebase and remote config, applies the theme and language settings, and
 * registers itself with ProcessLifecycleOwner so that onForegroundApp runs on each ON_START.
 * onForegroundApp shares state with AppOpenAdGate, namely the isShowingAd flag and the loaded ad,
 * and with the stored last-shown time. It also reads APP_OPEN_AD_HOURS from remote config, which
 * onCreate sets up first.
 */
package com.draroza.screenshot;

import ads.AdInitializer;
import app.ads.AppOpenAdGate;
import ads.AppOpenAdTask;
import app.menu.BaseApplication;
import app.billing.RefundChecker;
import app.screenshot.util.AppFlags;
import app.screenshot.util.ScreenshotDatabase;
import app.screenshot.util.ScreenshotSettings;
import app.screenshot.util.ScreenshotUtils;
import concurrent.TaskExecutor;
import locale.AppLocales;
import app.screenshot.OverlayWakeupReceiver;
import support.CaptureActivityCallbacks;
import app.capture2.RemoteConfigManager;
import app.compat.TaskRunnable;
import common.CrashHandler;
import ui.ThemeHelper;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.draroza.screenshot.activity.CropImageActivity;
import com.draroza.screenshot.activity.DrawingActivity;
import com.draroza.screenshot.activity.MainActivity;
import com.draroza.screenshot.activity.ManageFolderActivity;
import com.draroza.screenshot.activity.PhotoViewerActivity;
import com.draroza.screenshot.activity.RecordingSettingsActivity;
import com.draroza.screenshot.activity.WaterMarkSettingsActivity;
import com.draroza.screenshot.activity.WebBrowserActivity;

import java.util.concurrent.TimeUnit;

import unnamed.CustomizedExceptionHandler;

public class MyApplication extends BaseApplication implements LifecycleObserver {

  public static final int UNUSED_FLAG = 0;

  /**
   * Held as a field so that the same receiver instance stays registered for ACTION_USER_PRESENT.
   */
  public final OverlayWakeupReceiver userPresentReceiver = new OverlayWakeupReceiver();

  @Override
  public final Object getDatabase() {
    return ScreenshotDatabase.Holder.instance;
  }

  @Override
  public final void onCreate() {
    // Set before anything else so that failures in the rest of startup, including super.onCreate,
    // reach this handler.
    Thread.setDefaultUncaughtExceptionHandler(new CustomizedExceptionHandler("StackTraces"));
    // The crash report screen's Cancel starts the launcher screen again.
    CrashHandler.restartActivityClass = MainActivity.class;
    super.onCreate();

    ScreenshotUtils.createServiceChannel(this);

    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_USER_PRESENT);
    registerReceiver(userPresentReceiver, filter);

    // init firebase
    FirebaseApp.initializeApp(this);
    // init remote config
    try {
      // Any exception from the remote config setup is swallowed so that it cannot abort app
      // startup.
      RemoteConfigManager.configureRemoteConfig();
    } catch (Exception ignored) {
    }

    ThemeHelper.setNightMode(ScreenshotSettings.darkMode.getValue());

    if (AppFlags.supportsProjectionConfig) {
      registerActivityLifecycleCallbacks(new CaptureActivityCallbacks());
    }

    if (AppFlags.supportsAppLanguage) {
      String languageCode = ScreenshotSettings.languageCode.getValue();
      // An empty stored code maps to the empty locale list instead of being parsed as language
      // tags.
      AppLocales localeList = languageCode.isEmpty() ? AppLocales.EMPTY : AppLocales.fromTags(languageCode);
      ThemeHelper.setLocales(localeList);
    }

    // After this, every process-level ON_START reaches onForegroundApp through
    // MyApplication_LifecycleAdapter.
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

    if (!RefundChecker.HAS_REMOVED_ADS.getValue()) {
      // This background task is started on its own thread only while ads have not been removed.
      new Thread(new TaskRunnable(this, 6)).start();
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onForegroundApp() {
    // Each early return leaves the ad unshown: when ads are removed, when no activity is tracked,
    // when an ad is already on screen, or when no ad is loaded yet, in which case a load is
    // started instead.
    if (RefundChecker.HAS_REMOVED_ADS.getValue()) return;
    Activity currentActivity = BaseApplication.currentActivity;
    if (currentActivity == null) return;

    new AdInitializer();
    if (AppOpenAdGate.isShowingAd) return;
    if (!AppOpenAdGate.isAdLoaded()) {
      AppOpenAdGate.loadAd(currentActivity);
      return;
    }

    long hours = FirebaseRemoteConfig.getInstance().getLong("APP_OPEN_AD_HOURS");
    // A zero or negative interval from remote config turns the app-open ad off entirely.
    if (hours <= 0L) return;

    // show the ad at most once within the configured number of hours
    long lastShownTime = ScreenshotSettings.openAppAdShowedTime.getValue();
    if (lastShownTime != 0L) {
      // Example: with hours = 4 and the ad last shown at time T, the next allowed time is T +
      // 14,400,000 ms, and any start at or before that time returns. A stored 0 means the ad was
      // never shown, so the wait is skipped.
      long nextAllowedTime = TimeUnit.HOURS.toMillis(hours) + lastShownTime;
      if (System.currentTimeMillis() <= nextAllowedTime) return;
    }

    // Only these app screens may host the ad; any other foreground activity returns without
    // showing it.
    if (currentActivity instanceof MainActivity || currentActivity instanceof PhotoViewerActivity
            || currentActivity instanceof CropImageActivity || currentActivity instanceof DrawingActivity
            || currentActivity instanceof RecordingSettingsActivity || currentActivity instanceof WaterMarkSettingsActivity
            || currentActivity instanceof WebBrowserActivity || currentActivity instanceof ManageFolderActivity) {
      // The flag is set before the task is queued, so a second ON_START that arrives in the
      // meantime stops at the isShowingAd check.
      AppOpenAdGate.isShowingAd = true;
      TaskExecutor.INSTANCE.execute(new AppOpenAdTask());
    }
  }
}
