package com.norrerex.server.dependencyFramework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Inject a home reference, looked up by home name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Target(ElementType.METHOD)
public @interface FFHomeDependency {
	/**
	 * A name starting with '#' names a public static field of the setter's parameter type that
	 * holds the home name; by default that field is HOME_NAME.
	 */
	public String homeName() default "#HOME_NAME";
	public boolean findEarly() default false;
}
