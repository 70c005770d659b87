/*
 * Checks Formatter's static date and text helpers, through round trips and against expected
 * strings. Where the default-value overloads get a null or unparseable input, they are expected to
 * return their default.
 */
package com.renrevik.util.formatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class FormatterTest
{
    private static final Date DATE = new Date(1170133200000L); // 30 Jan 2007 00:00 EST

    @Test
    public void internalDateRoundTripsAndReadsZones()
    {
        assertEquals(DATE, Formatter.parseInternalDate(Formatter.formatInternalDate(DATE)));
        Calendar lCal = new GregorianCalendar(TimeZone.getTimeZone("America/New_York"));
        // The text carries its own zone. Read back in New York time, the day must still be 30,
        // which fails if the zone were dropped and the JVM's zone were east of New York.
        lCal.setTime(Formatter.parseInternalDate("30 Oct 2007 00:00:00 AM EDT"));
        assertEquals(30, lCal.get(Calendar.DATE));
    }

    @Test
    public void xmlSchemaDateRoundTripsAndReadsPlainDates()
    {
        assertEquals(DATE, Formatter.parseXMLSchemaDate(Formatter.formatXMLSchemaDate(null, DATE), null));
        assertEquals(DATE, Formatter.parseXMLSchemaDate("2007-01-30T00:00:00-05:00", null));
        // A plain date with no time or zone is read as midnight in the default zone, the same
        // moment GregorianCalendar builds. Month 0 is the first month.
        assertEquals(new GregorianCalendar(2007, 0, 30).getTime(), Formatter.parseXMLSchemaDate("2007-01-30", null));
    }

    @Test
    public void defaultsStandInForMissingOrBadValues()
    {
        Date lDefault = new Date(0);
        // A null date with a null default gives an empty string, not null.
        assertEquals("", Formatter.formatInternalDate(null, null));
        assertEquals(Formatter.formatInternalDate(lDefault), Formatter.formatInternalDate(null, lDefault));
        assertEquals(lDefault, Formatter.parseInternalDate("not a date", lDefault));
        // An empty string gives null rather than a date or an exception.
        assertNull(Formatter.parseInternalDate(""));
        assertEquals(lDefault, Formatter.parseXMLSchemaDate("30/01/2007", lDefault));
        // "13-13" does not fit the pattern, so the default comes back.
        assertEquals(lDefault, Formatter.parseDate("13-13", "M/d/yy", lDefault));
    }

    @Test
    public void patternDatesUseThePattern()
    {
        assertEquals("01/30/2007", Formatter.formatDate(new GregorianCalendar(2007, 0, 30).getTime(), "MM/dd/yyyy"));
        assertEquals(new GregorianCalendar(2007, 0, 30).getTime(), Formatter.parseDate("1/30/07", "M/d/yy", null));
    }

    @Test
    public void escapesMarkup()
    {
        assertEquals("&lt;a title=&quot;x&quot;&gt;Tom&apos;s &amp; co&lt;/a&gt;",
            Formatter.formatForXML("<a title=\"x\">Tom's & co</a>"));
        // Unlike formatForXML, the apostrophe becomes &#39;. The ampersand of an existing entity
        // is escaped again, so &amp; becomes &amp;amp;.
        assertEquals("&lt;b&gt;Tom&#39;s &amp;amp;&lt;/b&gt;", Formatter.formatForHTML("<b>Tom's &amp;</b>"));
        // Null gives an empty string.
        assertEquals("", Formatter.formatForXML(null));
    }
}
