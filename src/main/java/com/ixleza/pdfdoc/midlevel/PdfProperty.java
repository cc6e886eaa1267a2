/*
 * Read by reflection at run time, on getters only; flags add up, e.g. 5 is 1 + 4, an optional
 * entry written as an indirect reference, and 0 means written directly and always.
 */
package com.ixleza.pdfdoc.midlevel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter of a mid-level object as a PDF dictionary entry; the key is the getter's name without "get".
 * Flags: 1 written as an indirect reference, 2 written by the object's own writeCustomProperty, 4 optional
 * (left out when null or at its default), 32 inheritable, 512 an enum or flag set written as a number.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PdfProperty {
    int flags() default 0;

    double version() default 1.0;

    Class<?> elementClass() default Object.class;
}
