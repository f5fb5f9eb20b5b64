/*
 * Copies a TableBuilder's name, columns and primary key, and joins the column definitions into a
 * CREATE TABLE IF NOT EXISTS statement built in SqlBuilder's per-thread pooled builder.
 */
package schema;

import java.util.ArrayList;
import java.util.List;

import sql.SqlBuilder;

/**
 * A table's name and columns, and the CREATE TABLE statement made from them.
 */
public class TableDef {

    public final String name;
    public final List<ColumnDef> columns;
    public final String primaryKey;

    public TableDef(TableBuilder builder) {
        this.name = builder.name;
        // A copy, so columns added to the builder afterwards leave this table unchanged.
        this.columns = new ArrayList<>(builder.columns);
        this.primaryKey = builder.primaryKey;
    }

    public String createSql() {
        StringBuilder sb = SqlBuilder.builder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) sb.append(", ");
            // Definitions "id INTEGER" and "n TEXT" on table t give "CREATE TABLE IF NOT EXISTS t
            // (id INTEGER, n TEXT)".
            sb.append(columns.get(i).definition);
        }
        return SqlBuilder.build(sb.append(")"));
    }
}
