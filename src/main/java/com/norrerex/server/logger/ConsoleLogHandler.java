package com.norrerex.server.logger;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implementation of LogHandler that writes log messages to the console.
 *
 */
public final class ConsoleLogHandler
    implements LogHandler
{
	private final PrintStream out;
	private String name = "CONSOLE";
	private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ");

	/**
	 * Lazily created under the class lock, so each getter always returns the same handler for the
	 * life of the JVM.
	 */
	private static ConsoleLogHandler outInstance = null;
	private static ConsoleLogHandler errInstance = null;

	public ConsoleLogHandler()
	{
	    this(System.out);
	}

	public ConsoleLogHandler(PrintStream p_out)
	{
	    out = p_out;
	}

	/**
	 * Returns one shared handler writing to System.out, separate from LogHandler.CONSOLE_HANDLER.
	 */
	public static synchronized ConsoleLogHandler getOutInstance()
	{
	    if(outInstance == null)
	    {
	        outInstance = new ConsoleLogHandler();
	    }
	    return outInstance;
	}

	public static synchronized ConsoleLogHandler getErrorInstance()
	{
		if(errInstance == null)
		{
			errInstance = new ConsoleLogHandler(System.err);
		}
		return errInstance;
	}

	public synchronized void write(String p_loggerName, LogLevel p_level, String p_msg)
	{
		// One line per message: timestamp, level, current thread name, logger name, then the text.
		// Synchronized, so concurrent writers take turns with the shared SimpleDateFormat.
		out.println(fmt.format(new Date()) + p_level + ' ' + Thread.currentThread().getName() + ' ' + p_loggerName + ':' + ' ' + p_msg);
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Always false: write runs on the caller's thread, and setAsynchronous has no effect.
	 */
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
