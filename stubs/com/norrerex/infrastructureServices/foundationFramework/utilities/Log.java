// Stand-in for the host's log utility: writes each message to the console with its level.
// Not the host's class; a small replacement.
package com.norrerex.infrastructureServices.foundationFramework.utilities;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class Log
{
    private Log()
    {
    }

    private static synchronized void write(String p_level, Object p_source, String p_msg)
    {
        String source = p_source == null ? "" : p_source.getClass().getSimpleName() + ": ";
        System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ").format(new Date())
            + p_level + ' ' + source + p_msg);
    }

    public static void debug(String p_msg)
    {
        write("DEBUG", null, p_msg);
    }

    public static void information(String p_msg)
    {
        write("INFO", null, p_msg);
    }

    public static void information(Object p_source, String p_msg)
    {
        write("INFO", p_source, p_msg);
    }

    public static void alarm(String p_msg)
    {
        write("ALARM", null, p_msg);
    }

    public static void exception(String p_msg, Exception p_ex)
    {
        write("EXCEPTION", null, p_msg + ' ' + p_ex);
    }

    public static void exception(Object p_source, Exception p_ex)
    {
        write("EXCEPTION", p_source, String.valueOf(p_ex));
    }
}
