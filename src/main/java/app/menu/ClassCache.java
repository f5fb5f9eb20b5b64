/*
 * Holds one static map keyed by class, shared by all users of this class.
 */
package app.menu;

import java.util.HashMap;

public abstract class ClassCache {

    public static final HashMap<Class<?>, Object> cache = new HashMap<>();
}
