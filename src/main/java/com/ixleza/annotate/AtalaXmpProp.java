/*
 * RUNTIME retention keeps the mark visible to reflection, and the METHOD target limits it to
 * methods such as getters.
 */
package com.ixleza.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter whose value XmpFormatter writes; format, when set, is the pattern it is written with.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AtalaXmpProp {
	String format() default "";
}
