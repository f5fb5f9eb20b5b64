/*
 * Gathers static helpers used around screen capture: feedback vibration, permission checks and
 * dialogs, notification channel setup, home-screen shortcuts, text watermark drawing, AVC encoder
 * selection, storage checks, image saving, clipboard and popup tips, and starting or stopping the
 * capture service. The helpers read and write ScreenshotSettings values and AppFlags switches
 * rather than sharing state among themselves. drawTextWatermark renders a TextWatermark onto a
 * copy of a bitmap, and saveBitmap writes an image to one of three destinations and returns a path
 * or URI string. startCaptureService creates the service notification channel before it requests a
 * foreground start, and stopCaptureService chooses the service class by the same flag as the start
 * methods.
 */
package app.screenshot.util;

import app.image.ChannelConfig;
import app.image.ShortcutHelper;

import app.capture2.SafUtils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Icon;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.StatFs;
import android.os.Vibrator;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.draroza.screenshot.R;
import com.draroza.screenshot.service.CaptureService;
import com.draroza.screenshot.service.OverlayWindowService;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import app.util.AppUtils;
import app.imagecodec.ChannelVibrationCompat;
import app.imagecodec.NotificationChannelCompat;
import permissions.PermissionUtils;
import app.dialog2.DialogHelper;
import concurrent.task.CommonExecutors;
import app.support.BitmapSaver;
import app.support.ScreenUtils;
import app.support.ToastUtils;
import app.capture.CaptureSettings;
import app.capture2.AvifUtils;
import lombok.SneakyThrows;

public final class ScreenshotUtils {

