/*
 * Holds ATTR_IDS, a constant array of thirteen int values shared as a static table.
 */
package ui.attrs;

public final class AttrIds {
    public static final int[] ATTR_IDS = {16843071, 16843072, 2130968748, 2130968749, 2130968750, 2130968752,
            2130968753, 2130968754, 2130968944, 2130968945, 2130968947, 2130968948, 2130968950};
}
