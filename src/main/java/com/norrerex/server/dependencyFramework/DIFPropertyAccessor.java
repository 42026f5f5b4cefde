package com.norrerex.server.dependencyFramework;

import com.norrerex.infrastructureServices.systemsManagementService.NoSuchPropertyException;

/**
 * Utility interface used to hide where properties come from.
 */
interface DIFPropertyAccessor {
	/**
	 * Throws NoSuchPropertyException instead of returning null when a property is absent.
	 */
	String getProperty(String p_name) throws NoSuchPropertyException;
}
