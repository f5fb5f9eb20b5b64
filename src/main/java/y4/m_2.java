/*
 * Holds one shared I0.a_2 constant built from the text "NULL" and the number 2.
 */
package y4;

public final class m_2 {
    public static final I0.a_2 a = new I0.a_2("NULL", 2);
}
