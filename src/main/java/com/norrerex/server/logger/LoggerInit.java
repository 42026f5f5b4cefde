/*
 * Setup calls LoggerFactory.createLogger makes on each logger it creates.
 */
package com.norrerex.server.logger;

public interface LoggerInit
    extends Logger
{
	void setName(String p_name);
	void setDefaultLogLevel(LoggerFactory.DefaultLogLevel p_level);
}
