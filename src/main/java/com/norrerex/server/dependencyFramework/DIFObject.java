package com.norrerex.server.dependencyFramework;

import com.norrerex.infrastructureServices.foundationFramework.exceptionHandling.FatalFoundationFrameworkException;
import com.norrerex.server.logger.Logger;

/**
 * Methods implemented on all 'participants' in the Domain Inversion Framework.
 * 
 * Participants: this name is intended to generically indicate any object which
 * registers with a home to take part in its lifecycle. Homes and their collaborators
 * and delegates, backing objects and certain service objects will implement this
 * interface. The participants are registered and their dependencies are satisfied
 * through {@link DIFHomeBase#addParticipant(DIFObject, boolean)}.
 */
public interface DIFObject {
	/**
	 * Provide the logger for this participant. This is called immediately upon
	 * registration with the {@link DIFHomeBase#addParticipant(DIFObject, boolean)} method.
	 * The order of the initialization is not guaranteed during this call!
	 * @param p_logger logger to use for this participant.
	 */
	void setLogger(Logger p_logger);

	/**
	 * Post-initialize method on a participant. The method will be called even for
	 * participants that were registered with their home after the home has
	 * completed its initialize.
	 * @throws FatalFoundationFrameworkException if initialization must be aborted.
	 */
	void postInitialize() throws FatalFoundationFrameworkException;

	/**
	 * Post-start method on a participant. The method will be called even for
	 * participants that were registered with their home after the home has
	 * started.
	 * @throws FatalFoundationFrameworkException if start must be aborted.
	 */
	void postStart() throws FatalFoundationFrameworkException;

	/**
	 * Provide a reference to the common config values for the containing framework.
	 * @param p_commonConfig incoming reference.
	 */
	void setCommonConfig(DIFCommonConfig p_commonConfig);
}
