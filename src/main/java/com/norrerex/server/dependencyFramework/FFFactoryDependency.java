package com.norrerex.server.dependencyFramework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Inject reference using a two-level lookup process through a factory
 * of the given type and the named method.
 */
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Target(ElementType.METHOD)
public @interface FFFactoryDependency {
	public Class type();
	public String method();
	public String factoryInstanceMethod() default "";
	/**
	 * When true, the reference is also resolved in the early pass during initialize, not only at
	 * start.
	 */
	public boolean findEarly() default false;
}
