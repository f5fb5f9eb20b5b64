/*
 * Holds the app's stored preferences as static typed setting objects and turns them into concrete
 * capture decisions: output file names, image formats and MIME types, audio source, notification
 * type and the folder a screenshot is written to. The static block binds each field to its storage
 * key and default, then runs migrations that derive newer settings from older ones. File naming
 * flows from buildFileBaseName into the extension builders and getShotFile, which hands the name
 * to getShotPathOnScoped2 or getShotPathOnLegacy2. These two try a chain of directory getters in a
 * fixed order and, if every attempt fails, throw ShotPathException carrying the collected error
 * text. checkAndNotifyLowStorage can reuse that resolution to measure free space before a capture
 * and reports any problem as a toast.
 */
package app.screenshot.util;

import app.screenshot.AppLabel;

import app.capture2.CaptureException;
import app.capture2.CommonUtils2;

import app.support.FileUtils;
import app.support.ImageUtils;
import app.support.ScreenUtils;
import app.support.ToastUtils;

import app.util.AppUtils;

import docs.SafDocument;
import docs.SafDocuments;
import docs.UriPermissions;

import log.Logger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import drawing.TextStyle;

import settings.BooleanSetting;
import settings.IntSetting;
import settings.LongSetting;
import settings.StringSetting;

import com.draroza.screenshot.R;
import com.draroza.screenshot.activity.RecordingSettingsActivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract with only static members, so it is used without instances; the first access to
 * any member runs the static block, including its migrations.
 */
public abstract class ScreenshotSettings {

    /**
     * Each setting field is declared without a value and gets its storage key and default in the
     * static block; the key string, not the field name, identifies the stored value, as
     * android14SecurityPolicyShown shows.
     */
    public static final IntSetting iconSizeType;
    public static final IntSetting iconAlpha;
    public static final IntSetting iconPositionX;
    public static final IntSetting iconPositionY;
    public static final BooleanSetting showOverlayIcon;
    public static final BooleanSetting lockOverlayIcon;

    public static final BooleanSetting captureByShaking;

    // - Storage
    public static final StringSetting savePath;
    public static final StringSetting safSavePath;
    public static final StringSetting directoryName;
    public static final StringSetting filenamePrefix;
    public static final StringSetting filenameFormat;
    /**
     * Holds an image type code read by getCompressFormat, getValidImageFileType and the name
     * builders; its default 1 means JPG in all of them.
     */
    public static final IntSetting imageFileType;
    public static final IntSetting jpegFileQuality;
    public static final IntSetting editorSaveQuality;

    // - Screenshot
    public static final BooleanSetting vibrateWhenCapture;
    public static final IntSetting actionAfterCapture;

    public static final BooleanSetting userStartedService;
    public static final IntSetting delayBeforeCapture;

    // - Notification System
    public static final IntSetting notificationIndex;

    // - Recording Settings
    public static final BooleanSetting enableRecordingScreen;
    public static final IntSetting recordingResolutionWidth;
    public static final IntSetting recordingFrameRate;
    public static final IntSetting recordingBitRate;
    /**
     * Older on/off audio flag; getRecordingAudioSource still falls back to it while
     * recordingAudioSource holds noneValue.
     */
    public static final BooleanSetting recordingAudio;
    public static final IntSetting recordingBackCompatStateV2;
    public static final BooleanSetting recordingStopViewClicked;

    // - recentShareVideoIntent
    public static final StringSetting recentShareImageIntent;
    public static final StringSetting recentShareVideoIntent;

    public static final IntSetting textRecognizerScript;
    public static final StringSetting drawingSettings;
    public static final StringSetting drawingRecentEmoji;

    // - General
    public static final BooleanSetting showNotificationScreenshot;
    public static final BooleanSetting activateStartUp;
    public static final IntSetting updateNoticeVersion;
    public static final BooleanSetting fillTypeTooltipShown;
    public static final BooleanSetting blurTooltipShown;
    public static final BooleanSetting fitCenterTooltipShown;
    public static final BooleanSetting overlayPaused;
    public static final IntSetting excludeStatusNaviBar;
    public static final BooleanSetting showGalleryInViewer;
    public static final StringSetting cropRatioValue;
    /**
     * Both canvas limits default to 2048.
     */
    public static final IntSetting canvasMaxBitmapWidth;
    public static final IntSetting canvasMaxBitmapHeight;
    public static final BooleanSetting enableWaterMark;
    /**
     * Stored as JSON text defaulting to "{}", as combineImagesOptions is, while drawingRecentEmoji
     * defaults to "[]".
     */
    public static final StringSetting waterMarkSettings;
    public static final BooleanSetting hideStatusBarIcon;
    public static final BooleanSetting minimizeSettings;
    public static final IntSetting shakingSensitivity;
    public static final IntSetting screenCaptureCount;
    public static final IntSetting videoRecordingCount;
    public static final BooleanSetting appRatingDialogShown;
    public static final BooleanSetting removeAdsDialogShown;
    public static final IntSetting slideshowDelay;
    public static final IntSetting toastDurationMillis;
    /**
     * Raw stored value; read it through getControlNotificationType, which maps 2 to 0 on Android
     * 8.0 (API 26) and later.
     */
    public static final IntSetting controlNotificationType;

    // - Directory List
    public static final StringSetting directoryList;
    /**
     * Name of the array inside the JSON kept in directoryList, so the stored shape is
     * {"directoryList":["A","B"]}; the default "{}" lacks it, and getDirectoryList then returns
     * just directoryName.
     */
    public static final String directoryListKey = "directoryList";
    public static final BooleanSetting showOverlayFolder;
    public static final StringSetting directoryNameForRestore;
    public static final BooleanSetting showFolderIcon;

    public static final IntSetting imageResizeType;
    public static final BooleanSetting imagePngHasAlpha;
    public static final BooleanSetting hideImageAndroidGallery;

    public static final StringSetting lastZipFilename;

    public static final BooleanSetting photoviewerMultipleTooltipShown;
    public static final BooleanSetting photoviewerExpandTooltipShown;

    // - Overlay Button
    public static final BooleanSetting showGalleryButton;
    public static final BooleanSetting showFolderButton;
    public static final BooleanSetting showButtonText;
    public static final BooleanSetting showPhotoviewerBelowOverlay;

    // - VideoCodec
    public static final StringSetting avcVideoCodecName;
    /**
     * Default -1; the static block only checks whether a value was ever stored, and while none
     * was, it sets recordingSettingsRedDotVersion to 4.
     */
    public static final IntSetting videoCodecSettingFlag;

    public static final BooleanSetting stopVideoRecordingByShaking;
    public static final BooleanSetting stopVideoRecordingByHiddenOverlay;

    public static final BooleanSetting recordingByOsDefaultRecorder;
    public static final IntSetting recordingSettingsRedDotVersion;

    public static final BooleanSetting showConfirmWhenHardwareShortcut;
    public static final BooleanSetting showConfirmWhenEditorSaving;
    public static final BooleanSetting blockCapturingWhenStorageLow;
    /**
     * Threshold compared in checkAndNotifyLowStorage with the figure from
     * ScreenshotUtils.getAvailableMegabytes; default 150, while warningStorageSize defaults to
     * 300.
     */
    public static final IntSetting blockCapturingStorageSize;
    public static final BooleanSetting warningWhenStorageLow;
    public static final IntSetting warningStorageSize;

    public static final BooleanSetting stopVideoRecordingHiddenOverlayLeftPosition;

