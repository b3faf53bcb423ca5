// Stand-in for the repository client library: its logging front, written on log4j 1.2 (logger named after the source's class).
package com.seldevia.fc.common;

import java.text.MessageFormat;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class DfLogger
{
    private DfLogger()
    {
    }

    /** the log4j logger for a source: a Class, a String (logger name) or any object (its class) */
    private static Logger loggerFor(Object source)
    {
        if (source == null)
            return Logger.getLogger("com.seldevia.fc");
        if (source instanceof Class)
            return Logger.getLogger((Class)source);
        if (source instanceof String)
            return Logger.getLogger((String)source);
        return Logger.getLogger(source.getClass());
    }

    private static String format(String message, String[] params)
    {
        if (message == null)
            return "";
        if (params == null || params.length == 0)
            return message;
        try
        {
            return MessageFormat.format(message, (Object[])params);
        }
        catch (IllegalArgumentException e)
        {
            return message;
        }
    }

    private static void log(Level level, Object source, String message, String[] params, Throwable t)
    {
        Logger logger = loggerFor(source);
        if (logger.isEnabledFor(level))
            logger.log(level, format(message, params), t);
    }

    public static void trace(Object source, String message, String[] params, Throwable t)
    {
        log(Level.DEBUG, source, message, params, t);
    }

    public static void debug(Object source, String message, String[] params, Throwable t)
    {
        log(Level.DEBUG, source, message, params, t);
    }

    public static void info(Object source, String message, String[] params, Throwable t)
    {
        log(Level.INFO, source, message, params, t);
    }

    public static void warn(Object source, String message, String[] params, Throwable t)
    {
        log(Level.WARN, source, message, params, t);
    }

    public static void error(Object source, String message, String[] params, Throwable t)
    {
        log(Level.ERROR, source, message, params, t);
    }

    public static void fatal(Object source, String message, String[] params, Throwable t)
    {
        log(Level.FATAL, source, message, params, t);
    }

    public static boolean isDebugEnabled(Object source)
    {
        return loggerFor(source).isDebugEnabled();
    }

    public static boolean isInfoEnabled(Object source)
    {
        return loggerFor(source).isInfoEnabled();
    }

    public static boolean isWarnEnabled(Object source)
    {
        return loggerFor(source).isEnabledFor(Level.WARN);
    }

    public static boolean isErrorEnabled(Object source)
    {
        return loggerFor(source).isEnabledFor(Level.ERROR);
    }

    public static Logger getLogger(String name)
    {
        return Logger.getLogger(name);
    }

    public static Logger getRootLogger()
    {
        return Logger.getRootLogger();
    }
}
