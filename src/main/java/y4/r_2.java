/*
 * Adapts channel c to x4.e_2: emit passes the value to c.a and returns COROUTINE_SUSPENDED when
 * that call suspends, otherwise X3.l_2.a.
 */
package y4;

import w4.w_2;

public final class r_2<T> implements x4.e_2<T> {
    public final w_2<T> c;

    public r_2(w_2<? super T> channel) {
        this.c = (w_2<T>) channel;
    }

    @Override
    public final Object emit(T value, a4.e_2<? super X3.l_2> continuation) {
        Object result = c.a(continuation, value);
        if (result == b4.a_2.COROUTINE_SUSPENDED) {
            return result;
        }
        return X3.l_2.a;
    }
}
