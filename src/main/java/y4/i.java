/*
 * Subclass of h_2 whose two type arguments match; b builds a fresh i from the inherited g and the
 * passed arguments.
 */
package y4;

public final class i<T> extends h_2<T, T> {
    @Override
    public final f_2<T> b(a4.h_2 context, int capacity, w4.a_2 overflowMode) {
        return new i<>(g, context, capacity, overflowMode);
    }

    public i(x4.d_2 flow, a4.h_2 context, int capacity, w4.a_2 overflowMode) {
        super(flow, context, capacity, overflowMode);
    }
}
