/*
 * Plays the device side of a capture for the tests. `screen()` paints a fixed layout whose colours
 * the tests assert on. `consent()` yields the Intent that the `ShadowProjectionManager` turns into
 * a `MediaProjection`, and the projection shadow paints `screen()` once into the capture Surface
 * when a virtual display is created. `MediaStoreProvider` keeps rows in a map and each row's bytes
 * in a real file under external storage. Its insert, update and delete keep the map and the files
 * in step, and `query()` rebuilds an in-memory SQLite table from the map on every call.
 */
package app.capture;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IVirtualDisplayCallback;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Surface;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The device's part in a capture: the screen (a red status bar, a blue navigation bar, green
 * content with a black square), the user's consent to the projection, the projection that draws
 * the screen into the capture surface, and the MediaStore that files the saved images.
 */
public final class StandInScreen {
    /**
     * The colours are public so tests can compare saved pixels against the layout `screen()`
     * draws.
     */
    public static final int STATUS = Color.RED;
    public static final int NAVIGATION = Color.BLUE;
    public static final int CONTENT = Color.GREEN;
    public static final int MARK = Color.BLACK;

    /**
     * Reads an Android system dimension by name from the system resources. `getIdentifier` returns
     * 0 for an unknown name, which yields a height of 0 here.
     */
    public static int barHeight(String name) {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** What the screen shows, at the size the capture asks for. */
    public static Bitmap screen(int width, int height) {
        // For 720×1280 the black square spans x 180–360 and y 320–640. It sits away from the bars
        // so content checks can use, for example, x 40.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(CONTENT);
        Paint paint = new Paint();
        paint.setColor(STATUS);
        canvas.drawRect(0, 0, width, barHeight("status_bar_height"), paint);
        paint.setColor(NAVIGATION);
        canvas.drawRect(0, height - barHeight("navigation_bar_height"), width, height, paint);
        paint.setColor(MARK);
        canvas.drawRect(width / 4f, height / 4f, width / 2f, height / 2f, paint);
        return bitmap;
    }

    /** The consent screen's answer: an Intent the projection manager turns into a projection. */
    public static Intent consent() {
        // The extra is the only thing `ShadowProjectionManager` checks, so an Intent without it is
        // treated as a refused consent.
        return new Intent().putExtra("stand_in_projection", true);
    }

    @Implements(MediaProjectionManager.class)
    public static class ShadowProjectionManager {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            // Returns null, as for a refused consent, unless the result is RESULT_OK and the
            // Intent came from `consent()`.
            if (resultCode != Activity.RESULT_OK || data == null || !data.getBooleanExtra("stand_in_projection", false)) {
                return null;
            }
            // Built with a null `IMediaProjection`; the shadowed constructors below ignore their
            // arguments, so that null is never dereferenced.
            return ReflectionHelpers.callConstructor(MediaProjection.class,
                    ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()),
                    ClassParameter.from(IMediaProjection.class, null));
        }
    }

    @Implements(MediaProjection.class)
    public static class ShadowProjection {
        /**
         * Counts virtual displays created across the run; it is static and is never reset here.
         */
        public static int displays;

        /**
         * Two constructor signatures are shadowed so that whichever one `MediaProjection` uses
         * does nothing with the null service.
         */
        @Implementation
        protected void __constructor__(Context context, IMediaProjection impl) {
        }

        @Implementation
        protected void __constructor__(Context context, IMediaProjection impl, android.hardware.display.DisplayManager displayManager) {
        }

        /**
         * Callback registration, unregistration and `stop()` are no-ops, so no projection-stopped
         * event ever reaches the capture code.
         */
        @Implementation
        protected void registerCallback(MediaProjection.Callback callback, Handler handler) {
        }

        @Implementation
        protected void unregisterCallback(MediaProjection.Callback callback) {
        }

        @Implementation
        protected void stop() {
        }

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            displays++;
            // The frame is drawn once, at the requested width and height, before the display
            // exists; a reader of the Surface sees exactly one frame.
            Canvas canvas = surface.lockHardwareCanvas();
            canvas.drawBitmap(screen(width, height), 0, 0, null);
            surface.unlockCanvasAndPost(canvas);
            // `VirtualDisplay` is built with null collaborators; its `setSurface` and `release`
            // are shadowed below so those nulls are not touched.
            return ReflectionHelpers.callConstructor(VirtualDisplay.class,
                    ClassParameter.from(DisplayManagerGlobal.class, null), ClassParameter.from(Display.class, null),
                    ClassParameter.from(IVirtualDisplayCallback.class, null), ClassParameter.from(Surface.class, surface));
        }
    }

    @Implements(VirtualDisplay.class)
    public static class ShadowVirtualDisplay {
        @Implementation
        protected void setSurface(Surface surface) {
        }

        @Implementation
        protected void release() {
        }
    }

    /**
     * The device's media store: each entry is a file under the public storage root at its row's
     * relative path and name (a rename moves the file); queries run on a table of the rows.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * These are the only columns `query()` can return or filter on; any other column in a
         * projection or selection fails in SQLite.
         */
        static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.RELATIVE_PATH,
                MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.IS_PENDING,
                MediaStore.MediaColumns.DOCUMENT_ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.SIZE};
        /**
         * Maps row id to that row's values, shared by the test and the provider; `nextId` only
         * counts up, so clearing the rows needs it reset too.
         */
        public final Map<Long, ContentValues> rows = new HashMap<>();
        public long nextId = 1;

        public static MediaStoreProvider install() {
            // Registering under `MediaStore.AUTHORITY` routes every ContentResolver call on
            // MediaStore URIs in the test to this instance.
            return Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY).get();
        }

        /**
         * Derives the path from RELATIVE_PATH and DISPLAY_NAME under external storage, so a
         * changed name or path means a different file. The row must exist.
         */
        public File fileOf(long id) {
            ContentValues row = rows.get(id);
            return new File(Environment.getExternalStorageDirectory(),
                    row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) + "/" + row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        }

        /** Whether the entry's writer has finished it (IS_PENDING cleared). */
        public synchronized boolean written(long id) {
            ContentValues row = rows.get(id);
            Integer pending = row == null ? null : row.getAsInteger(MediaStore.MediaColumns.IS_PENDING);
            return pending != null && pending == 0;
        }

        /** Runs the main looper, its clock too, until the entry is written; its file. */
        public File awaitWritten(long id) throws InterruptedException {
            // Up to 200 rounds: each advances the main looper clock by 100 ms and then sleeps 20
            // ms, giving background work time to finish.
            for (int i = 0; i < 200; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                // Both checks are needed, because a row can exist, or be unpended, before its file
                // has any bytes.
                if (written(id) && fileOf(id).length() > 0) {
                    // One more idle runs whatever the task posted after finishing, before the test
                    // reads the file.
                    ShadowLooper.idleMainLooper();
                    return fileOf(id);
                }
                Thread.sleep(20);
            }
            throw new AssertionError("no image was saved");
        }

        /** The row id a URI names, or -1 for a whole collection. */
        static long idOf(Uri uri) {
            // For example, ".../images/media/7" gives 7, while ".../images/media" gives -1.
            return uri.getLastPathSegment().matches("\\d+") ? ContentUris.parseId(uri) : -1;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            // Ids start at 1 and never repeat while `nextId` is untouched.
            long id = nextId++;
            // Copies the values so later changes to the caller's ContentValues do not alter the
            // stored row.
            rows.put(id, new ContentValues(values));
            File file = fileOf(id);
            // Creating the directories here lets `openFile` create the file on first write.
            file.getParentFile().mkdirs();
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // MODE_CREATE is added so a writer can open a freshly inserted row whose file does not
            // exist yet.
            return ParcelFileDescriptor.open(fileOf(ContentUris.parseId(uri)),
                    ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
        }

        @Override
        public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // The selection is ignored: only the id in the URI picks the row, and an unknown id
            // updates nothing.
            ContentValues row = rows.get(ContentUris.parseId(uri));
            if (row == null) return 0;
            File before = fileOf(ContentUris.parseId(uri));
            // Values are merged, then the old file is renamed to the path the merged row now maps
            // to. This is how a DISPLAY_NAME or RELATIVE_PATH change moves the bytes.
            row.putAll(values);
            before.renameTo(fileOf(ContentUris.parseId(uri)));
            return 1;
        }

        @Override
        public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
            long id = ContentUris.parseId(uri);
            if (!rows.containsKey(id)) return 0;
            // The file is removed before the row, because `fileOf` needs the row to find the path.
            fileOf(id).delete();
            rows.remove(id);
            return 1;
        }

        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // It has made no thumbnails: readers decode the images themselves.
            if (uri.getPathSegments().contains("thumbnails")) return new MatrixCursor(projection);
            // `create(null)` opens an in-memory database that is thrown away when the try block
            // ends, so every query sees the map as it is now.
            try (SQLiteDatabase table = SQLiteDatabase.create(null)) {
                table.execSQL("CREATE TABLE files (" + String.join(", ", COLUMNS) + ")");
                for (Map.Entry<Long, ContentValues> row : rows.entrySet()) {
                    ContentValues values = new ContentValues();
                    for (String column : COLUMNS) {
                        // Columns the row lacks are stored as null, so rows inserted with
                        // different keys still fit one table.
                        values.putObject(column, row.getValue().get(column));
                    }
                    String mime = row.getValue().getAsString(MediaStore.MediaColumns.MIME_TYPE);
                    values.put(MediaStore.MediaColumns._ID, row.getKey());
                    // _ID, DATA, the relative path, MEDIA_TYPE, the bucket name and SIZE are
                    // derived here rather than taken from the row, so they always match the map
                    // key and the file on disk.
                    values.put(MediaStore.MediaColumns.DATA, fileOf(row.getKey()).getPath());
                    // Forces exactly one trailing slash: "Pictures/X" and "Pictures/X//" both
                    // become "Pictures/X/".
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, row.getValue().getAsString(MediaStore.MediaColumns.RELATIVE_PATH).replaceAll("/*$", "/"));
                    // Uses MediaStore's MEDIA_TYPE codes: 1 for image, 3 for video, 0 otherwise.
                    // The row must carry a MIME type.
                    values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mime.startsWith("image/") ? 1 : mime.startsWith("video/") ? 3 : 0);
                    values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, fileOf(row.getKey()).getParentFile().getName());
                    values.put(MediaStore.MediaColumns.SIZE, fileOf(row.getKey()).length());
                    table.insert("files", null, values);
                }
                long id = idOf(uri);
                // A URI ending in an id adds "_id = id" to the caller's selection; a collection
                // URI uses the selection unchanged.
                try (Cursor found = table.query("files", projection, id < 0 ? selection : DatabaseUtils.concatenateWhere(selection, "_id = " + id),
                        selectionArgs, null, null, sortOrder)) {
                    // Copied out, so the table can go: the caller reads it on any thread.
                    MatrixCursor cursor = new MatrixCursor(found.getColumnNames());
                    while (found.moveToNext()) {
                        Object[] row = new Object[found.getColumnCount()];
                        for (int i = 0; i < row.length; i++) {
                            // Integer columns come back as Long and everything else through
                            // `getString`, so a null stays null and a real number turns into text.
                            row[i] = found.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) found.getLong(i) : found.getString(i);
                        }
                        cursor.addRow(row);
                    }
                    return cursor;
                }
            }
        }

        @Override
        public String getType(Uri uri) {
            // Returns the stored MIME type, or null for an unknown id.
            ContentValues row = rows.get(ContentUris.parseId(uri));
            return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }
    }
}
