package com.norrerex.server.dependencyFramework;

import com.norrerex.infrastructureServices.foundationFramework.BOHome;
import com.norrerex.infrastructureServices.foundationFramework.FoundationFramework;
import com.norrerex.infrastructureServices.foundationFramework.HomeFactory;
import com.norrerex.server.logger.LoggerFactory;
import com.norrerex.server.logger.MsgBuilder;

import java.util.Enumeration;

/**
 * Last home in the Foundation Framework. Must be initialized after all
 * {@link DIFHomeBase} homes; on goMaster it invokes
 * <code>onPostGoMaster()</code> on every {@link DIFHomeBase} home.
 */
public class DIFLastHome extends BOHome {
	static boolean lastHomeInitialized = false;
	/**
	 * Read by DIFHomeBase.initialize to reject homes initialized after this one.
	 */
	static boolean isLastHomeInitialized() {
		return lastHomeInitialized;
	}

	/**
	 * Perform home initialization and mark the last home as initialized.
	 */
	public void initialize() {
		FoundationFramework.getInstance().getTimeService();
		// Any DIFHomeBase initialized after this line fails its order check.
		lastHomeInitialized = true;
	}

	/**
	 * Invoke all {@link DIFHomeBase#onPostGoMaster(boolean)} calls on all known homes.
	 * Overrides {@link BOHome#goMaster(boolean)}.
	 * @param p_isFailover true if initiated on process death, false for states outside that failure limbo.
	 */
	public void goMaster(boolean p_isFailover) {
		// Calls onPostGoMaster on every DIFHomeBase registered with the HomeFactory, in the order
		// the factory enumerates them.
		for (Enumeration homeEnum = HomeFactory.getInstance().getHomes(); homeEnum.hasMoreElements();) {
			Object homeObj = homeEnum.nextElement();
			if (homeObj instanceof DIFHomeBase) {
				DIFHomeBase home = (DIFHomeBase) homeObj;
				LoggerFactory.getInstance().getDefault().info(
					MsgBuilder.get().add("postGoMaster for").add("home", home.getName())
				);
				home.onPostGoMaster(p_isFailover);
			}
		}
	}
}
