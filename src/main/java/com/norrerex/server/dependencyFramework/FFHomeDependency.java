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
	 * "#HOME_NAME" is a marker value kept as written.
	 */
	public String homeName() default "#HOME_NAME";
	public boolean findEarly() default false;
}
