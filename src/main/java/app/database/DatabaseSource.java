package app.database;

import android.database.sqlite.SQLiteOpenHelper;

import app.screenshot.util.ScreenshotDatabase;

/**
 * The app's own database, which the database viewer lists beside the shared one of SharedRegistry.
 */
public final class DatabaseSource {

    public static final class Holder {
        public static final SQLiteOpenHelper INSTANCE = ScreenshotDatabase.Holder.instance;
    }

    private DatabaseSource() {
    }
}
