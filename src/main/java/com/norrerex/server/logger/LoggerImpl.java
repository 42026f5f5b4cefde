package com.norrerex.server.logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A named logger writing each loggable message through the handler of its level. Its own level
 * applies once set; until then, or after useDefaultLevel(), the factory's shared default applies.
 */
public class LoggerImpl
    implements LoggerInit
{
	/**
	 * Synchronized so handlers can be set while other threads log.
	 */
	private final Map<LogLevel, LogHandler> handlers = Collections.synchronizedMap(new HashMap<LogLevel, LogHandler>());
	private String name;
	/**
	 * The shared default is read at every check, so a change to it reaches every logger using it.
	 */
	private LoggerFactory.DefaultLogLevel defaultLevel;
	private volatile LogLevel level;

	public void setHandler(LogLevel p_level, LogHandler p_handler)
	{
		handlers.put(p_level, p_handler);
	}

	/**
	 * A level with no handler drops the message.
	 */
	public void log(LogLevel p_level, MsgBuilder p_msg)
	{
		if(isLoggable(p_level))
		{
			LogHandler handler = handlers.get(p_level);
			if(handler != null)
			{
				// The message is turned to text only when it will be written.
				handler.write(name, p_level, p_msg.toString());
			}
		}
	}

	public void trace(MsgBuilder p_msg)
	{
		log(LogLevel.TRACE, p_msg);
	}

	public void debug(MsgBuilder p_msg)
	{
		log(LogLevel.DEBUG, p_msg);
	}

	public void audit(MsgBuilder p_msg)
	{
		log(LogLevel.AUDIT, p_msg);
	}

	public void client(MsgBuilder p_msg)
	{
		log(LogLevel.CLIENT, p_msg);
	}

	public void info(MsgBuilder p_msg)
	{
		log(LogLevel.INFO, p_msg);
	}

	public void alarm(MsgBuilder p_msg)
	{
		log(LogLevel.ALARM, p_msg);
	}

	public void useDefaultLevel()
	{
		level = null;
	}

	public boolean usingDefaultLevel()
	{
		return level == null;
	}

	public boolean isDebugOn()
	{
		return isLoggable(LogLevel.DEBUG);
	}

	/**
	 * With no level in force (no own level and no shared default) every level is loggable.
	 */
	public boolean isLoggable(LogLevel p_level)
	{
		// Read once so a concurrent setLevel cannot change the level between the null check and
		// the compare.
		LogLevel inForce = level;
		if(inForce == null && defaultLevel != null)
		{
			inForce = defaultLevel.getDefaultLevel();
		}
		// Levels compare by declaration order: a message passes when its level is declared at or
		// after the level in force.
		return inForce == null || p_level.ordinal() >= inForce.ordinal();
	}

	public LogLevel getLevel()
	{
		return level;
	}

	public void setLevel(LogLevel p_level)
	{
		level = p_level;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String p_name)
	{
		name = p_name;
	}

	public void setDefaultLogLevel(LoggerFactory.DefaultLogLevel p_level)
	{
		defaultLevel = p_level;
	}
}
