package com.renrevik.util.formatter;

/**
 * Supplies the SimpleDateFormat patterns for dates shown to users.
 */
public interface IDateFormatProvider
{
    /** @return the pattern for a date alone */
    String getShortDateFormat();

    /** @return the pattern for a date with time and zone */
    String getLongDateFormat();
}
