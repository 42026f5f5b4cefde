package com.norrerex.server.logger;

/**
 * A named logger that routes each message to the LogHandler assigned to its level, if that level
 * is loggable.
 */
public interface Logger
{
	/**
	 * Assigns the handler for a single level of this logger only; the factory's own map is
	 * unchanged.
	 */
	void setHandler(LogLevel p_level, LogHandler p_handler);
	void log(LogLevel p_level, MsgBuilder p_msg);
	void trace(MsgBuilder p_msg);
	void debug(MsgBuilder p_msg);
	void audit(MsgBuilder p_msg);
	void client(MsgBuilder p_msg);
	void info(MsgBuilder p_msg);
	void alarm(MsgBuilder p_msg);

	/**
	 * Set the default logging level for this Logger to match the
	 * default level for the factory.
	 */
	void useDefaultLevel();

	/**
	 * Indicates whether this logger is using the default level for
	 * the factory or not. If it is, then this returns true.
	 */
	boolean usingDefaultLevel();

	/**
	 * Indicates whether DEBUG messages would be logged.
	 */
	boolean isDebugOn();

	/**
	 * Indicates whether the given LogLevel is loggable.
	 */
	boolean isLoggable(LogLevel p_level);

	/**
	 * Returns this logger's own level, which setLevel sets, apart from the shared factory default.
	 */
	LogLevel getLevel();
	void setLevel(LogLevel p_level);
    String getName();
}
