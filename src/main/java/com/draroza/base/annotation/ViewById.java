/*
 * Runtime field annotation with a required int and click and longClick flags that default to
 * false.
 */
package com.draroza.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ViewById {
	int value();
	boolean click() default false;
	boolean longClick() default false;
}
