package com.draroza.screenshot.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.gun0912.tedonactivityresult.ProxyActivity;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import gun0912.tedimagepicker.TedImagePickerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import app.capture.StandInScreen;

/** What the screen tests share: an image file, images picked in the picker, waiting for other threads, touches. */
public final class EditorTestSupport {
    private EditorTestSupport() {
    }

    /** A PNG of one colour in the app's files folder (a path the screens write to directly). */
    static File imageFile(String name, int width, int height, int color) throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pictures");
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Runs the main looper until the condition holds; decodes, saves, sends and text recognition run on
     * other threads (Tesseract's first start under the host takes several seconds). The wait is real
     * time: SystemClock.sleep only moves Robolectric's clock.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && !condition.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** The image a save-as handed to the media store under the given content path, named "copy...". */
    static Bitmap savedCopy(StandInScreen.MediaStoreProvider mediaStore, String path) {
        assertTrue(path, path.startsWith("content://media/"));
        long id = ContentUris.parseId(Uri.parse(path));
        assertTrue(mediaStore.rows.get(id).getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("copy"));
        return BitmapFactory.decodeFile(mediaStore.fileOf(id).getAbsolutePath());
    }

    /** An image of one colour that the media store files under Pictures, as the device's camera leaves one. */
    static Uri mediaImage(String name, int color) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures");
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    /**
     * Picks images in TedImagePicker, started through the screen's menu item as on a device: the
     * permission screen finds the permission granted and hands on to the result proxy, which starts
     * the picker. The picker shows the media store's images; the first ones are ticked (a single
     * pick ends there, a multiple pick with its done button) and the proxy gets the picker's result.
     */
    static void pick(Activity activity, int menuItem, int count) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // TedImagePicker's permission helper reads the context its provider got at process start.
        Robolectric.setupContentProvider(TedPermissionProvider.class);
        shadowOf(activity).clickMenuItem(menuItem);
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(TedPermissionActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Intent intent = shadowOf(proxy).getNextStartedActivityForResult().intent;
        TedImagePickerActivity picker = Robolectric.buildActivity(TedImagePickerActivity.class, intent).setup().visible().get();
        RecyclerView media = picker.findViewById(gun0912.tedimagepicker.R.id.rv_media);
        // The images show once their thumbnails have loaded.
        waitFor(() -> IntStream.range(0, count).allMatch(i -> media.findViewHolderForAdapterPosition(i) != null
                && ((ImageView) media.findViewHolderForAdapterPosition(i).itemView.findViewById(gun0912.tedimagepicker.R.id.iv_image)).getDrawable() != null));
        for (int i = 0; i < count; i++) {
            media.findViewHolderForAdapterPosition(i).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!picker.isFinishing()) {
            picker.findViewById(gun0912.tedimagepicker.R.id.view_done_top).performClick();
        }
        shadowOf(proxy).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** FileProvider keeps each authority's roots for the process; every test has new folders. */
    static void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    static Dialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The title and the message an alert dialog shows (the app's or the platform's kind), one line each. */
    static String shownText(Dialog dialog) {
        int title = dialog instanceof androidx.appcompat.app.AlertDialog ? androidx.appcompat.R.id.alertTitle
                : android.content.res.Resources.getSystem().getIdentifier("alertTitle", "id", "android");
        return ((TextView) dialog.findViewById(title)).getText() + "\n" + ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    /** A stroke across the middle of the view, in view coordinates. */
    static void drag(View view) {
        float y = view.getHeight() / 2f;
        float x0 = view.getWidth() / 4f;
        float x1 = view.getWidth() * 3 / 4f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean isRed(int pixel) {
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }
}
