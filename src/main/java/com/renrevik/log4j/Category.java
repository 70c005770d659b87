package com.renrevik.log4j;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Named logger in the log4j 1.x style. Every call is handed on to the java.util.logging logger of
 * the same name: debug is FINE, info INFO, warn WARNING, error and fatal SEVERE.
 */
public class Category
{
    private final Logger mLogger;

    private Category(String pName)
    {
        mLogger = Logger.getLogger(pName);
    }

    public static Category getInstance(String pName)
    {
        return new Category(pName);
    }

    public static Category getInstance(Class pClass)
    {
        return new Category(pClass.getName());
    }

    public boolean isDebugEnabled()
    {
        return mLogger.isLoggable(Level.FINE);
    }

    public void debug(Object pMessage) { write(Level.FINE, pMessage, null); }
    public void debug(Object pMessage, Throwable pThrowable) { write(Level.FINE, pMessage, pThrowable); }
    public void info(Object pMessage) { write(Level.INFO, pMessage, null); }
    public void info(Object pMessage, Throwable pThrowable) { write(Level.INFO, pMessage, pThrowable); }
    public void warn(Object pMessage) { write(Level.WARNING, pMessage, null); }
    public void warn(Object pMessage, Throwable pThrowable) { write(Level.WARNING, pMessage, pThrowable); }
    public void error(Object pMessage) { write(Level.SEVERE, pMessage, null); }
    public void error(Object pMessage, Throwable pThrowable) { write(Level.SEVERE, pMessage, pThrowable); }
    public void fatal(Object pMessage) { write(Level.SEVERE, pMessage, null); }
    public void fatal(Object pMessage, Throwable pThrowable) { write(Level.SEVERE, pMessage, pThrowable); }
    public void log(Priority pPriority, Object pMessage) { write(pPriority.mLevel, pMessage, null); }
    public void log(Priority pPriority, Object pMessage, Throwable pThrowable) { write(pPriority.mLevel, pMessage, pThrowable); }

    /**
     * The logger name stands as the record's source, so handlers do not report this class.
     */
    private void write(Level pLevel, Object pMessage, Throwable pThrowable)
    {
        if (mLogger.isLoggable(pLevel)) {
            mLogger.logp(pLevel, mLogger.getName(), null, String.valueOf(pMessage), pThrowable);
        }
    }
}
