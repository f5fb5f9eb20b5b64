package schema;

/**
 * A column holding a long integer.
 */
public class LongColumn extends ColumnDef {

    public LongColumn(String name, String definition) {
        super(name, definition);
    }
}
