package app.screenshot.util;

import android.os.Build;

/**
 * Feature flags of this build, one per question. Flags that depend on the platform are read from
 * the SDK level once, when the class loads. Where call sites read one flag under another name, the
 * other names are listed beside it.
 */
public final class AppFlags {

    public static final boolean DEBUG = false;

    // Capture through the accessibility service (GLOBAL_ACTION_TAKE_SCREENSHOT, Android 9+).
    // Also read as accessibilityCapture, accessibilityScreenshotSupported.
    public static final boolean overlayAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

    // Capture without media projection, by the overlay service alone: off, this build captures
    // through CaptureService. Also read as useOverlayService, useOverlayWindowService.
    public static final boolean legacyCapture = false;

    // A media projection grant serves one session only (Android 14+).
    public static final boolean singleUseProjection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;

    // MediaProjectionConfig exists (Android 14+). Also read as useMediaProjectionConfig.
    public static final boolean supportsProjectionConfig = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;

    // The first projection frame of Android 13+ may be black and the privacy dot shows.
    public static final boolean android13Workaround = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;

    // Scoped storage: images and videos are written through MediaStore by folder and file name
    // (Android 10+). Also read as useSaf, useScopedStorage, cacheBasedSave, k.
    public static final boolean useMediaStore = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    // The save folder lies under the public Pictures directory. Also read as usePicturesDirectory.
    public static final boolean usePublicPicturesDir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    // Hiding saved images from the gallery no longer works. Also read as hideKeepFolderOption.
    public static final boolean galleryHidingDisabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    // HEIF can be written. Also read as imageFormat3Supported, heifEnabled, q, isAndroidQ.
    public static final boolean heifSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    // AVIF can be written. Also read as imageFormat4Supported, avifEnabled, r, isAndroidR.
    public static final boolean avifSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;

    // Notification actions start their activity directly, not through a receiver (Android 12
    // forbids trampolines). Also read as editViaActivity.
    public static final boolean openViewerInActivity = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;

    // ACTION_CLOSE_SYSTEM_DIALOGS is refused (Android 12+), so the tile captures through an
    // activity. Also read as captureViaActivity.
    public static final boolean cannotCloseSystemDialogs = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;

    // startActivityAndCollapse takes a PendingIntent (Android 14+).
    public static final boolean collapseWithPendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;

    // Picked images open in the viewer by their content Uri, which no longer maps to a file path.
    public static final boolean useGalleryViewer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    public static final boolean nodeInfoForProjectionShot = true;
    public static final boolean nodeInfoForAccessibilityShot = true;
    public static final boolean appendAppIdEnabled = true;
    // Also read as supportsAppLanguage.
    public static final boolean languageSelectable = true;
    public static final boolean isStoreBuildA = true;
    public static final boolean isStoreBuildB = false;
    public static final boolean showDetailedInfo = true;
    public static final boolean supportsCameraLens = false;
    public static final boolean showAudioInfo = true;
    public static final boolean shareDescription = true;
    // Also read as showSizeFirst.
    public static final boolean shortLowStorageMessage = false;
    public static final boolean showMenuItems = true;
    public static final boolean saveSourceUrl = true;
    public static final boolean hashtagsEnabled = true;

    private AppFlags() {
    }
}
