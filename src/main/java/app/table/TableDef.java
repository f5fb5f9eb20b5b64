package app.table;

/** A table as the database viewer shows it: its name and the column that titles each row. */
public final class TableDef {

    public final String name;
    public final String titleColumn;

    public TableDef(String name, String titleColumn) {
        this.name = name;
        this.titleColumn = titleColumn;
    }
}
