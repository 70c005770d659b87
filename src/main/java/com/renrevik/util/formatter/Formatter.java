package com.renrevik.util.formatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

/**
 * Escaping, string and date helpers. The date methods that take a trailing Date use it in place
 * of a value that is null or cannot be parsed; without one that default is null. Formatting a null
 * date with a null default gives "".
 */
public class Formatter
{
    /** Dates inside the application's own XML, e.g. "30 Jan 2007 12:00:00 AM EST". */
    private static final String INTERNAL_DATE_FORMAT = "d MMM yyyy hh:mm:ss a z";
    /** xsd:dateTime, e.g. "2007-01-30T00:00:00.000-05:00". */
    private static final String XML_SCHEMA_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
    /** Provider used when this one can be loaded, so the formats follow the settings. */
    private static final String SETTINGS_PROVIDER = "com.renrevik.cmee.settings.SettingsBrokerDateFormatProvider";

    private static Formatter sInstance = null;
    private static DatatypeFactory sDatatypeFactory = null;

    private IDateFormatProvider mDateFormatProvider = null;

    public static synchronized Formatter getInstance()
    {
        if (sInstance == null) {
            sInstance = new Formatter();
        }
        return sInstance;
    }

    /**
     * @return the settings-driven provider if it is on the classpath, else the built-in one
     */
    public synchronized IDateFormatProvider getDateFormatProvider()
    {
        if (mDateFormatProvider == null) {
            try {
                mDateFormatProvider = (IDateFormatProvider) Class.forName(SETTINGS_PROVIDER).newInstance();
            } catch (Exception | LinkageError e) {
                mDateFormatProvider = new DefaultDateFormatProvider();
            }
        }
        return mDateFormatProvider;
    }

    /**
     * Escapes &amp; &lt; &gt; " and ' as XML entities; null gives "".
     */
    public static String formatForXML(String pText)
    {
        return escape(pText, "&apos;");
    }

    /**
     * Escapes &amp; &lt; &gt; " and ' for HTML text and attribute values; null gives "".
     */
    public static String formatForHTML(String pText)
    {
        return escape(pText, "&#39;");
    }

    private static String escape(String pText, String pApostrophe)
    {
        if (pText == null) {
            return "";
        }
        StringBuilder lRet = new StringBuilder(pText.length() + 16);
        for (int i = 0; i < pText.length(); i++) {
            char c = pText.charAt(i);
            switch (c) {
                case '&': lRet.append("&amp;"); break;
                case '<': lRet.append("&lt;"); break;
                case '>': lRet.append("&gt;"); break;
                case '"': lRet.append("&quot;"); break;
                case '\'': lRet.append(pApostrophe); break;
                default: lRet.append(c);
            }
        }
        return lRet.toString();
    }

    /**
     * @return the request parameter escaped for HTML, or null if it is absent
     */
    public static String formatParameter(HttpServletRequest pRequest, String pName)
    {
        String lValue = pRequest.getParameter(pName);
        return lValue == null ? null : formatForHTML(lValue);
    }

    /**
     * Replaces every occurrence of pFrom (taken literally) by pTo.
     */
    public static String replaceStrings(String pSource, String pFrom, String pTo)
    {
        if (pSource == null || pFrom == null || pFrom.length() == 0) {
            return pSource;
        }
        return pSource.replace(pFrom, pTo);
    }

    /**
     * Cuts the text to at most pMaxLength characters; null gives "".
     */
    public static String truncate(String pText, int pMaxLength)
    {
        if (pText == null) {
            return "";
        }
        return pText.length() <= pMaxLength ? pText : pText.substring(0, pMaxLength);
    }

    public static String getString(String pValue, String pDefault)
    {
        return pValue == null ? pDefault : pValue;
    }

    /**
     * @return the value as a number, or pDefault if it is null or not a number
     */
    public static long getLong(String pValue, long pDefault)
    {
        try {
            return Long.parseLong(pValue.trim());
        } catch (Exception e) {
            return pDefault;
        }
    }

    public static String formatInternalDate(Date pDate)
    {
        return formatInternalDate(pDate, null);
    }

    public static String formatInternalDate(Date pDate, Date pDefault)
    {
        return format(pDate, pDefault, new SimpleDateFormat(INTERNAL_DATE_FORMAT, Locale.US));
    }

    public static Date parseInternalDate(String pValue)
    {
        return parseInternalDate(pValue, null);
    }

    public static Date parseInternalDate(String pValue, Date pDefault)
    {
        return parse(pValue, pDefault, new SimpleDateFormat(INTERNAL_DATE_FORMAT, Locale.US));
    }

    public static String formatXMLSchemaDate(Date pDate)
    {
        return formatXMLSchemaDate(pDate, null);
    }

    public static String formatXMLSchemaDate(Date pDate, Date pDefault)
    {
        return format(pDate, pDefault, new SimpleDateFormat(XML_SCHEMA_DATE_FORMAT, Locale.US));
    }

    /**
     * Accepts any xsd:date or xsd:dateTime form; one without a zone is read in the local zone.
     */
    public static Date parseXMLSchemaDate(String pValue, Date pDefault)
    {
        if (pValue == null || pValue.trim().length() == 0) {
            return pDefault;
        }
        try {
            return getDatatypeFactory().newXMLGregorianCalendar(pValue.trim()).toGregorianCalendar().getTime();
        } catch (IllegalArgumentException e) {
            return pDefault;
        }
    }

    /**
     * Formats with the provider's long date format.
     */
    public static String formatLongDate(Date pDate)
    {
        return formatDate(pDate, getInstance().getDateFormatProvider().getLongDateFormat(), null);
    }

    /**
     * Formats with the provider's short date format.
     */
    public static String formatDate(Date pDate)
    {
        return formatDate(pDate, getInstance().getDateFormatProvider().getShortDateFormat(), null);
    }

    public static String formatDate(Date pDate, String pPattern)
    {
        return formatDate(pDate, pPattern, null);
    }

    public static String formatDate(Date pDate, String pPattern, Date pDefault)
    {
        return format(pDate, pDefault, new SimpleDateFormat(pPattern));
    }

    public static Date parseDate(String pValue, String pPattern)
    {
        return parseDate(pValue, pPattern, null);
    }

    public static Date parseDate(String pValue, String pPattern, Date pDefault)
    {
        return parse(pValue, pDefault, new SimpleDateFormat(pPattern));
    }

    private static String format(Date pDate, Date pDefault, SimpleDateFormat pFormat)
    {
        Date lDate = pDate != null ? pDate : pDefault;
        return lDate == null ? "" : pFormat.format(lDate);
    }

    private static Date parse(String pValue, Date pDefault, SimpleDateFormat pFormat)
    {
        if (pValue == null || pValue.trim().length() == 0) {
            return pDefault;
        }
        try {
            return pFormat.parse(pValue.trim());
        } catch (ParseException e) {
            return pDefault;
        }
    }

    private static synchronized DatatypeFactory getDatatypeFactory()
    {
        if (sDatatypeFactory == null) {
            try {
                sDatatypeFactory = DatatypeFactory.newInstance();
            } catch (DatatypeConfigurationException e) {
                throw new IllegalStateException(e);
            }
        }
        return sDatatypeFactory;
    }
}
