/*
 * Wraps a log4j Logger so that every message passes through validateMessage, which turns it into a
 * String and removes newline characters before it reaches the log; the SQL overload strips the SQL
 * text the same way. Instances come only from the static getLogger factories, and each call builds
 * a new wrapper around log4j's named logger.
 */
package com.welrivex.util;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggerRepository;

public class Log4jUtil
{
    
    private Logger logger = null;
    
    /**
     * Used both as a plain target by String.replace and as a pattern by replaceAll; a newline has
     * no special meaning as a pattern, so both remove every "\n".
     */
    private static final String LOG_FORGING_REGEX = "\n";
    
    private Log4jUtil(Class clazz)
    {
        logger = Logger.getLogger(clazz);
    }
    
    private Log4jUtil(String clazz)
    {
        logger = Logger.getLogger(clazz);
    }
    
    public static Log4jUtil getLogger(Class clazz)
    {
        return new Log4jUtil(clazz);
    }
    
    public static Log4jUtil getLogger(String clazz)
    {
        return new Log4jUtil(clazz);
    }
    
    public void info(Object obj)
    {
        obj = validateMessage(obj);
        logger.info(obj);
    }
    
    public void debug(Object obj)
    {
        obj = validateMessage(obj);
        logger.debug(obj);
    }
    
    public void error(Object message, String sql)
    {
        message = validateMessage(message);
        sql = sql == null ? null : sql.replace(LOG_FORGING_REGEX, "");
        logger.error(message);
        // A null sql is logged as "SQL << null".
        logger.error("SQL << " + sql);
    }
    
    public void error(Object obj)
    {
        obj = validateMessage(obj);
        logger.error(obj);
    }
    
    public void error(Object obj, Throwable t)
    {
        obj = validateMessage(obj);
        logger.error(obj, t);
    }
    
    public void warn(Object obj)
    {
        obj = validateMessage(obj);
        logger.warn(obj);
    }
    
    public void log(Priority priority, Object message)
    {
        message = validateMessage(message);
        logger.log(priority, message);
    }
    
    public void log(Priority priority, Object message, Throwable t)
    {
        message = validateMessage(message);
        logger.log(priority, message, t);
    }
    
    public boolean isInfoEnabled()
    {
        return logger.isInfoEnabled();
    }
    
    public boolean isDebugEnabled()
    {
        return logger.isDebugEnabled();
    }
    
    private String validateMessage(Object message)
    {
        // For example, "a\nb" becomes "ab"; a null message stays null, and any other object is
        // logged by its toString() text.
        return message == null ? null : message.toString().replaceAll(LOG_FORGING_REGEX, "");
    }
    
    public LoggerRepository getLoggerRepository()
    {
        return logger.getLoggerRepository();
    }
}
