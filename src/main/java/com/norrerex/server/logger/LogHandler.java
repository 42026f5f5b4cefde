package com.norrerex.server.logger;

/**
 * A log handler receives a Logger's messages for processing. A simple
 * LogHandler just sends messages directly to the console, while a more
 * sophisticated LogHandler might asynchronously enqueue messages for
 * processing by a background thread.
 *
 */
public interface LogHandler
{
	/**
	 * Shared handlers built when the interface is first used; CONSOLE_HANDLER writes to
	 * System.out.
	 */
	final static LogHandler CONSOLE_HANDLER = new ConsoleLogHandler();
	final static LogHandler NULL_HANDLER = new NullLogHandler();

	/**
	 * Should be called when the server shuts down, before the JVM exits.
	 */
	void close();

	/**
	 * Returns the name of this log handler.
 	 *
	 * @return String name of the object
	 */
	String getName();

	/**
	 * Sets the moniker for this LogHandler.
	 *
	 * @param p_name java.lang.String
	 */
	void setName(String p_name);

	/**
	 * Tells whether write may hand the message to another thread instead of processing it before
	 * returning.
	 */
	boolean isAsynchronous();

	void setAsynchronous(boolean p_isAsync);

	/**
	 * Set the destination or location where log messages are written.
	 * LogHandler implementations that actually write log messages to
	 * disk files will use this method to set the location that
	 * log messages will be written to.
	 */
	void setLogDestination(String p_logDest);

	/**
	 * Send the given message to this LogHandler for immediate or
	 * enqueued processing.
	 */
	void write(String p_fromWhom, LogLevel p_level, String p_msg);
}
