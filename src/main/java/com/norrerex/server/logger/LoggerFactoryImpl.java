package com.norrerex.server.logger;

/**
 * The factory a server installs: every level writes to the console.
 */
public class LoggerFactoryImpl extends LoggerFactory
{
	public LoggerFactoryImpl()
	{
		setHandlerForAllLevels(LogHandler.CONSOLE_HANDLER);
	}

	protected LoggerInit createLoggerInstance(String p_name)
	{
		// The name is not passed here. Each call gives a new logger.
		return new LoggerImpl();
	}
}
