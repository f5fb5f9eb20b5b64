/*
 * Abstract type with a single boolean method a that takes a value of type F.
 */
package y4;

public abstract class c_2<F> {
    public abstract boolean a(F owner);
}
