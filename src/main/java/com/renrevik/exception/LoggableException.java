package com.renrevik.exception;

import com.renrevik.log4j.Category;

/**
 * Unchecked exception that callers log before passing it on (le.log(); throw le;).
 */
public class LoggableException extends RuntimeException
{
    private static Category sLog = Category.getInstance(LoggableException.class);

    public LoggableException(String pMessage)
    {
        super(pMessage);
    }

    public LoggableException(Throwable pCause)
    {
        super(pCause);
    }

    public LoggableException(String pMessage, Throwable pCause)
    {
        super(pMessage, pCause);
    }

    /**
     * Writes the message and stack trace to the error log.
     */
    public void log()
    {
        sLog.error(getMessage(), this);
    }
}
