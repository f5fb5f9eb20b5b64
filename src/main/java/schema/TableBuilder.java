package schema;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects a table's columns and primary key for TableDef.
 */
public class TableBuilder {

    public final String name;
    public final List<ColumnDef> columns = new ArrayList<>();
    public String primaryKey;

    public TableBuilder(String name) {
        this.name = name;
    }
}
