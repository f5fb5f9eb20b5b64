package app.menu;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Stands in for MyApplication in this area's tests until MyApplication compiles. */
public class BaseTestApplication extends BaseApplication {

    /** Each test gets its own application, so the app context (and its preferences) starts anew. */
    @Override
    public void onCreate() {
        app.util.AppUtils.appContext = null;
        super.onCreate();
    }
    @Override
    public Object getDatabase() {
        return new SQLiteOpenHelper(this, "test.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE item (_id INTEGER PRIMARY KEY, name TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }
}
