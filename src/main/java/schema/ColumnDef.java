package schema;

/**
 * A table column: its name and its SQL definition ("name TYPE ...").
 */
public class ColumnDef {

    public final String name;
    public final String definition;

    public ColumnDef(String name, String definition) {
        this.name = name;
        this.definition = definition;
    }
}
