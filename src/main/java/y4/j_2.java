/*
 * Implements a4.h_2 by forwarding D, O, i and y unchanged to the wrapped c. The Throwable in d is
 * kept alongside, but none of these methods reads it.
 */
package y4;

public final class j_2 implements a4.h_2 {
    public final a4.h_2 c;
    public final Throwable d;

    public j_2(a4.h_2 c, Throwable d) {
        this.c = c;
        this.d = d;
    }

    @Override
    public final <E extends a4.h_2.a_2> E D(a4.h_2.b_2<E> key) {
        return c.D(key);
    }

    @Override
    public final a4.h_2 O(a4.h_2.b_2<?> key) {
        return c.O(key);
    }

    @Override
    public final a4.h_2 i(a4.h_2 context) {
        return c.i(context);
    }

    @Override
    public final <R> R y(R initial, j4.p_2<? super R, ? super a4.h_2.a_2, ? extends R> operation) {
        return c.y(initial, operation);
    }
}
