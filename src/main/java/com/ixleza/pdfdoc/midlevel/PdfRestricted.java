/*
 * Kept at run time and allowed only on methods, so it is read by reflection alongside PdfProperty;
 * flags defaults to 0.
 */
package com.ixleza.pdfdoc.midlevel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a property whose values are restricted (the allowed ones are given by a static restrictedX()).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PdfRestricted {
    int flags() default 0;
}