    public static final IntSetting darkMode;
    /**
     * Default of recordingAudioSource meaning no source was picked yet; getRecordingAudioSource
     * then derives 1 or 0 from recordingAudio.
     */
    public static final int noneValue = -1;
    public static final int audioSourceEnabled = 1;
    /**
     * Source value that getRecordingAudioSource downgrades to audioSourceEnabled below Android 10
     * (API 29, Build.VERSION_CODES.Q).
     */
    public static final int audioSourceApi29 = 2;
    public static final IntSetting recordingAudioSource;

    public static final BooleanSetting android14SecurityPolicyShown;

    public static final BooleanSetting useHevcVideoEncoder;

    public static final IntSetting overlayIconId;

    public static final BooleanSetting neverAgainXioamiGuide;

    public static final BooleanSetting premiumFreeShown;

    public static final BooleanSetting captureByAccessibility;

    /**
     * Numeric choices for actionOnLongPressIcon; its default is firstMode, and the migration in
     * the static block stores either firstMode or 0, a value outside this set.
     */
    public static final int firstMode = 1;
    public static final int secondMode = 2;
    public static final int thirdMode = 3;
    public static final int fourthMode = 4;
    public static final int fifthMode = 5;

    public static final IntSetting actionOnLongPressIcon;

    public static final BooleanSetting shownPermissionNotice;

    public static final LongSetting openAppAdShowedTime;

    public static final IntSetting writePdfImageQuality;
    public static final StringSetting combineImagesOptions;
    /**
     * Code consumed by buildFileBaseName: 0 adds nothing, 1 the app label, 2 the label or else the
     * package name, 3 the package name.
     */
    public static final IntSetting appendAppIdToFilenameFlag;

    public static final IntSetting stitchImageType;
    public static final IntSetting stitchImageQuality;
    /**
     * Default Color.WHITE, the int 0xFFFFFFFF, which is -1 as a signed int.
     */
    public static final IntSetting stitchBgColor;

    // - Check For Update
    public static final LongSetting checkForUpdateTimestamp;
    public static final BooleanSetting checkForUpdate;

    // - language

    public static final StringSetting languageCode;

