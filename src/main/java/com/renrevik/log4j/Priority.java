package com.renrevik.log4j;

import java.util.logging.Level;

/**
 * Logging priority for Category.log, carried as a java.util.logging level.
 */
public class Priority
{
    public static final Priority DEBUG = new Priority(Level.FINE);
    public static final Priority WARN = new Priority(Level.WARNING);
    public static final Priority FATAL = new Priority(Level.SEVERE);

    final Level mLevel;

    private Priority(Level pLevel)
    {
        mLevel = pLevel;
    }
}
