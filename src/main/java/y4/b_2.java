/*
 * Abstract holder of an array of c_2 subtypes and two int fields, with no methods.
 */
package y4;

public abstract class b_2<S extends c_2<?>> {
    public S[] c;
    public int d;
    public int f;
}
