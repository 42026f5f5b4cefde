/*
 * Runtime-retained, inherited method marker read reflectively; these properties are injected only
 * in the initialize-time pass, and start() does not re-inject them.
 */
package com.norrerex.server.dependencyFramework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Inject property using setter method taking single argument.
 */
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Target(ElementType.METHOD)
public @interface FFProperty {
	public String value() default "";
}
