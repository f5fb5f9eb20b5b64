package schema;

/**
 * A column holding 0 or 1.
 */
public class BooleanColumn extends ColumnDef {

    public BooleanColumn(String name, String definition) {
        super(name, definition);
    }
}
