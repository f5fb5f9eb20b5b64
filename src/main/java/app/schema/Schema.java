package app.schema;

import app.screenshot.util.ScreenshotDatabase;
import app.table.TableDef;

/** The app's main table, whose rows are titled by their id (the media they describe). */
public final class Schema {

    public static final TableDef MAIN_TABLE = new TableDef(ScreenshotDatabase.mediaMetaTable.name,
            ScreenshotDatabase.idColumn.name);

    private Schema() {
    }
}
