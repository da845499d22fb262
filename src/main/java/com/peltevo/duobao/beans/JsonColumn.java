/*
 * Field annotation kept at run time so reflection can read it; every use in these beans leaves
 * name unset.
 */
package com.peltevo.duobao.beans;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonColumn {
	String name() default "";
}