    /**
     * Vibrates only when the VIBRATE permission is granted and the vibrate-on-capture setting is
     * on; otherwise it does nothing.
     */
    public static void vibrate2(Context context) {
        if (ContextCompat.checkSelfPermission(context, "android.permission.VIBRATE") == PackageManager.PERMISSION_GRANTED
                && ScreenshotSettings.vibrateWhenCapture.getValue()) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern alternates off and on durations in milliseconds: start at once, buzz 30,
            // pause 10, buzz 30. Repeat index -1 plays it a single time.
            long[] pattern = {0, 30, 10, 30};
            vibrator.vibrate(pattern, -1);
        }
    }

    /**
     * With SAF storage enabled no runtime permission is needed, so it returns true at once.
     * Otherwise the first two entries of PermissionUtils.PERMISSIONS must be granted, and it
     * returns false at the first one that is not.
     */
    public static boolean hasRequiredPermissions() {
        if (AppFlags.useSaf) {
            return true;
        }
        String[] permissions = PermissionUtils.PERMISSIONS;
        Context context = AppUtils.getAppContext();
        // Only indexes 0 and 1 are checked, so the array must hold at least two entries.
        for (int i = 0; i < 2; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i])
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Registers the channel for the foreground capture service, whose id is the package name
     * followed by ".service". Below API 26 it does nothing.
     */
    public static void createServiceChannel(Context context) {
        // Notification channels exist since Android 8.0 (API level 26)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChannelVibrationCompat.doNothing();
            NotificationChannel serviceChannel = NotificationChannelCompat
                    .createChannel(context.getPackageName() + ".service", context.getString(R.string.channel_name_service));
            // The channel is configured through ChannelConfig, has vibration switched off and gets
            // the ShortcutHelper configuration before it is registered, because after registration
            // the app can no longer change such channel settings.
            ChannelConfig.configure(serviceChannel);
            ChannelVibrationCompat.disableVibration(serviceChannel);
            ShortcutHelper.configureChannel(serviceChannel);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Registering an id that already exists is allowed, so this can run before every
            // service start.
            manager.createNotificationChannel(serviceChannel);
        }
    }

    /**
     * The service channel, and the channel of the capture and recording notifications, whose id is
     * the package name.
     */
    public static void createNotificationChannels(Context context) {
        // The service channel is created first; the capture channel uses the bare package name as
        // its id.
        createServiceChannel(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationChannelCompat
                    .createChannel(context.getPackageName(), context.getString(R.string.channel_name_capture));
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * On Android 8.0+ it pins a shortcut through ShortcutManager when the launcher supports pin
     * requests, and otherwise falls back to the legacy broadcast.
     */
    public static void addHomeShortcut(Context context, String id, String label, @NonNull Intent intent, int iconResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                // setAction changes the caller's own intent object to ACTION_VIEW before it is
                // stored in the shortcut.
                ShortcutHelper.requestPinShortcut(shortcutManager,
                        ShortcutBuilders.createBuilder(context, id).setIcon(Icon.createWithResource(context, iconResId))
                                .setShortLabel(label).setIntent(intent.setAction(Intent.ACTION_VIEW)).build());
                return;
            }
        }

        // Reached below API 26, when ShortcutManager is null, or when pinning is unsupported.
        addLegacyShortcut(context, label, intent, iconResId);
    }

    /** Legacy launcher broadcast, used where pinned shortcuts are unavailable. */
    public static void addLegacyShortcut(Context context, String label, Intent intent, int iconResId) {
        // The target intent, the name and the icon resource travel as extras of a broadcast sent
        // to the launcher's install-shortcut action.
        Intent addShortcutIntent = new Intent();
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(context.getApplicationContext(), iconResId);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        addShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        context.getApplicationContext().sendBroadcast(addShortcutIntent);

        // The toast appears as soon as the broadcast is sent; no reply from a launcher is awaited.
        ToastUtils.showToastResource(R.string.message_shortcut_has_been_created, false);
    }

    // 给截图设置文字水印
    public static Bitmap drawTextWatermark(Context mContext, Bitmap bmp, TextWatermark textWatermark) {
        // Drawing happens on a mutable copy, so the input bitmap is left unchanged and the caller
        // gets a new bitmap back.
        Bitmap.Config bitmapConfig = bmp.getConfig();
        // set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        Bitmap mutableBitmap = bmp.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(mutableBitmap);

        // new antialiased Paint
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textWatermark.textColor);
        // text size in pixels
        float density = mContext.getResources().getDisplayMetrics().density;
        // textSize is in dp and is scaled by screen density, e.g. 24 at density 2.75 gives 66 px.
        textPaint.setTextSize((int) (textWatermark.textSize * density));

        String textWatermarkStr = textWatermark.text;
        if (textWatermarkStr == null) {
            textWatermarkStr = "";
        }

        // One timestamp serves every placeholder, so the date and time parts agree. Tokens are
        // replaced with the default locale's formats, and because "(datetime)" contains neither
        // "(date)" nor "(time)" as a substring, the three replacements cannot interfere.
        Date date = new Date(System.currentTimeMillis());
        if (textWatermarkStr.contains("(date)")) {
            DateFormat df = DateFormat.getDateInstance();
            textWatermarkStr = textWatermarkStr.replace("(date)", df.format(date));
        }
        if (textWatermarkStr.contains("(time)")) {
            DateFormat tf = DateFormat.getTimeInstance();
            textWatermarkStr = textWatermarkStr.replace("(time)", tf.format(date));
        }
        if (textWatermarkStr.contains("(datetime)")) {
            DateFormat tf = DateFormat.getDateTimeInstance();
            textWatermarkStr = textWatermarkStr.replace("(datetime)", tf.format(date));
        }

        // The layout width is the widest line measured here, so StaticLayout keeps each
        // "\n"-separated line on a single row instead of wrapping it. An empty text gives width 0.
        String lines[] = textWatermarkStr.split("\n");

        int textWidth = 0;
        for (String line : lines) {
            textWidth = Math.max(textWidth, (int) Math.ceil(textPaint.measureText(line, 0, line.length())));
        }

        StaticLayout sl;
        Layout.Alignment alignment;
        // textAlign 1 centers the lines, 2 aligns them to the opposite edge, and any other value
        // uses normal alignment. Alignment applies within a block as wide as the longest line.
        if (textWatermark.textAlign == 1) {
            alignment = Layout.Alignment.ALIGN_CENTER;
        } else if (textWatermark.textAlign == 2) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        } else {
            alignment = Layout.Alignment.ALIGN_NORMAL;
        }
        // The alpha is set after setColor because setColor would overwrite the alpha channel.
        textPaint.setAlpha(textWatermark.textAlpha);
        sl = new StaticLayout(textWatermarkStr, textPaint, textWidth, alignment, 1.0f, 0.0f, false);

        int y;
        int x;
        int slHeight = sl.getHeight();

        // The coordinates are the top-left corner of the text block. For example, with a 14 px
        // margin on a 1080x1920 canvas, textWidth 300 and slHeight 150, RIGHT_BOTTOM gives x =
        // 1080 - 300 - 28 = 752 and y = 1920 - 150 - 28 = 1742. Any unlisted position value falls
        // through to the centered case.
        switch (textWatermark.position) {
        case TextWatermark.LEFT_TOP: {
            x = TextWatermark.margin;
            y = x;
            break;
        }
        case TextWatermark.LEFT_BOTTOM: {
            x = TextWatermark.margin;
            y = canvas.getHeight() - slHeight - 2 * TextWatermark.margin;
            break;
        }
        case TextWatermark.RIGHT_TOP: {
            x = canvas.getWidth() - textWidth - 2 * TextWatermark.margin;
            y = TextWatermark.margin;
            break;
        }
        case TextWatermark.RIGHT_BOTTOM: {
            x = canvas.getWidth() - textWidth - 2 * TextWatermark.margin;
            y = canvas.getHeight() - slHeight - 2 * TextWatermark.margin;
            break;
        }
        case TextWatermark.CENTER_TOP: {
            x = (bmp.getWidth() - textWidth) / 2;
            y = TextWatermark.margin;
            break;
        }
        case TextWatermark.CENTER_BOTTOM: {
            x = (bmp.getWidth() - textWidth) / 2;
            y = canvas.getHeight() - slHeight - 2 * TextWatermark.margin;
            break;
        }
        default:
        case TextWatermark.CENTER: {
            x = (bmp.getWidth() - textWidth) / 2;
            y = (bmp.getHeight() - slHeight) / 2;
            break;
        }
        }

        // save and restore bracket the translate below, so the shift does not affect later drawing
        // on this canvas.
        canvas.save();
        if (textWatermark.useBackground) {

            // The corner radius is the smaller of 10% of the width and 10% of the height, each
            // with a floor of 2. For example, textWidth 300 and slHeight 150 give min(30, 15) =
            // 15.
            int maxRoundValue = 2;
            float roundXy = Math.min(Math.max((float) (0.1 * textWidth), maxRoundValue),
                    Math.max((float) (0.1 * slHeight), maxRoundValue));
            // The background reaches one margin left of and above the block origin and two margins
            // past its right and bottom edges; the text is then inset by padding inside it.
            int left = x - TextWatermark.margin;
            int top = y - TextWatermark.margin;
            int right = x + textWidth + 2 * TextWatermark.margin;
            int bottom = y + slHeight + 2 * TextWatermark.margin;
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textWatermark.backgroundColor);
            paint.setAlpha(textWatermark.backgroundAlpha);
            RectF rectF = new RectF(left, top, right, bottom);
            canvas.drawRoundRect(rectF, roundXy, roundXy, paint);
        }
        // StaticLayout draws from the canvas origin, so translating to the block position plus
        // padding places its first line.
        canvas.translate(x + TextWatermark.padding, y + TextWatermark.padding);
        sl.draw(canvas);
        canvas.restore();

        return mutableBitmap;
    }

    /**
     * Scans every codec on the device for encoders that report capabilities for "video/avc" and
     * stores a choice in ScreenshotSettings. It prefers the encoder whose name matches the literal
     * below and sets flag 1; otherwise it takes the first encoder found and sets flag 2; with no
     * encoder it sets flag 0 and leaves the stored name unchanged.
     */
    public static void chooseAvcEncoder() {

        int codecKind = MediaCodecList.ALL_CODECS;
        MediaCodecList mcl = new MediaCodecList(codecKind);
        ArrayList<MediaCodecInfo> encoderInfoList = new ArrayList<>();
        for (MediaCodecInfo codecInfo : mcl.getCodecInfos()) {
            // skip decoders
            if (!codecInfo.isEncoder()) {
                continue;
            }

            // check supported type
            try {
                // getCapabilitiesForType throws IllegalArgumentException for a MIME type the codec
                // does not support, and both that exception and a null result skip the codec.
                MediaCodecInfo.CodecCapabilities cap = codecInfo.getCapabilitiesForType("video/avc");
                if (cap == null) {
                    continue;
                }
            } catch (IllegalArgumentException e) {
                // unsupported
                continue;
            }
            encoderInfoList.add(codecInfo);

        }

        MediaCodecInfo[] encoderInfoArray = encoderInfoList.toArray(new MediaCodecInfo[encoderInfoList.size()]);

        {
            for (MediaCodecInfo codecInfo : encoderInfoArray) {
                if (TextUtils.equals(codecInfo.getName(), "OMX.qcom.video.encoder.avc")) {
                    String codecName = codecInfo.getName();
                    ScreenshotSettings.avcVideoCodecName.setValue(codecName);
                    ScreenshotSettings.videoCodecSettingFlag.setValue(1);
                    return;
                }
            }
        }

        // The first entry follows the order returned by MediaCodecList.getCodecInfos.
        if (encoderInfoArray.length > 0) {
            String codecName = encoderInfoArray[0].getName();
            ScreenshotSettings.avcVideoCodecName.setValue(codecName);
            ScreenshotSettings.videoCodecSettingFlag.setValue(2);
            return;
        }

        ScreenshotSettings.videoCodecSettingFlag.setValue(0);
    }

    /**
     * Returns the free space available to the app in whole MiB, rounded down. For example,
     * 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes, or 3906 MiB. Any failure, such as a
     * path StatFs cannot read, returns -1.
     */
    public static long getAvailableMegabytes(File path) {
        try {
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();

            long megBytesAvailable = (stat.getAvailableBlocksLong() * blockSize) / (1024L * 1024L);
            return megBytesAvailable;
        } catch (Exception e) {
            return -1L;
        }
    }

    public static boolean isLowMemoryDevice(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Both conditions must hold, so a low-RAM device below Android 10 still reports false.
        boolean isLowMemoryDevice = (activityManager.isLowRamDevice()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        return isLowMemoryDevice;
    }

    /**
     * A null context skips logging; the event is sent with an empty parameter bundle.
     */
    public static void logAnalyticsEvent(Context context, String eventName) {
        if (context != null) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle params = new Bundle();
            firebaseAnalytics.logEvent(eventName, params);
        }
    }

    /**
     * Returns true when a permission dialog was shown, which tells the caller to stop, and false
     * when the permissions are already present. With openSettingsOnCallback the dialog cannot be
     * cancelled, and OpenSettingsListener handles its button.
     */
    public static boolean requestPermissionsIfNeeded(boolean openSettingsOnCallback, Activity activity) {
        if (!hasRequiredPermissions()) {
            if (openSettingsOnCallback) {
                DialogHelper.showMessageDialogRes(activity, R.string.message_permission_necessary,
                        new OpenSettingsListener(activity)).setCancelable(false);
            } else {
                DialogHelper.showMessageDialogRes(activity, R.string.message_permission_necessary, null);
            }
            return true;
        }
        return false;
    }

    public static void showLowStorageWarning(Context context, File saveDir) {
        // A warning appears only for a positive reading below the configured threshold in MB; the
        // -1 from a failed StatFs and a reading of 0 are both skipped.
        if (ScreenshotSettings.warningWhenStorageLow.getValue()) {
            long availableMegaBytes = getAvailableMegabytes(saveDir);
            if (availableMegaBytes > 0 && availableMegaBytes < ScreenshotSettings.warningStorageSize
                    .getValue()) {
                // AppFlags.showSizeFirst chooses between the size message alone and a general
                // warning, then a blank line, then the size message.
                String message = AppFlags.showSizeFirst
                        ? context.getString(R.string.message_low_storage_space_insufficient, availableMegaBytes)
                        : (context.getString(R.string.message_low_storage_space) + "\n\n"
                                + context.getString(R.string.message_low_storage_space_insufficient, availableMegaBytes));

                // The toast is posted to the main thread and appears three seconds later.
                CommonExecutors.postDelayedOnMain(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Toast.LENGTH_SHORT, message, false);
                    }
                }, 3000);
            }
        }
    }

    /**
     * A malformed URL, or the absence of any activity able to open it, lands in the catch and
     * shows a toast instead of throwing.
     */
    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showToastResource(R.string.none_available_to_open_url, false);
        }
    }

    @SneakyThrows
    public static String saveBitmap(Context context, Bitmap bitmap, int type, int quality) {
        String bitmapPath = "";

        String ext = ScreenshotSettings.getImageMimeType(type);

        String directoryName = ScreenshotSettings.directoryName.getValue();
        String fileName = ScreenshotSettings.buildFileNameWithExtension(type, null);
        String safSavePath = ScreenshotSettings.safSavePath.getValue();

        // The AtomicReference gives SafSaveCallback a place to store its result. It starts as "",
        // which is also what returns when the SAF tree is missing or not writable.
        AtomicReference<String> resultPathRef = new AtomicReference<String>(bitmapPath);

        // A non-empty safSavePath, the URI string of a document tree, takes precedence over both
        // AppFlags.useSaf and plain file storage.
        if (!TextUtils.isEmpty(safSavePath)) {

            DocumentFile treeDoc = DocumentFile.fromTreeUri(context, Uri.parse(safSavePath));

            if (treeDoc.exists() && treeDoc.canWrite()) {
                // An existing entry with the directory name is reused only when it is a directory;
                // otherwise a new directory is created.
                DocumentFile targetDoc = treeDoc.findFile(ScreenshotSettings.directoryName.getValue());
                if (targetDoc == null || !targetDoc.isDirectory()) {
                    targetDoc = treeDoc.createDirectory(directoryName);
                }

                // ext holds the MIME type from getImageMimeType and becomes the new document's
                // MIME type.
                DocumentFile createdFile = targetDoc.createFile(ext, fileName);

                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(createdFile.getUri(), "w");
                // The nested finally blocks close the stream and then the descriptor, even when
                // encoding throws.
                try {
                    // Types 3 and 4 go to the AvifUtils descriptor writers; every other type is
                    // written by Bitmap.compress in the format from getCompressFormat.
                    if (type == 3) {
                        AvifUtils.writeAvifFd(bitmap, pfd.getFileDescriptor(), quality);
                    } else if (type == 4) {
                        AvifUtils.encodeAvifFd(bitmap, pfd.getFileDescriptor(), quality);
                    } else {
                        FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
                        try {
                            Bitmap.CompressFormat compressFormat = ScreenshotSettings.getCompressFormat(type);
                            bitmap.compress(compressFormat, quality, fos);
                        } finally {
                            fos.close();
                        }
                    }
                } finally {
                    pfd.close();
                }
                // The returned value here is the new document's URI string, not a filesystem path.
                resultPathRef.set(createdFile.getUri().toString());
            }
        } else if (AppFlags.useSaf) {
            /**
             * SAF data
             */
            SafUtils.saveToSaf(context, bitmap, fileName, type, quality, directoryName, new SafSaveCallback(resultPathRef));

        } else {
            /**
             * Normal storage
             */

            // Get shot file
            File shotFile = ScreenshotSettings.getShotFile(type, null);
            String path = shotFile.getAbsolutePath();
            // The type dispatch matches the SAF branch but uses the file-based writers;
            // BitmapSaver also receives the PNG alpha setting.
            if (type == 3) {
                AvifUtils.writeAvifFile(bitmap, path, quality);
            } else if (type == 4) {
                AvifUtils.encodeAvifFile(bitmap, path, quality);
            } else {
                BitmapSaver.saveBitmap(bitmap, path, ScreenshotSettings.imagePngHasAlpha.getValue(), quality);
            }

            // The media-scanner broadcast makes the saved file appear in the gallery, and it is
            // skipped when the settings ask to hide images.
            if (!ScreenshotSettings.shouldHideImageFromGallery()) {
                Intent outIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                outIntent.setData(Uri.fromFile(new File(path)));
                context.sendBroadcast(outIntent);
            }
            resultPathRef.set(path);
        }
        return resultPathRef.get();
    }

    public static void copyToClipboard(String text) {
        // A null argument becomes "", so setText always receives a string.
        String shotText = text == null ? "" : text;
        ClipboardManager clipboard = (ClipboardManager) AppUtils.getAppContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(shotText);
    }

    public static void showPopupTip(Context context, View anchor, int x, int y, int resId, boolean isDropDown) {

        LayoutInflater inflater = LayoutInflater.from(context);

        // The view is inflated without a parent because the PopupWindow becomes its container.
        View customRoot = inflater.inflate(R.layout.view_popup_tip, null);
        final TextView mTextView = customRoot.findViewById(R.id.text_view);

        int screenWidth = ScreenUtils.getScreenWidth(AppUtils.getAppContext());

        // The tip is capped at half the screen width, so long text wraps.
        mTextView.setMaxWidth(screenWidth / 2);

        mTextView.setText(resId);

        final PopupWindow popupWindow = new PopupWindow(customRoot, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Closes the popup window when touch outside of it - when looses focus
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);

        // Tapping the tip itself also dismisses it.
        customRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        if (isDropDown) {
            popupWindow.showAsDropDown(anchor, x, y);
        } else {
            int[] viewLocation = new int[2];
            anchor.getLocationOnScreen(viewLocation);
            // measure(0, 0) passes UNSPECIFIED specs and so gives the natural height before the
            // popup is shown. The tip is placed with its bottom on the anchor's top edge and then
            // shifted by x and y; for example, an anchor at (100, 800) and a height of 120 with
            // zero offsets put it at (100, 680).
            customRoot.measure(0, 0);
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, viewLocation[0] + x, viewLocation[1]
                    - customRoot.getMeasuredHeight() + y);
        }
    }

    /**
     * The service class is chosen by AppFlags.useOverlayService, and a null action leaves the
     * intent without one.
     */
    public static void startCaptureService(Context context, String action) {
        Intent service;
        if (AppFlags.useOverlayService) {
            service = new Intent(context, OverlayWindowService.class);
        } else {
            service = new Intent(context, CaptureService.class);
        }

        if (action != null) {
            service.setAction(action);
        }

        try {
            // Creating the channel first ensures the service's foreground notification has a
            // channel on Android 8.0+.
            createServiceChannel(context);
            ContextCompat.startForegroundService(context, service);
        } catch (Exception e) {
            // ForegroundServiceStartNotAllowedException exists only from Android 12, so the SDK
            // check guards the instanceof. Any other failure shows its own message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && e instanceof ForegroundServiceStartNotAllowedException) {
                // App not in a valid state to start foreground service
                ToastUtils.showToastResource(R.string.message_start_foreground_service_denied, false);
            } else {
                ToastUtils.showToast(Toast.LENGTH_SHORT, e.getMessage(), false);
            }
        }
    }

    /**
     * Sends a one-shot capture request that carries captureParams under "capture_params" and
     * returns true, but only on Android 10+ and when OverlayWindowService.U is false. Otherwise
     * nothing is sent and it returns false.
     */
    public static boolean startCaptureOnce(Context context, CaptureSettings captureParams) {
        // start capture once service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !OverlayWindowService.U) {
            Intent service;
            if (AppFlags.useOverlayService) {
                service = new Intent(context, OverlayWindowService.class);
            } else {
                service = new Intent(context, CaptureService.class);
            }
            service.setAction("ACTION_GET_SCREENSHOT_ONCE");
            service.putExtra("capture_params", captureParams);
            ContextCompat.startForegroundService(context, service);
            return true;
        }
        return false;
    }

    /**
     * The service class is chosen by the same flag the start methods use, so it stops the running
     * service only if that flag has not changed since the start.
     */
    public static void stopCaptureService(Context context) {
        Intent service;
        if (AppFlags.useOverlayService) {
            service = new Intent(context, OverlayWindowService.class);
        } else {
            service = new Intent(context, CaptureService.class);
        }
        context.stopService(service);
    }

    // 使用intent的方式分享单个PDF文件
    public static void sharePdf(Context context, Uri pdfUri) {
        // Opens the PDF through an app chooser and grants the chosen app read access to the URI.
        // Any failure, such as no app handling application/pdf, shows a toast.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra(Intent.EXTRA_STREAM, pdfUri);
            intent.setDataAndType(pdfUri, "application/pdf");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_pdf)));
        } catch (Exception e) {
            ToastUtils.showToastResource(R.string.message_open_pdf_failed, false);
        }
    }

}