    static {
        // Keys mix snake_case and camelCase spellings; a changed key string no longer matches
        // values stored under the old one.
        iconSizeType = new IntSetting("icon_size_type", 0);
        iconSizeType.dirty = true;
        iconAlpha = new IntSetting("icon_alpha", 50);
        iconAlpha.dirty = true;
        iconPositionX = new IntSetting("icon_position_x", 0);
        iconPositionX.dirty = true;
        iconPositionY = new IntSetting("icon_position_y", 100);
        iconPositionY.dirty = true;
        showOverlayIcon = new BooleanSetting("show_overlay_icon", true);
        showOverlayIcon.dirty = true;
        lockOverlayIcon = new BooleanSetting("lockOverlayIcon", false);
        lockOverlayIcon.dirty = true;
        captureByShaking = new BooleanSetting("capture_by_shaking", false);
        captureByShaking.dirty = true;
        savePath = new StringSetting("save_path", "");
        savePath.dirty = true;
        safSavePath = new StringSetting("saf_save_path", "");
        safSavePath.dirty = true;
        directoryName = new StringSetting("directory_name", "Screenshot");
        directoryName.dirty = true;
        filenamePrefix = new StringSetting("filename_prefix", "Screenshot");
        filenamePrefix.dirty = true;
        filenameFormat = new StringSetting("filename_format", "yyyy-MM-dd_HHmmss");
        imageFileType = new IntSetting("image_file_type", 1);
        imageFileType.dirty = true;
        jpegFileQuality = new IntSetting("jpeg_file_quality", 100);
        jpegFileQuality.dirty = true;
        editorSaveQuality = new IntSetting("editor_save_quality", 100);
        editorSaveQuality.dirty = true;
        vibrateWhenCapture = new BooleanSetting("vibrate_when_capture", true);
        vibrateWhenCapture.dirty = true;
        actionAfterCapture = new IntSetting("action_after_capture", 1);
        actionAfterCapture.dirty = true;
        userStartedService = new BooleanSetting("userStartedService", false);
        delayBeforeCapture = new IntSetting("delayBeforeCapture", 0);
        delayBeforeCapture.dirty = true;
        notificationIndex = new IntSetting("notificationIndex", 0);
        enableRecordingScreen = new BooleanSetting("enableRecordingScreen", true);
        enableRecordingScreen.dirty = true;
        recordingResolutionWidth = new IntSetting("recordingResolutionWidth", 720);
        recordingResolutionWidth.dirty = true;
        recordingFrameRate = new IntSetting("recordingFrameRate", 30);
        recordingFrameRate.dirty = true;
        // Default bit rate is 3 × 1024 × 1024 = 3,145,728.
        recordingBitRate = new IntSetting("recordingBitRate", 1024 * 1024 * 3);
        recordingBitRate.dirty = true;
        recordingAudio = new BooleanSetting("recordingAudio", false);
        recordingAudio.dirty = true;
        recordingBackCompatStateV2 = new IntSetting("recordingBackCompatStateV2", 0);
        recordingStopViewClicked = new BooleanSetting("recordingStopViewClicked", false);
        recordingStopViewClicked.dirty = true;
        recentShareImageIntent = new StringSetting("recentShareImageIntent", "");
        recentShareImageIntent.dirty = true;
        recentShareVideoIntent = new StringSetting("recentShareVideoIntent", "");
        recentShareVideoIntent.dirty = true;
        new LongSetting("rewardedItemExpiredTime").dirty = true;
        new LongSetting("rewardedAdsClickTime").dirty = true;
        textRecognizerScript = new IntSetting("textRecognizerScript", -1);
        textRecognizerScript.dirty = true;
        drawingSettings = new StringSetting("drawingSettings", "");
        drawingSettings.dirty = true;
        drawingRecentEmoji = new StringSetting("drawingRecentEmoji", "[]");
        drawingRecentEmoji.dirty = true;
        showNotificationScreenshot = new BooleanSetting("showNotificationScreenshot", true);
        showNotificationScreenshot.dirty = true;
        activateStartUp = new BooleanSetting("activateStartUp", true);
        activateStartUp.dirty = true;
        updateNoticeVersion = new IntSetting("updateNoticeVersion", 0);
        updateNoticeVersion.dirty = true;
        fillTypeTooltipShown = new BooleanSetting("fillTypeTooltipShown", false);
        fillTypeTooltipShown.dirty = true;
        blurTooltipShown = new BooleanSetting("blurTooltipShown", false);
        blurTooltipShown.dirty = true;
        fitCenterTooltipShown = new BooleanSetting("fitCenterTooltipShown", false);
        fitCenterTooltipShown.dirty = true;
        overlayPaused = new BooleanSetting("overlayPaused", false);
        excludeStatusNaviBar = new IntSetting("excludeStatusNaviBar", 0);
        excludeStatusNaviBar.dirty = true;
        // Local only: its value feeds the controlNotificationType migration below and is not
        // exposed as a field.
        BooleanSetting showServiceNotification = new BooleanSetting("showServiceNotification", true);
        showGalleryInViewer = new BooleanSetting("showGalleryInViewer", true);
        showGalleryInViewer.dirty = true;
        cropRatioValue = new StringSetting("cropRatioValue", "free");
        cropRatioValue.dirty = true;
        canvasMaxBitmapWidth = new IntSetting("canvasMaxBitmapWidth", 2048);
        canvasMaxBitmapHeight = new IntSetting("canvasMaxBitmapHeight", 2048);
        enableWaterMark = new BooleanSetting("enableWaterMark", false);
        enableWaterMark.dirty = true;
        waterMarkSettings = new StringSetting("waterMarkSettings", "{}");
        waterMarkSettings.dirty = true;
        hideStatusBarIcon = new BooleanSetting("hideStatusBarIcon", false);
        hideStatusBarIcon.dirty = true;
        minimizeSettings = new BooleanSetting("minimizeSettings", false);
        shakingSensitivity = new IntSetting("shakingSensitivity", 11);
        shakingSensitivity.dirty = true;
        screenCaptureCount = new IntSetting("screenCaptureCount", 0);
        videoRecordingCount = new IntSetting("videoRecordingCount", 0);
        appRatingDialogShown = new BooleanSetting("appRatingDialogShown", false);
        removeAdsDialogShown = new BooleanSetting("removeAdsDialogShown", false);
        slideshowDelay = new IntSetting("slideshowDelay", 1000);
        slideshowDelay.dirty = true;
        toastDurationMillis = new IntSetting("toastDurationMillis", 2000);
        toastDurationMillis.dirty = true;
        controlNotificationType = new IntSetting("controlNotificationType", 0);
        controlNotificationType.dirty = true;
        directoryList = new StringSetting("directoryList", "{}");
        showOverlayFolder = new BooleanSetting("showOverlayFolder", false);
        showOverlayFolder.dirty = true;
        directoryNameForRestore = new StringSetting("directoryNameForRestore", "");
        showFolderIcon = new BooleanSetting("showFolderIcon", true);
        showFolderIcon.dirty = true;
        imageResizeType = new IntSetting("imageResizeType", 0);
        imageResizeType.dirty = true;
        imagePngHasAlpha = new BooleanSetting("imagePngHasAlpha", false);
        imagePngHasAlpha.dirty = true;
        hideImageAndroidGallery = new BooleanSetting("hideImageAndroidGallery", false);
        hideImageAndroidGallery.dirty = true;
        lastZipFilename = new StringSetting("lastZipFilename", "screenshot");
        lastZipFilename.dirty = true;
        photoviewerMultipleTooltipShown = new BooleanSetting("photoviewerMultipleTooltipShown", false);
        photoviewerMultipleTooltipShown.dirty = true;
        photoviewerExpandTooltipShown = new BooleanSetting("photoviewerExpandTooltipShown", false);
        photoviewerExpandTooltipShown.dirty = true;
        showGalleryButton = new BooleanSetting("showGalleryButton", true);
        showGalleryButton.dirty = true;
        showFolderButton = new BooleanSetting("showFolderButton", true);
        showFolderButton.dirty = true;
        showButtonText = new BooleanSetting("showButtonText", true);
        showButtonText.dirty = true;
        showPhotoviewerBelowOverlay = new BooleanSetting("showPhotoviewerBelowOverlay", true);
        showPhotoviewerBelowOverlay.dirty = true;
        avcVideoCodecName = new StringSetting("avcVideoCodecName", "");
        videoCodecSettingFlag = new IntSetting("videoCodecSettingFlag", -1);
        stopVideoRecordingByShaking = new BooleanSetting("stopVideoRecordingByShaking", true);
        stopVideoRecordingByShaking.dirty = true;
        stopVideoRecordingByHiddenOverlay = new BooleanSetting("stopVideoRecordingByHiddenOverlay", true);
        stopVideoRecordingByHiddenOverlay.dirty = true;
        new BooleanSetting("captureSecuredByAssist", true).dirty = true;
        recordingByOsDefaultRecorder = new BooleanSetting("recordingByOsDefaultRecorder", true);
        recordingByOsDefaultRecorder.dirty = true;
        // Local only; feeds the actionOnLongPressIcon migration below.
        BooleanSetting recordingByLongClick = new BooleanSetting("recordingByLongClick", true);
        recordingByLongClick.dirty = true;
        recordingSettingsRedDotVersion = new IntSetting("recordingSettingsRedDotVersion", 0);
        showConfirmWhenHardwareShortcut = new BooleanSetting("showConfirmWhenHardwareShortcut", true);
        showConfirmWhenHardwareShortcut.dirty = true;
        showConfirmWhenEditorSaving = new BooleanSetting("showConfirmWhenEditorSaving", false);
        showConfirmWhenEditorSaving.dirty = true;
        blockCapturingWhenStorageLow = new BooleanSetting("blockCapturingWhenStorageLow", true);
        blockCapturingWhenStorageLow.dirty = true;
        blockCapturingStorageSize = new IntSetting("blockCapturingStorageSize", 150);
        blockCapturingStorageSize.dirty = true;
        warningWhenStorageLow = new BooleanSetting("warningWhenStorageLow", true);
        warningWhenStorageLow.dirty = true;
        warningStorageSize = new IntSetting("warningStorageSize", 300);
        warningStorageSize.dirty = true;
        stopVideoRecordingHiddenOverlayLeftPosition = new BooleanSetting("stopVideoRecordingHiddenOverlayLeftPosition", false);
        stopVideoRecordingHiddenOverlayLeftPosition.dirty = true;
        darkMode = new IntSetting("darkMode", 1);
        darkMode.dirty = true;
        recordingAudioSource = new IntSetting("recordingAudioSource", -1);
        recordingAudioSource.dirty = true;
        // The key carries a "_v3" suffix, so it differs from the field name.
        android14SecurityPolicyShown = new BooleanSetting("android14SecurityPolicyShown_v3", false);
        android14SecurityPolicyShown.dirty = true;
        useHevcVideoEncoder = new BooleanSetting("useHevcVideoEncoder", false);
        useHevcVideoEncoder.dirty = true;
        new IntSetting("recoverAlArmManagerCount", 0);
        new IntSetting("recoverWakeUpCount", 0);
        overlayIconId = new IntSetting("overlayIconId", 0);
        overlayIconId.dirty = true;
        neverAgainXioamiGuide = new BooleanSetting("neverAgainXioamiGuide", false);
        neverAgainXioamiGuide.dirty = true;
        premiumFreeShown = new BooleanSetting("premiumFreeShown", false);
        premiumFreeShown.dirty = true;
        captureByAccessibility = new BooleanSetting("captureByAccessibility", false);
        captureByAccessibility.dirty = true;
        actionOnLongPressIcon = new IntSetting("actionOnLongPressIcon", firstMode);
        actionOnLongPressIcon.dirty = true;
        shownPermissionNotice = new BooleanSetting("shownPermissionNotice", false);
        shownPermissionNotice.dirty = true;
        openAppAdShowedTime = new LongSetting("openAppAdShowedTime");
        openAppAdShowedTime.dirty = true;
        new LongSetting("fullscreenAdsShowedTime");
        writePdfImageQuality = new IntSetting("writePdfImageQuality", 100);
        writePdfImageQuality.dirty = true;
        combineImagesOptions = new StringSetting("combineImagesOptions", "{}");
        combineImagesOptions.dirty = true;
        // Local only; feeds the appendAppIdToFilenameFlag migration below.
        BooleanSetting appendAppIdToFilename = new BooleanSetting("appendAppIdToFilename", false);
        appendAppIdToFilename.dirty = true;
        appendAppIdToFilenameFlag = new IntSetting("appendAppIdToFilenameFlag", 0);
        appendAppIdToFilenameFlag.dirty = true;
        stitchImageType = new IntSetting("stitchImageType", 0);
        stitchImageType.dirty = true;
        stitchImageQuality = new IntSetting("stitchImageQuality", 100);
        stitchImageQuality.dirty = true;
        stitchBgColor = new IntSetting("stitchBgColor", Color.WHITE);
        stitchBgColor.dirty = true;
        checkForUpdateTimestamp = new LongSetting("checkForUpdateTimestamp");
        checkForUpdateTimestamp.dirty = true;
        checkForUpdate = new BooleanSetting("checkForUpdate", true);
        checkForUpdate.dirty = true;
        languageCode = new StringSetting("languageCode", "");
        languageCode.dirty = true;

        // Migrations run after every setting exists because they read and write several of them;
        // the catch-all keeps class loading from failing, but one throwing step skips every
        // migration after it.
        try {

            // When updateNoticeVersion still holds 0 and minimizeSettings was never stored,
            // minimizeSettings becomes true; once a value is stored, later loads leave it alone.
            if (updateNoticeVersion.getValue() == 0 && !minimizeSettings.hasStoredValue()) {
                minimizeSettings.setValue(true);
            }

            // Runs only when the older flag showServiceNotification is off and no type was stored
            // yet. Example: API 24 stores 2; API 26 stores 0, which is also how
            // getControlNotificationType reads a stored 2 there.
            if (!showServiceNotification.getValue() && !controlNotificationType.hasStoredValue()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    controlNotificationType.setValue(0);
                } else {
                    controlNotificationType.setValue(2);
                }
            }

            // Sets the red dot version to 4 on every class load until videoCodecSettingFlag gets a
            // stored value.
            if (!videoCodecSettingFlag.hasStoredValue()) {
                recordingSettingsRedDotVersion.setValue(4);
            }

            // This runs on every class load, so on Android 8+ getCustomSavePath stops at its
            // empty-path check and getShotPathOnLegacy2 moves on to its fallbacks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // SavePath is disabled Android 8+
                savePath.setValue("");
            }

