package com.norrerex.server.dependencyFramework;

import com.norrerex.infrastructureServices.foundationFramework.exceptionHandling.FatalFoundationFrameworkException;

/**
 * Base class for DI-enabled homes.
 *
 */

public abstract class DIFHome extends DIFHomeBase implements DIFPropertyAccessor {

	/**
	 * Performs foundation-level initialization
	 *
	 * @throws FatalFoundationFrameworkException
	 */
	@Override
	public final void initialize() throws FatalFoundationFrameworkException {
		// Made final so subclasses cannot change the foundation startup sequence.
		super.initialize();
	}

	/**
	 * final immediate override
	 */
	@Override
	public final void start() {
		// Final for the same reason as initialize.
		super.start();
	}

}
