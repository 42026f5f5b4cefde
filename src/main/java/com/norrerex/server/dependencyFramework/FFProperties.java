package com.norrerex.server.dependencyFramework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Inject a group of properties, repeated for each element named by
 * <b>foreach</b> and looked up beneath <b>baseQuery</b>.
 */
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Target(ElementType.METHOD)
public @interface FFProperties {
	public String foreach();
	/**
	 * Controls whether the iterated element is passed as the setter's first argument.
	 */
	public boolean iterIsFirstParam() default false;
	public String baseQuery();
	public String[] props();
}
