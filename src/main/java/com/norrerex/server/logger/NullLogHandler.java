/*
 * Discards every message written to it and keeps only a settable name, which starts as "NULL". Its
 * other setters and close do nothing. LogHandler.NULL_HANDLER is one instance.
 */
package com.norrerex.server.logger;

/**
 * Implementation of LogHandler that ignores all log messages.
 *
 */
public final class NullLogHandler
    implements LogHandler
{
	private String name = "NULL";

	public void write(String p_loggerName, LogLevel p_level, String p_msg)
	{
	}

	public String getName()
	{
		return name;
	}

	public boolean isAsynchronous()
	{
		return false;
	}

	public void setAsynchronous(boolean p_isAsync)
	{
	}

	public void setName(String p_name)
	{
		name = p_name;
	}

	public void setLogDestination(String p_logDest)
	{
	}

	public void close()
	{
	}
}
