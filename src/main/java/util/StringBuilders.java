package util;

/**
 * Reuses one StringBuilder per thread for building log and SQL text: obtain it empty, then release
 * it for its text.
 */
public final class StringBuilders {

    private static final ThreadLocal<StringBuilder> POOL = new ThreadLocal<>();

    private StringBuilders() {
    }

    public static StringBuilder obtain() {
        StringBuilder builder = POOL.get();
        POOL.set(null);
        if (builder == null) {
            return new StringBuilder();
        }
        builder.setLength(0);
        return builder;
    }

    public static String release(StringBuilder builder) {
        String text = builder.toString();
        POOL.set(builder);
        return text;
    }
}
