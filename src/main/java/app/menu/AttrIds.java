/*
 * Holds two fixed public arrays of integer ids, each listed in ascending order.
 */
package app.menu;

public final class AttrIds {

    /**
     * Fourteen ids in ascending order. A position in this array selects one id.
     */
    public static final int[] secondaryAttrs = {
        2130968579,
        2130968613,
        2130968614,
        2130968615,
        2130968616,
        2130969058,
        2130969382,
        2130969784,
        2130969881,
        2130970056,
        2130970066,
        2130970124,
        2130970134,
        2130970135
    };

    /**
     * Eighteen ids, also ascending. None of them appears in secondaryAttrs.
     */
    public static final int[] themeAttrs = {
        2130968816,
        2130968839,
        2130969082,
        2130969083,
        2130969084,
        2130969085,
        2130969102,
        2130969192,
        2130969193,
        2130969194,
        2130969567,
        2130969752,
        2130969753,
        2130969754,
        2130969832,
        2130969837,
        2130970108,
        2130970123
    };
}
