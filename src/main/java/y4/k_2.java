/*
 * Extends x4.d_2 with c, which takes three settings and returns another x4.d_2.
 */
package y4;

public interface k_2<T> extends x4.d_2<T> {
    x4.d_2<T> c(a4.h_2 context, int capacity, w4.a_2 overflowMode);
}
