package com.norrerex.server.dependencyFramework;

import com.norrerex.infrastructureServices.foundationFramework.exceptionHandling.FatalFoundationFrameworkException;
import com.norrerex.server.logger.MsgBuilder;

/**
 * Foundation Framework facility - service to look up Homes by type,
 * optionally by name. Intended for use at initialization time only;
 * getInstance() fails when no instance has been registered.
 */
public abstract class Homes {
	/**
	 * Null until a subclass assigns it; getInstance() fails before that.
	 */
	protected static Homes instance;
	public static final Homes getInstance() {
		// Called outside the registration window, this fails fast instead of returning null.
		if (instance == null) {
			throw new FatalFoundationFrameworkException(
				MsgBuilder.get().add("Homes.getInstance() called at an inappropriate time")
								.add(" (this should be called at initialization time only)")
								.end()
			);
		}
		return instance;
	}
	public abstract <H> H get(Class<H> p_class) throws FatalFoundationFrameworkException;
	public abstract <H> H get(Class<H> p_class, String p_name) throws FatalFoundationFrameworkException;
}
