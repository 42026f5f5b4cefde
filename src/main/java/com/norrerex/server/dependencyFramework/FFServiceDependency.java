package com.norrerex.server.dependencyFramework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Inject reference from interface Home with find() method. Target can be provided.
 */
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Target(ElementType.METHOD)
public @interface FFServiceDependency {
	/**
	 * An empty name leaves the home choice to the injection helper.
	 */
	public String homeName() default "";
	public String method() default "find";
	public boolean findEarly() default false;
}
