package com.norrerex.server.dependencyFramework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method to be exposed as a framework command, with a description
 * and optional parameter descriptions.
 */
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Target(ElementType.METHOD)
public @interface FFCommand {
	/**
	 * An empty name exposes the method name, without an "admin" prefix.
	 */
	public String externalName() default "";
	public String description();
	public String[] paramDescriptions() default {};
}