            // Maps the older recordingByLongClick flag: true stores firstMode (1), false stores 0.
            if (!actionOnLongPressIcon.hasStoredValue()) {
                actionOnLongPressIcon.setValue(recordingByLongClick.getValue() ? firstMode : 0);
            }

            // Maps appendAppIdToFilename: true stores 2, which buildFileBaseName reads as app
            // label with package-name fallback; false stores 0, adding nothing.
            if (!appendAppIdToFilenameFlag.hasStoredValue()) {
                appendAppIdToFilenameFlag.setValue(appendAppIdToFilename.getValue() ? 2 : 0);
            }
        } catch (Exception ignore){
        } catch (ExceptionInInitializerError e){
        }
    }

    /**
     * Sets the name before broadcasting, so whatever handles ACTION_NOTIFICATION_UPDATE through
     * the app-wide LocalBroadcastManager already reads the new directoryName.
     */
    public static void updateDirectoryNameAndNotify(String initName) {
        directoryName.setValue(initName);
        CommonUtils2.sendAction("ACTION_NOTIFICATION_UPDATE", LocalBroadcastManager.getInstance(AppUtils.getAppContext()));
    }

    /**
     * Compares the mapped value, so a stored 2 on Android 8+ counts as 0, not 1.
     */
    public static final boolean isControlNotificationTypeOne(){
        return getControlNotificationType() == 1;
    }

    /**
     * Converts a disk-full IOException into StorageFullException and returns normally for anything
     * else, including IOExceptions with a null message and ShotPathException, which must be
     * unchecked because getShotPathOnScoped2 throws it without a throws clause. The path resolvers
     * call this first in their catch blocks, outside the nested try, so a full device ends the
     * fallback chain instead of trying the next directory.
     */
    public static void throwIfNoSpaceLeft(Exception e) {
        if (!(e instanceof IOException)) {
            return;
        }
        final String msg = e.getMessage();
        // Matches either the errno name or its usual text, so a message such as "write failed:
        // ENOSPC (No space left on device)" passes both tests.
        if (msg != null && (msg.contains("ENOSPC") || msg.contains("No space left on device"))) {
            throw new StorageFullException(e);
        }
    }

    /**
     * Example: a stored 2 reads as 0 on API 26 and stays 2 on API 25; every other value passes
     * through unchanged.
     */
    public static int getControlNotificationType() {
        int value = controlNotificationType.getValue();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (value == 2) {
                value = 0;
            }
        }
        return value;
    }

    /**
     * Resolves <savePath>/<directoryName>/<filename>, creating both folders when needed. Returns
     * the directory itself for a null or empty filename, and creates an empty file only when
     * createFile is true and nothing is there yet. Every failure surfaces as ShotPathException
     * tagged with the step that failed.
     */
    public static File getCustomSavePath(String filename, boolean createFile) throws IOException {
        if (!ScreenshotUtils.hasRequiredPermissions()) {
            throw new ShotPathException("getCustomSavePath#1 checkPermissionExternalStorage() failed");
        }

        String saveDir = savePath.getValue();
        if (TextUtils.isEmpty(saveDir)) {
            throw new ShotPathException("getCustomSavePath#2 savePath is empty");
        }

        File dir = new File(saveDir);
        // A plain file at the directory path would block mkdirs, so it is deleted first; the
        // boolean results of delete and mkdirs are ignored and the isDirectory re-check is the
        // real success test, a pattern every getter below repeats.
        if (!dir.isDirectory()) {
            dir.delete();
            dir.mkdirs();
            if (!dir.isDirectory()) {
                throw new ShotPathException(
                        "getCustomSavePath#3 Failed create customSaveDir");
            }
        }

        dir = new File(dir, directoryName.getValue());
        if (!dir.isDirectory()) {
            dir.delete();
            dir.mkdirs();
            if (!dir.isDirectory()) {
                throw new ShotPathException(
                        "getCustomSavePath#3 Failed create shot dir");
            }
        }

        if (TextUtils.isEmpty(filename)) {
            return dir;
        }

        File filePath = new File(dir, filename);
        if (createFile && !filePath.exists()) {
            // createNewFile returns false when the file already exists, so the exists re-check
            // accepts a file created between the two calls and fails only when neither holds.
            if (!filePath.createNewFile() && !filePath.exists()) {
                throw new ShotPathException("getCustomSavePath#4 createNewFile() failed");
            }
        }

        return filePath;
    }

    /**
     * Reads the JSON in directoryList, skips empty entries, keeps duplicates, and makes sure
     * directoryName is present by inserting it at index 0 when no entry matches it ignoring case.
     * Example: stored ["Work","screenshot"] with directoryName "Screenshot" returns both
     * unchanged; stored ["Work"] returns ["Screenshot","Work"].
     */
    public static ArrayList<String> getDirectoryList() {
        ArrayList<String> list = new ArrayList<>();
        String defaultDirName = directoryName.getValue();
        boolean foundDefaultDirName = false;
        try {
            JSONObject root = new JSONObject(directoryList.getValue());
            JSONArray dirList = root.optJSONArray(directoryListKey);
            if (dirList != null) {
                for (int i = 0; i < dirList.length(); ++i) {
                    final String item = dirList.getString(i);
                    if (item == null || item.isEmpty()) {
                        continue;
                    }
                    list.add(item);
                    if (!foundDefaultDirName && defaultDirName.equalsIgnoreCase(item)) {
                        foundDefaultDirName = true;
                    }
                }
            }
            if (!foundDefaultDirName) {
                list.add(0, defaultDirName);
            }
        } catch (JSONException e) {
            Logger.d(e);
        }
        return list;
    }

    /**
     * Fills a fresh DrawingSettings with built-in defaults, then lets stored JSON overwrite them.
     * fromJson keeps these defaults only for baseColor, textColor, textOpacity, autoIncrement and
     * blurRadius; left, top, color, thickness, opacity and textSize become 0 when a stored object
     * lacks their key.
     */
    public static DrawingSettings getDrawingSettings() {
        DrawingSettings settings = new DrawingSettings();
        settings.left = 0;
        settings.top = ScreenUtils.dpToPxLegacy(40.0F/*dip*/);
        settings.color = Color.RED;
        settings.thickness = 10;
        settings.opacity = 255 * 40/* 255 * %:100%, 255 * 40% = 102*/ / 100;
        settings.textSize = 70;
        settings.drawingMode = true;
        settings.drawingMethod = 0;
        settings.baseColor = Color.WHITE;
        settings.textColor = Color.RED;
        settings.textOpacity = 255;
        settings.autoIncrement = true;
        settings.blurRadius = 20;
        settings.stampTextSize = 50;
        settings.stampTextColor = Color.WHITE;
        settings.stampBgColor = 0xFF00BCD4;
        settings.textStyle = new TextStyle(0, 0, 0);
        final String drawingSettings = ScreenshotSettings.drawingSettings.getValue();
        // Empty stored text keeps the defaults, and text that fails to parse throws in the
        // JSONObject constructor before fromJson touches anything, so the defaults survive that
        // case too.
        if (!TextUtils.isEmpty(drawingSettings)) {
            try {
                DrawingSettings.fromJson(settings, new JSONObject(drawingSettings));
            } catch (Exception ignore) {
            }
        }
        return settings;
    }

    /**
     * Mutable bundle of editor drawing options saved as JSON in drawingSettings. Several keys
     * differ from the field names (isDrawingMode, isLineArrow, isCircleEllipse, isRectRound,
     * isMosaic), and textStyle is split into textStyle, textEffectColor and textAlign keys;
     * fromJson and toJson must keep these names in step.
     */
    public static final class DrawingSettings {
        public int left;
        public int top;
        public int color;
        public int thickness;
        public int opacity;
        public String text;
        public int textSize;
        public TextStyle textStyle;
        public boolean drawingMode;
        public int drawingMethod;
        public boolean lineArrow;
        public boolean circleEllipse;
        public boolean rectRound;
        public int baseColor;
        public int textColor;
        public boolean fillType;
        public int textOpacity;
        public boolean autoIncrement;
        public int blurRadius;
        public boolean mosaic;
        public int stampTextSize;
        public int stampTextColor;
        public int stampBgColor;
        public String stampUserData;

        /**
         * Overwrites dest in place rather than returning a new object. The opt readers never throw
         * for missing or mistyped keys: text and stampUserData become empty strings, ints without
         * a given fallback become 0 and booleans false, except isDrawingMode, which falls back to
         * true.
         */
        public static void fromJson(DrawingSettings dest, JSONObject json) {
            dest.left = json.optInt("left");
            dest.top = json.optInt("top");
            dest.color = json.optInt("color");
            dest.thickness = json.optInt("thickness");
            dest.opacity = json.optInt("opacity");
            dest.text = json.optString("text");
            dest.textSize = json.optInt("textSize");
            dest.textStyle = new TextStyle(json.optInt("textStyle"),
                    json.optInt("textEffectColor", Color.BLACK),
                    json.optInt("textAlign", 0));
            dest.drawingMode = json.optBoolean("isDrawingMode", true);
            dest.drawingMethod = json.optInt("drawingMethod");
            dest.lineArrow = json.optBoolean("isLineArrow");
            dest.circleEllipse = json.optBoolean("isCircleEllipse");
            dest.rectRound = json.optBoolean("isRectRound");
            // These five keep whatever dest already holds when the key is absent, which is why
            // getDrawingSettings sets its defaults before calling in.
            dest.baseColor = json.optInt("baseColor", dest.baseColor);
            dest.textColor = json.optInt("textColor", dest.textColor);
            dest.fillType = json.optBoolean("fillType");
            dest.textOpacity = json.optInt("textOpacity", dest.textOpacity);
            dest.autoIncrement = json.optBoolean("autoIncrement", dest.autoIncrement);
            dest.blurRadius = json.optInt("blurRadius", dest.blurRadius);
            dest.mosaic = json.optBoolean("isMosaic", false);
            // Unlike the lines above, the stamp fallbacks are fixed constants and ignore what dest
            // held.
            dest.stampTextSize = json.optInt("stampTextSize", 50);
            dest.stampTextColor = json.optInt("stampTextColor", Color.WHITE);
            dest.stampBgColor = json.optInt("stampBgColor", 0xFF00BCD4);
            dest.stampUserData = json.optString("stampUserData");
        }

        /**
         * Writes every field under the keys fromJson reads. src.textStyle must be non-null,
         * otherwise the NullPointerException is swallowed by the catch and json keeps only the
         * keys written before it. A null text or stampUserData removes that key, and fromJson
         * reads it back as an empty string.
         */
        public static void toJson(DrawingSettings src, JSONObject json) {
            try {
                json.put("left", src.left);
                json.put("top", src.top);
                json.put("color", src.color);
                json.put("thickness", src.thickness);
                json.put("opacity", src.opacity);
                json.put("text", src.text);
                json.put("textSize", src.textSize);
                json.put("textStyle", src.textStyle.style);
                json.put("textEffectColor", src.textStyle.effectColor);
                json.put("textAlign", src.textStyle.align);
                json.put("isDrawingMode", src.drawingMode);
                json.put("drawingMethod", src.drawingMethod);
                json.put("isLineArrow", src.lineArrow);
                json.put("isCircleEllipse", src.circleEllipse);
                json.put("isRectRound", src.rectRound);
                json.put("baseColor", src.baseColor);
                json.put("textColor", src.textColor);
                json.put("fillType", src.fillType);
                json.put("textOpacity", src.textOpacity);
                json.put("autoIncrement", src.autoIncrement);
                json.put("blurRadius", src.blurRadius);
                json.put("isMosaic", src.mosaic);
                json.put("stampTextSize", src.stampTextSize);
                json.put("stampTextColor", src.stampTextColor);
                json.put("stampBgColor", src.stampBgColor);
                json.put("stampUserData", src.stampUserData);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Builds the name without extension as [prefix_]<date text>[_app part]. The prefix is trimmed
     * and dropped when blank, the date text is filenameFormat applied to the current time by
     * Android's DateFormat, and an app part is added only when codeBaseApp is non-null and
     * codeBaseConfig is positive. Example: prefix " Screenshot ", config 2 and an app with an
     * empty label and package name a.b give Screenshot_<date text>_a.b.
     */
    public static String buildFileBaseName(int codeBaseConfig, AppLabel codeBaseApp) {

        final StringBuilder sb = new StringBuilder();

        String prefix = filenamePrefix.getValue();
        if (prefix != null) {
            prefix = prefix.trim();
        }
        if (!TextUtils.isEmpty(prefix)) {
            sb.append(prefix).append("_");
        }

        sb.append(DateFormat.format(filenameFormat.getValue(), new Date()).toString());

        if (codeBaseApp != null && codeBaseConfig > 0) {

            String appName = codeBaseApp.getLabel();
            String appId = codeBaseApp.getPackageName();

            // Values other than 1 to 3 add nothing. Case 1 needs a non-empty label, case 2 falls
            // back to the package name when the label is empty, and case 3 uses the package name
            // regardless of the label.
            switch (codeBaseConfig) {
                default: {
                    break;
                }
                case 1: {
                    if (!TextUtils.isEmpty(appName)) {
                        sb.append("_");
                        sb.append(appName);
                    }
                    break;
                }
                case 2: {
                    if (!TextUtils.isEmpty(appName)) {
                        sb.append("_");
                        sb.append(appName);
                    } else {
                        sb.append("_");
                        sb.append(appId);
                    }
                    break;
                }
                case 3: {
                    sb.append("_");
                    sb.append(appId);
                    break;
                }
            }
        }

        return sb.toString();
    }

    /**
     * Both conditions must hold: the hideImageAndroidGallery setting is on and
     * AppFlags.galleryHidingDisabled is false.
     */
    public static boolean shouldHideImageFromGallery() {
        return !AppFlags.galleryHidingDisabled && hideImageAndroidGallery.getValue();
    }

    // image file types: 0 PNG, 1 JPG, 2 WEBP, 3 HEIF, 4 AVIF, 5 PDF
    public static Bitmap.CompressFormat getCompressFormat(int imageFileType) {
        // Codes 3, 4, 5 and any unknown value fall to the default label, which shares the JPG
        // case, so they compress as JPEG. WEBP uses WEBP_LOSSY on Android 11 (API 30, R) and later
        // and the plain WEBP constant below that.
        switch (imageFileType) {
            default:
            case 1 /*JPG*/: {
                return Bitmap.CompressFormat.JPEG;
            }
            case 0 /*PNG*/: {
                return Bitmap.CompressFormat.PNG;
            }
            case 2 /*WEBP*/: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    return Bitmap.CompressFormat.WEBP_LOSSY;
                }
                return Bitmap.CompressFormat.WEBP;
            }
        }
    }

    /**
     * Replaces HEIF or AVIF with JPG when AppFlags reports that format unsupported; every other
     * code, including 5 and out-of-range ones, passes through. Example: stored 4 with
     * avifSupported false returns 1.
     */
    public static int getValidImageFileType() {

        int imageFileType = ScreenshotSettings.imageFileType.getValue();

        if (imageFileType == 3 /*HEIF*/ && !AppFlags.heifSupported) {
            imageFileType = 1 /*JPG*/;
        }

        if (imageFileType == 4 /*AVIF*/ && !AppFlags.avifSupported) {
            imageFileType = 1 /*JPG*/;
        }

        return imageFileType;
    }

    /**
     * Takes everything from the last dot on, lower-cased with Locale.ROOT so the result does not
     * depend on the device language. No dot or an unknown extension gives JPG. Example: "IMG.HEIC"
     * yields ".heic", mapped to 3; "dir.v2/file" yields ".v2/file", mapped to 1. A null path
     * throws NullPointerException.
     */
    public static int getImageFileTypeFromName(String path) {
        final int index = path.lastIndexOf(".");
        if (index < 0) {
            return 1 /*JPG*/;
        }
        final String ext = path.substring(index).toLowerCase(Locale.ROOT);
        int imageFileType;
        switch (ext) {
            default:
            case ".jpg":
            case ".jpeg": {
                imageFileType = 1 /*JPG*/;
                break;
            }
            case ".png": {
                imageFileType = 0 /*PNG*/;
                break;
            }
            case ".webp": {
                imageFileType = 2 /*WEBP*/;
                break;
            }
            case ".heif":
            case ".heic": {
                imageFileType = 3 /*HEIF*/;
                break;
            }
            case ".avif": {
                imageFileType = 4 /*AVIF*/;
                break;
            }
        }
        return imageFileType;
    }

    /**
     * Upper-case display names for codes 0 to 4; 5 and unknown codes fall to the default and read
     * as JPG.
     */
    public static String getImageFileTypeName(int imageFileType) {
        String ext;
        switch (imageFileType) {
            default:
            case 1 /*JPG*/: {
                ext = "JPG";
                break;
            }
            case 0 /*PNG*/: {
                ext = "PNG";
                break;
            }
            case 2 /*WEBP*/: {
                ext = "WEBP";
                break;
            }
            case 3 /*HEIF*/: {
                ext = "HEIF";
                break;
            }
            case 4 /*AVIF*/: {
                ext = "AVIF";
                break;
            }
        }
        return ext;
    }

    /**
     * Uses the stored appendAppIdToFilenameFlag for the app part; unlike buildFileNameForType it
     * also handles 5 by appending .pdf, while unknown codes get .jpg.
     */
    public static String buildFileNameWithExtension(int imageFileType, AppLabel codeBaseApp) {
        final String baseName = buildFileBaseName(appendAppIdToFilenameFlag.getValue(), codeBaseApp);
        String newName;
        switch (imageFileType) {
            default:
            case 1 /*JPG*/: {
                newName = baseName + ".jpg";
                break;
            }
            case 0 /*PNG*/: {
                newName = baseName + ".png";
                break;
            }
            case 2 /*WEBP*/: {
                newName = baseName + ".webp";
                break;
            }
            case 3 /*HEIF*/: {
                newName = baseName + ".heif";
                break;
            }
            case 4 /*AVIF*/: {
                newName = baseName + ".avif";
                break;
            }
            case 5 /*PDF*/: {
                newName = baseName + ".pdf";
                break;
            }
        }
        return newName;
    }

    /**
     * Takes the app-part code from the caller instead of the stored flag; it has no case for 5, so
     * a PDF code falls to the default and gets .jpg.
     */
    public static String buildFileNameForType(int imageFileType, AppLabel codeBaseApp, int codeBaseConfig) {
        final String baseName = buildFileBaseName(codeBaseConfig, codeBaseApp);
        String newName;
        switch (imageFileType) {
            default:
            case 1 /*JPG*/: {
                newName = baseName + ".jpg";
                break;
            }
            case 0 /*PNG*/: {
                newName = baseName + ".png";
                break;
            }
            case 2 /*WEBP*/: {
                newName = baseName + ".webp";
                break;
            }
            case 3 /*HEIF*/: {
                newName = baseName + ".heif";
                break;
            }
            case 4 /*AVIF*/: {
                newName = baseName + ".avif";
                break;
            }
        }
        return newName;
    }

    /**
     * Same code table as getImageFileTypeName; 5 and unknown codes return the JPG value.
     */
    public static String getImageMimeType(int imageFileType) {
        String mimeType;
        switch (imageFileType) {
            default:
            case 1 /*JPG*/: {
                mimeType = "image/jpg";
                break;
            }
            case 0 /*PNG*/: {
                mimeType = "image/png";
                break;
            }
            case 2 /*WEBP*/: {
                mimeType = "image/webp";
                break;
            }
            case 3 /*HEIF*/: {
                mimeType = "image/heif";
                break;
            }
            case 4 /*AVIF*/: {
                mimeType = "image/avif";
                break;
            }
        }
        return mimeType;
    }

    /**
     * Mirrors getImageFileTypeFromName but yields a MIME string; .heic and .heif share one type,
     * and no dot or an unknown extension gives the JPG value.
     */
    public static String getMimeTypeFromFileName(String fileName) {
        final int index = fileName.lastIndexOf(".");
        if (index < 0) {
            return "image/jpg";
        }
        final String ext = fileName.substring(index).toLowerCase(Locale.ROOT);
        String mimeType;
        switch (ext) {
            default:
            case ".jpg":
            case ".jpeg": {
                mimeType = "image/jpg";
                break;
            }
            case ".png": {
                mimeType = "image/png";
                break;
            }
            case ".webp": {
                mimeType = "image/webp";
                break;
            }
            case ".heif":
            case ".heic": {
                mimeType = "image/heif";
                break;
            }
            case ".avif": {
                mimeType = "image/avif";
                break;
            }
        }
        return mimeType;

    }

    /**
     * Returns -2 only when the status bar icon is hidden and the device runs Android 8.0 (API 26,
     * O) or older; every other case returns 2.
     */
    public static int getStatusBarOffset() {
        final boolean hideStatusBarIconValue = ScreenshotSettings.hideStatusBarIcon.getValue();
        if (hideStatusBarIconValue && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            return -2;
        }
        return 2;
    }

    /**
     * Example: stored -1 with recordingAudio on gives 1, with it off gives 0; stored 2 on API 28
     * gives 1; stored 2 on API 29 and any other stored value come back unchanged.
     */
    public static int getRecordingAudioSource() {
        int source = ScreenshotSettings.recordingAudioSource.getValue();
        if (source == noneValue) {
            source = ScreenshotSettings.recordingAudio.getValue() ? audioSourceEnabled : 0;
        } else {
            // read only for the activity's class initialization
            int audioSourceType = RecordingSettingsActivity.audioSourceType;
            if (source == audioSourceApi29 && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // fallback to audioSourceEnabled, since audioSourceApi29 needs Build.VERSION_CODES.Q or higher
                source = audioSourceEnabled;
            }
        }
        return source;
    }

    /**
     * Same layout and rules as getCustomSavePath but rooted at the app's own external files
     * folder, so no permission check is made; getExternalFilesDir(null) returns null when shared
     * storage is unavailable, reported as step #1.
     */
    public static File getSavePathExternalAppData(String fileName, boolean createFile)
            throws IOException {
        File dir = AppUtils.getAppContext().getExternalFilesDir(null);
        if (dir == null) {
            throw new ShotPathException(
                    "getSavePathExternalAppData#1 getExternalFilesDir() return null");
        }
        if (!dir.isDirectory()) {
            dir.delete();
            dir.mkdirs();
            if (!dir.isDirectory()) {
                throw new ShotPathException(
                        "getSavePathExternalAppData#2 Failed create save dir");
            }
        }

        dir = new File(dir, directoryName.getValue());
        if (!dir.isDirectory()) {
            dir.delete();
            dir.mkdirs();
            if (!dir.isDirectory()) {
                throw new ShotPathException(
                        "getSavePathExternalAppData#3 Failed create shot dir");
            }
        }

        if (TextUtils.isEmpty(fileName)) {
            return dir;
        }

        File filePath = new File(dir, fileName);
        if (createFile && !filePath.exists()) {
            if (!filePath.createNewFile() && !filePath.exists()) {
                throw new ShotPathException(
                        "getSavePathExternalAppData#4 createNewFile() failed");
            }
        }

        return filePath;
    }

    /**
     * Rooted at the app's internal files folder with no permission check; it is the last attempt
     * in both resolvers, so its failure is what makes them throw.
     */
    public static File getSavePathInternalFiles(String fileName, boolean createFile)
            throws IOException {
        File dir = AppUtils.getAppContext().getFilesDir();
        if (!dir.isDirectory()) {
            dir.delete();
            dir.mkdirs();
            if (!dir.isDirectory()) {
                throw new ShotPathException(
                        "getSavePathInternalFiles#1 Failed create save dir");
            }
        }

        dir = new File(dir, directoryName.getValue());
        if (!dir.isDirectory()) {
            dir.delete();
            dir.mkdirs();
            if (!dir.isDirectory()) {
                throw new ShotPathException(
                        "getSavePathInternalFiles#2 Failed create shot dir");
            }
        }

        if (TextUtils.isEmpty(fileName)) {
            return dir;
        }

        File filePath = new File(dir, fileName);
        if (createFile && !filePath.exists()) {
            if (!filePath.createNewFile() && !filePath.exists()) {
                throw new ShotPathException(
                        "getSavePathInternalFiles#4 createNewFile() failed");
            }
        }

        return filePath;
    }

    /**
     * Requires the permissions checked by ScreenshotUtils.hasRequiredPermissions, then resolves
     * Pictures/<directoryName>/<fileName> inside the shared public Pictures folder.
     */
    public static File getSavePathPictures(String fileName, boolean createFile)
            throws IOException {
        if (!ScreenshotUtils.hasRequiredPermissions()) {
            throw new ShotPathException("getSavePathPictures#1 checkPermissionExternalStorage() failed");
        }

        File dir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.isDirectory()) {
            dir.delete();
            dir.mkdirs();
            if (!dir.isDirectory()) {
                throw new ShotPathException(
                        "getSavePathPictures#2 Failed create save dir");
            }
        }

        dir = new File(dir, directoryName.getValue());
        if (!dir.isDirectory()) {
            dir.delete();
            dir.mkdirs();
            if (!dir.isDirectory()) {
                throw new ShotPathException(
                        "getSavePathPictures#3 Failed create shot dir");
            }
        }

        if (TextUtils.isEmpty(fileName)) {
            return dir;
        }

        File filePath = new File(dir, fileName);
        if (createFile && !filePath.exists()) {
            if (!filePath.createNewFile() && !filePath.exists()) {
                throw new ShotPathException(
                        "getSavePathPictures#4 createNewFile() failed");
            }
        }

        return filePath;
    }

    /**
     * Like getSavePathPictures but adds a fixed folder level between Pictures and directoryName;
     * mkdirs creates both levels in one call.
     */
    public static File getSavePathScreenshotTouchPictures(String fileName, boolean createFile)
            throws IOException {
        if (!ScreenshotUtils.hasRequiredPermissions()) {
            throw new ShotPathException("getSavePathPictures#1 checkPermissionExternalStorage() failed");
        }

        File dir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.isDirectory()) {
            dir.delete();
            dir.mkdirs();
            if (!dir.isDirectory()) {
                throw new ShotPathException(
                        "getSavePathPictures#2 Failed create save dir");
            }
        }

        dir = new File(dir, "ScreenshotTouch" + File.separator + directoryName.getValue());
        if (!dir.isDirectory()) {
            dir.delete();
            dir.mkdirs();
            if (!dir.isDirectory()) {
                throw new ShotPathException(
                        "getSavePathPictures#3 Failed create shot dir");
            }
        }

        if (TextUtils.isEmpty(fileName)) {
            return dir;
        }

        File filePath = new File(dir, fileName);
        if (createFile && !filePath.exists()) {
            if (!filePath.createNewFile() && !filePath.exists()) {
                throw new ShotPathException(
                        "getSavePathPictures#4 createNewFile() failed");
            }
        }

        return filePath;
    }

    /**
     * Resolves a fixed folder at the root of external storage and directoryName under it, after
     * the same permission check as getSavePathPictures.
     */
    public static File getSavePathScreenshotTouch(String fileName, boolean createFile)
            throws IOException {

        if (!ScreenshotUtils.hasRequiredPermissions()) {
            throw new ShotPathException("getSavePathScreenshotTouch#1 checkPermissionExternalStorage() failed");
        }

        File dir = new File(Environment.getExternalStorageDirectory(), "ScreenshotTouch");
        if (!dir.isDirectory()) {
            dir.delete();
            dir.mkdirs();
            if (!dir.isDirectory()) {
                throw new ShotPathException(
                        "getSavePathScreenshotTouch#2 Failed create save dir");
            }
        }

        dir = new File(dir, directoryName.getValue());
        if (!dir.isDirectory()) {
            dir.delete();
            dir.mkdirs();
            if (!dir.isDirectory()) {
                throw new ShotPathException(
                        "getSavePathScreenshotTouch#3 Failed create shot dir");
            }
        }

        if (TextUtils.isEmpty(fileName)) {
            return dir;
        }

        File filePath = new File(dir, fileName);
        if (createFile && !filePath.exists()) {
            if (!filePath.createNewFile() && !filePath.exists()) {
                throw new ShotPathException(
                        "getSavePathScreenshotTouch#4 createNewFile() failed");
            }
        }

        return filePath;
    }

    /**
     * Builds the base name with the stored app-part flag, adds the extension for imageFileType
     * (unknown codes get .jpg) and resolves it through getShotPathOnScoped2 with createFile true,
     * so on success the returned file already exists, possibly empty. Failures surface as the
     * unchecked ShotPathException or StorageFullException.
     */
    public static File getShotFile(int imageFileType, AppLabel codeBaseApp) {
        final String fileName = buildFileBaseName(appendAppIdToFilenameFlag.getValue(), codeBaseApp);
        final String ext;
        switch (imageFileType) {
            default:
            case 1 /*JPG*/:
                ext = ".jpg";
                break;
            case 0 /*PNG*/:
                ext = ".png";
                break;
            case 2 /*WEBP*/:
                ext = ".webp";
                break;
            case 3 /*HEIF*/:
                ext = ".heif";
                break;
            case 4 /*AVIF*/:
                ext = ".avif";
                break;
            case 5 /*PDF*/:
                ext = ".pdf";
                break;
        }

        return getShotPathOnScoped2(fileName + ext, true);
    }

    /**
     * On scoped storage, tries the shared Pictures subfolder when external storage is mounted and
     * internal files otherwise, then app external files, then internal files. Later failures are
     * appended to sb, and if no attempt succeeds, ShotPathException carries that text; non-scoped
     * devices go to getShotPathOnLegacy2 instead.
     */
    public static File getShotPathOnScoped2(String fileName, boolean createFile) {
        if (FileUtils.isScopedStorage()) {

            File file = null;
            StringBuilder sb = new StringBuilder();
            sb.append("getShotPathOnScoped()");
            sb.append("\n\n");

            try {
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    file = getSavePathScreenshotTouchPictures(fileName, createFile);
                } else {
                    file = getSavePathInternalFiles(fileName, createFile);
                }
            } catch (Exception e2) {
                // A disk-full error from the first attempt escapes here and skips the remaining
                // fallbacks.
                ScreenshotSettings.throwIfNoSpaceLeft(e2);
                try {
                    file = getSavePathExternalAppData(fileName, createFile);
                } catch (Exception e3) {
                    sb.append("catch3:");
                    sb.append(e3.toString());
                    sb.append("\n\n");
                    try {
                        file = getSavePathInternalFiles(fileName, createFile);
                    } catch (Exception e4) {
                        sb.append("catch4:");
                        sb.append(e4.toString());
                    }
                }
            }

            if (file == null) {
                throw new ShotPathException(sb.toString());
            }
            return file;
        }
        return getShotPathOnLegacy2(fileName, createFile);
    }

    /**
     * Order of attempts: custom save path (or internal files when storage is not mounted), the
     * fixed root folder, public Pictures, app external files, internal files. The disk-full check
     * runs only after the first and second failures; later attempts just record their error in sb.
     */
    public static File getShotPathOnLegacy2(String fileName, boolean createFile) {
        File file = null;
        StringBuilder sb = new StringBuilder();
        sb.append("getShotPathOnLegacy()");
        sb.append("\n\n");

        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                file = getCustomSavePath(fileName, createFile);
            } else {
                file = getSavePathInternalFiles(fileName, createFile);
            }
        } catch (Exception e1) {
            ScreenshotSettings.throwIfNoSpaceLeft(e1);
            try {
                sb.append("catch0:");
                sb.append(e1.toString());
                sb.append("\n\n");
                file = getSavePathScreenshotTouch(fileName, createFile);
            } catch (Exception e0) {
                ScreenshotSettings.throwIfNoSpaceLeft(e0);
                sb.append("catch1:");
                sb.append(e0.toString());
                sb.append("\n\n");
                try {
                    file = getSavePathPictures(fileName, createFile);
                } catch (Exception e2) {
                    sb.append("catch2:");
                    sb.append(e2.toString());
                    sb.append("\n\n");
                    try {
                        file = getSavePathExternalAppData(fileName, createFile);
                    } catch (Exception e3) {
                        sb.append("catch3:");
                        sb.append(e3.toString());
                        sb.append("\n\n");

                        try {
                            file = getSavePathInternalFiles(fileName, createFile);
                        } catch (Exception e4) {
                            sb.append("catch4:");
                            sb.append(e4.toString());
                        }
                    }
                }
            }
        }

        if (file == null) {
            throw new ShotPathException(sb.toString());
        }

        return file;
    }

    /**
     * Returns true when the caller should not capture, after showing a toast and logging an
     * analytics event; false lets the capture go ahead. The check runs only while
     * blockCapturingWhenStorageLow is on. The folder measured is, in order of choice, the SAF save
     * folder on Android 8+, public Pictures when AppFlags.usePublicPicturesDir is set, or the
     * folder from getShotPathOnScoped2.
     */
    public static boolean checkAndNotifyLowStorage(Context contextReference) {
        if (!blockCapturingWhenStorageLow.getValue()) {
            return false;
        }

        try {
            File storage = null;

            // - if Android 8+ and custom save path is set, use the storage from the path
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String saveSafPath = safSavePath.getValue();
                if (!TextUtils.isEmpty(saveSafPath)) {
                    SafDocument outputDir = SafDocuments.fromUri(
                            contextReference,
                            Uri.parse(saveSafPath)
                    );
                    // An invalid document or missing permission leaves storage null and falls
                    // through to the next choice, while a folder whose file path cannot be
                    // resolved ends the check with false, allowing the capture.
                    if (outputDir.isValid() &&
                            UriPermissions.hasPermission(outputDir.context, outputDir.uri)) {
                        try {
                            final String path = ImageUtils.getPathFromUri(contextReference, outputDir.uri);
                            if (path != null) {
                                storage = new File(path);
                            } else {
                                ScreenshotUtils.logAnalyticsEvent(contextReference, "app201_lowstorage_0n");
                                return false;
                            }
                        } catch (Exception ig) {
                            ScreenshotUtils.logAnalyticsEvent(contextReference, "app201_lowstorage_0e");
                            return false;
                        }
                    }
                }
            }

            if (storage == null && AppFlags.usePublicPicturesDir) {
                storage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            }

            // A null file name makes the resolver return the shot directory without creating a
            // file; if resolution fails, the exception reaches the catch below and blocks the
            // capture.
            long availableSize = ScreenshotUtils.getAvailableMegabytes(
                    storage != null ? storage : ScreenshotSettings.getShotPathOnScoped2(null, false));

            // A size of 0 or less is never treated as low. Example: 120 available against the
            // default 150 throws a CaptureException, which the catch below turns into a toast and
            // a true result; 200 returns false.
            if (availableSize > 0 && availableSize < blockCapturingStorageSize.getValue()) {
                String errorMsg;
                if (AppFlags.shortLowStorageMessage) {
                    errorMsg = contextReference
                            .getString(R.string.insufficient_storage_error, availableSize);
                } else {
                    errorMsg = contextReference.getString(R.string.insufficient_storage)
                            + "\n\n" +
                            contextReference
                                    .getString(R.string.insufficient_storage_error, availableSize);
                }
                throw new CaptureException(errorMsg);
            }
        } catch (Exception e) {
            // Every exception, including the CaptureException thrown just above, blocks the
            // capture; the branch only picks the message and the event name.
            if (e instanceof CaptureException) {
                ToastUtils.showToast(Toast.LENGTH_SHORT, e.getMessage(), true);
                ScreenshotUtils.logAnalyticsEvent(contextReference, "app201_lowstorage_1");
            } else if (e instanceof StorageFullException) {
                ToastUtils.showToastResource(R.string.capture_failed_storage_full, true);
                ScreenshotUtils.logAnalyticsEvent(contextReference, "app201_lowstorage_2");
            } else if (e instanceof ShotPathException) {
                ToastUtils.showToastResource(R.string.storage_not_found, true);
                ScreenshotUtils.logAnalyticsEvent(contextReference, "app201_lowstorage_3");
            } else {
                ToastUtils.showToast(Toast.LENGTH_SHORT,
                        contextReference.getString(R.string.error_happened) + "\n"
                                + e.getMessage(), false);
                ScreenshotUtils.logAnalyticsEvent(contextReference, "app201_lowstorage_4");
            }
            return true;
        }
        return false;
    }
}
