package app.support;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileDescriptor;

import log.Logger;

/**
 * Bitmap sampling, rotation and the mapping between file paths and media or document URIs.
 */
public final class ImageUtils {

    /** Pixel count of the previews decoded from a file descriptor. */
    public static final long PREVIEW_AREA = 62500L;

    /**
     * The smallest sample size, at least minSampleSize, that brings width and height within
     * maxWidth and maxHeight (a limit of 0 or less is no limit).
     */
    public static int computeSampleSize(int width, int height, int maxWidth, int maxHeight, int minSampleSize) {
        int sample = Math.max(1, minSampleSize);
        while ((maxWidth > 0 && width / sample > maxWidth) || (maxHeight > 0 && height / sample > maxHeight)) {
            sample++;
        }
        return sample;
    }

    /** The smallest sample size whose decoded image holds at most maxArea pixels. */
    public static int computeSampleSizeForArea(int width, int height, long maxArea) {
        int sample = 1;
        if (maxArea <= 0) {
            return sample;
        }
        while ((long) (width / sample) * (height / sample) > maxArea) {
            sample++;
        }
        return sample;
    }

    /** Decodes the file at path with at most maxArea pixels; null when it is no image. */
    public static Bitmap decodeScaledBitmap(String path, long maxArea) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = computeSampleSizeForArea(options.outWidth, options.outHeight, maxArea);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Decodes a preview of PREVIEW_AREA pixels at most; null when it is no image. */
    public static Bitmap decodeScaledBitmapFromFd(FileDescriptor fd) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = computeSampleSizeForArea(options.outWidth, options.outHeight, PREVIEW_AREA);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }

    /** Degrees the EXIF orientation of the file asks to turn; 0 when it has none. */
    public static int getExifRotation(String path) {
        try {
            return new ExifInterface(path).getRotationDegrees();
        } catch (Exception e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Opens the image in another app; false when none can. */
    public static boolean openMedia(Context context, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, type != null ? type : "image/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** The media store URI of the file at path, or null when the media store does not list it. */
    public static Uri getMediaUriForPath(Context context, String path) {
        Uri files = MediaStore.Files.getContentUri("external");
        try (Cursor cursor = context.getContentResolver().query(files, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                String name = path.toLowerCase();
                Uri base = name.endsWith(".mp4") || name.endsWith(".webm") || name.endsWith(".3gp")
                        ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                return ContentUris.withAppendedId(base, id);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    /**
     * The file path a URI stands for: a file URI's path, a primary-storage document or tree's
     * path, or the data column of a content URI; null when none is known.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String documentId = null;
        try {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                documentId = DocumentsContract.getDocumentId(uri);
            } else if (DocumentsContract.isTreeUri(uri)) {
                documentId = DocumentsContract.getTreeDocumentId(uri);
            }
        } catch (Exception ignored) {
        }
        if (documentId != null && documentId.contains(":")) {
            String[] parts = documentId.split(":", 2);
            if ("primary".equalsIgnoreCase(parts[0])) {
                File root = Environment.getExternalStorageDirectory();
                return parts[1].isEmpty() ? root.getPath() : new File(root, parts[1]).getPath();
            }
        }
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return null;
    }
}
