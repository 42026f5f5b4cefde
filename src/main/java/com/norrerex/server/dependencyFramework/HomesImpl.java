package com.norrerex.server.dependencyFramework;

import com.norrerex.infrastructureServices.foundationFramework.BOHome;
import com.norrerex.infrastructureServices.foundationFramework.HomeFactory;
import com.norrerex.infrastructureServices.foundationFramework.exceptionHandling.CBOELoggableException;
import com.norrerex.infrastructureServices.foundationFramework.exceptionHandling.FatalFoundationFrameworkException;
import com.norrerex.server.logger.MsgBuilder;

import java.util.Enumeration;

/**
 * Looks homes up among those registered with the HomeFactory.
 */
public class HomesImpl extends Homes
{
	/**
	 * Returns the one registered home of the type, or null when there is none.
	 * @throws FatalFoundationFrameworkException when several homes are of the type.
	 */
	public <H> H get(Class<H> p_class) throws FatalFoundationFrameworkException {
		H found = null;
		// Every registered home is tested with isInstance, so subclasses and implementers of the
		// type match too.
		for (Enumeration<BOHome> homes = HomeFactory.getInstance().getHomes(); homes.hasMoreElements();) {
			BOHome home = homes.nextElement();
			if (p_class.isInstance(home)) {
				// A second match fails at once rather than picking one.
				if (found != null) {
					throw new FatalFoundationFrameworkException(
						MsgBuilder.get().add("More than one home of").add("type", p_class.getName()).end()
					);
				}
				found = p_class.cast(home);
			}
		}
		return found;
	}

	/**
	 * Returns the home of that name when it is of the type, else null.
	 */
	public <H> H get(Class<H> p_class, String p_name) throws FatalFoundationFrameworkException {
		try {
			BOHome home = HomeFactory.getInstance().findHome(p_name);
			// A home of that name but of another type gives null, as does a name findHome rejects.
			// Null does not tell the two apart.
			return p_class.isInstance(home) ? p_class.cast(home) : null;
		} catch (CBOELoggableException e) {
			return null;
		}
	}
}
