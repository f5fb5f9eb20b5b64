package app.screenshot.util;

import android.os.Build;

/**
 * Feature flags of this build, one per question. Flags that depend on the platform are read from
 * the SDK level once, when the class loads. Where callers ask one question under several names,
 * the other names read the flag that comes first.
 */
public final class AppFlags {

    public static final boolean DEBUG = false;

    // Capture through the accessibility service (GLOBAL_ACTION_TAKE_SCREENSHOT, Android 9+).
    public static final boolean accessibilityScreenshotSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    public static final boolean overlayAvailable = accessibilityScreenshotSupported;
    public static final boolean accessibilityCapture = accessibilityScreenshotSupported;

    // Capture without media projection, by the overlay service alone: off, this build captures
    // through CaptureService.
    public static final boolean useOverlayWindowService = false;
    public static final boolean useOverlayService = useOverlayWindowService;
    public static final boolean legacyCapture = useOverlayWindowService;

    // A media projection grant serves one session only (Android 14+).
    public static final boolean singleUseProjection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;

    // MediaProjectionConfig exists (Android 14+).
    public static final boolean useMediaProjectionConfig = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    public static final boolean supportsProjectionConfig = useMediaProjectionConfig;

    // The first projection frame of Android 13+ may be black and the privacy dot shows.
    public static final boolean android13Workaround = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;

    // Scoped storage: images and videos are written through MediaStore by folder and file name
    // (Android 10+).
    public static final boolean useMediaStore = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    public static final boolean useSaf = useMediaStore;
    public static final boolean useScopedStorage = useMediaStore;
    public static final boolean cacheBasedSave = useMediaStore;
    public static final boolean k = useMediaStore;

    // The save folder lies under the public Pictures directory.
    public static final boolean usePublicPicturesDir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    public static final boolean usePicturesDirectory = usePublicPicturesDir;

    // Hiding saved images from the gallery no longer works.
    public static final boolean galleryHidingDisabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    public static final boolean hideKeepFolderOption = galleryHidingDisabled;

    // HEIF can be written.
    public static final boolean heifSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    public static final boolean heifEnabled = heifSupported;
    public static final boolean imageFormat3Supported = heifSupported;
    public static final boolean isAndroidQ = heifSupported;
    public static final boolean q = heifSupported;

    // AVIF can be written.
    public static final boolean avifSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    public static final boolean avifEnabled = avifSupported;
    public static final boolean imageFormat4Supported = avifSupported;
    public static final boolean isAndroidR = avifSupported;
    public static final boolean r = avifSupported;

    // Notification actions start their activity directly, not through a receiver (Android 12
    // forbids trampolines).
    public static final boolean openViewerInActivity = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    public static final boolean editViaActivity = openViewerInActivity;

    // ACTION_CLOSE_SYSTEM_DIALOGS is refused (Android 12+), so the tile captures through an
    // activity.
    public static final boolean cannotCloseSystemDialogs = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    public static final boolean captureViaActivity = cannotCloseSystemDialogs;

    // startActivityAndCollapse takes a PendingIntent (Android 14+).
    public static final boolean collapseWithPendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;

    // Picked images open in the viewer by their content Uri, which no longer maps to a file path.
    public static final boolean useGalleryViewer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    public static final boolean nodeInfoForProjectionShot = true;
    public static final boolean nodeInfoForAccessibilityShot = true;
    public static final boolean appendAppIdEnabled = true;
    public static final boolean supportsAppLanguage = true;
    public static final boolean languageSelectable = supportsAppLanguage;
    public static final boolean isStoreBuildA = true;
    public static final boolean isStoreBuildB = false;
    public static final boolean showDetailedInfo = true;
    public static final boolean supportsCameraLens = false;
    public static final boolean showAudioInfo = true;
    public static final boolean shareDescription = true;
    public static final boolean shortLowStorageMessage = false;
    public static final boolean showSizeFirst = shortLowStorageMessage;
    public static final boolean showMenuItems = true;
    public static final boolean saveSourceUrl = true;
    public static final boolean hashtagsEnabled = true;

    private AppFlags() {
    }
}
