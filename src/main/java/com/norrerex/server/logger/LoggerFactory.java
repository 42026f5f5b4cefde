package com.norrerex.server.logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates and keeps named Loggers and the LogHandlers assigned to each
 * logging level. Loggers created by this factory receive the handlers
 * for each level and share the factory's default log level.
 *
 */
public abstract class LoggerFactory
{
	public static final String DEFAULT_LOGGER_NAME = "DEFAULT";
	private static LoggerFactory instance;
	protected final Map<String, Logger> loggers = new HashMap<String, Logger>();
	protected final Map<LogLevel, LogHandler> handlers = new HashMap<LogLevel, LogHandler>();
    /**
     * Shared by every logger the factory creates, so one setDefaultLevel call changes them all.
     */
    protected DefaultLogLevel defaultLevel = new DefaultLogLevel(LogLevel.AUDIT);
    
    // A shared holder object instead of a plain LogLevel field, so that
    // changing the default through it affects every logger that was
    // given the same holder.
    public static class DefaultLogLevel
    {
        private LogLevel defaultLevel;
        
        public DefaultLogLevel(LogLevel p_level)
        {
            defaultLevel = p_level;
        }
        
        public final LogLevel getDefaultLevel()
        {
            return defaultLevel;
        }
        
        /**
         * The getter is not synchronized and the field is not volatile, so other threads may
         * briefly see the old level.
         */
        public final synchronized void setDefaultLevel(LogLevel p_level)
        {
            defaultLevel = p_level;
        }
    }

	/**
	 * Null until setInstance has been called.
	 */
	public static LoggerFactory getInstance()
	{
		return instance;
	}

	public synchronized List<Logger> getLoggers()
	{
	    // Returns a copy so callers can iterate while other threads add or remove loggers.
	    return new ArrayList<Logger>(loggers.values());
	}

	public synchronized Logger getLogger(String p_name)
	{
	    return loggers.get(p_name);
	}

	public synchronized void removeLogger(String p_name)
	{
	    loggers.remove(p_name);
	}

	public synchronized LogHandler getHandler(LogLevel p_level)
	{
	    return handlers.get(p_level);
	}

	public synchronized void setHandler(LogLevel p_level, LogHandler p_handler)
	{
	    if(p_handler == null)
	    {
	        throw new IllegalArgumentException("Cannot set a null LogHandler for level " + p_level);
	    }
	    handlers.put(p_level, p_handler);
	}

	public synchronized void setHandlerForAllLevels(LogHandler p_handler)
	{
	    if(p_handler == null)
	    {
	        throw new IllegalArgumentException("Cannot set a null LogHandler for all levels");
	    }
	    // The null key is stored as well, so createLogger also passes a handler for a null level
	    // to each new logger.
	    handlers.put(null, p_handler);
	    for(LogLevel level : LogLevel.values())
	    {
	        handlers.put(level, p_handler);
	    }
	}

	/**
	 * Synchronized, so threads calling it at once get the same default logger.
	 */
	public synchronized Logger getDefault()
	{
		Logger logger = getLogger(DEFAULT_LOGGER_NAME);
		if(logger == null)
		{
			logger = createLogger(DEFAULT_LOGGER_NAME);
		}
		return logger;
	}

	/**
	 * Copies the handlers present now; handlers set later do not reach loggers that already exist.
	 * A logger with the same name is replaced.
	 */
	public synchronized Logger createLogger(String p_name)
	{
		LoggerInit logger = createLoggerInstance(p_name);
		for(LogLevel lvl : handlers.keySet())
		{
			logger.setHandler(lvl, handlers.get(lvl));
		}
		logger.setName(p_name);
		logger.setDefaultLogLevel(getDefaultLevel());
		loggers.put(p_name, logger);
		return logger;
	}

	/**
	 * Must return a new, uninitialised logger; createLogger fills in its handlers, name and
	 * default level.
	 */
	protected abstract LoggerInit createLoggerInstance(String p_name);

	public static final void setInstance(LoggerFactory p_instance)
	{
		instance = p_instance;
	}

    public synchronized void clearLoggers()
    {
        loggers.clear();
    }
    
    public DefaultLogLevel getDefaultLevel()
    {
        return defaultLevel;
    }
}
