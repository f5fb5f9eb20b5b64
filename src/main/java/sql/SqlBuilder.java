package sql;

import util.StringBuilders;

/**
 * Builds SQL text in the shared StringBuilder pool.
 */
public final class SqlBuilder {

    private SqlBuilder() {
    }

    public static StringBuilder builder() {
        return StringBuilders.obtain();
    }

    public static String build(StringBuilder builder) {
        return StringBuilders.release(builder);
    }
}
