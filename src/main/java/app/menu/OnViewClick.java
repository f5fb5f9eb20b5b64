/*
 * A method annotation that carries a view id and is kept at runtime so reflection can read it.
 */
package app.menu;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnViewClick {

    int viewId();
}
