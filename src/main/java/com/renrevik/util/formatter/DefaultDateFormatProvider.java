package com.renrevik.util.formatter;

/**
 * The built-in date patterns, also the defaults of the settings-driven provider.
 */
public class DefaultDateFormatProvider implements IDateFormatProvider
{
    public static final String SHORT_DATE_FORMAT = "MM/dd/yyyy";
    public static final String LONG_DATE_FORMAT = "MM/dd/yyyy HH:mm:ss z";

    public String getShortDateFormat()
    {
        return SHORT_DATE_FORMAT;
    }

    public String getLongDateFormat()
    {
        return LONG_DATE_FORMAT;
    }
}
