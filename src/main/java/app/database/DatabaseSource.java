package app.database;

import android.database.sqlite.SQLiteOpenHelper;

import app.screenshot.util.ScreenshotDatabase;

/**
 * The database the viewer lists beside the shared one of SharedRegistry. The app has only the one
 * database, so this is SharedRegistry's own and the viewer lists it once.
 */
public final class DatabaseSource {

    public static final class Holder {
        public static final SQLiteOpenHelper INSTANCE = ScreenshotDatabase.Holder.instance;
    }

    private DatabaseSource() {
    }
}
