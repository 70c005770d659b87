/*
 * Checks that the JVM's time-zone data handles the 2007 US daylight-saving rules by parsing two
 * Eastern dates and reading back their day of month. It can also run alone through main.
 */
package com.renrevik.cmee.diag.tests;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class SimpleDateFormatTest extends TestCase
{
    public SimpleDateFormatTest(String name)
    {
        super(name);
    }

    public void setUp() throws Exception
    {
    }

    public void tearDown() throws Exception
    {
    }

    public static Test suite ( )
    {
        return new TestSuite( SimpleDateFormatTest.class );
    }

    public void testDate()
        throws Exception
    {
        try
        {
            SimpleDateFormat lSdf = new SimpleDateFormat("d MMM yyyy hh:mm:ss a z",
                                                         Locale.US);
            // Hour 00 in the 1-12 hh field is accepted because the formatter is lenient by
            // default, so both strings mean midnight.
            Date lDate = lSdf.parse("30 Jan 2007 00:00:00 AM EST");
            // EDT sets a fixed UTC-4 offset, giving 04:00 UTC; under 2007 rules New York is still
            // on EDT on 30 October, but older rules end it on 28 October, turning that instant
            // into 23:00 on the 29th.
            Date lDate2 = lSdf.parse("30 Oct 2007 00:00:00 AM EDT");

            System.out.println(lDate);
            System.out.println(lDate2);
            // DATE is read in US Eastern time, the zone of the parsed strings, so the server's own
            // zone does not move midnight on the 30th to another day.
            Calendar lCal = new GregorianCalendar(TimeZone.getTimeZone("America/New_York"));
            lCal.setTime(lDate);
            Calendar lCal2 = new GregorianCalendar(TimeZone.getTimeZone("America/New_York"));
            lCal2.setTime(lDate2);
            assertEquals("Date1 was parsed correctly - this can indicate the jvm in use is " +
                         "not patched for the 2007 DST changes", 30, lCal.get(Calendar.DATE));
            assertEquals("Date2 was parsed correctly - this can indicate the jvm in use is " +
                         "not patched for the 2007 DST changes", 30, lCal2.get(Calendar.DATE));
        }
        catch (Exception e)
        {
            // Prints the trace, then rethrows so the test still errors.
            e.printStackTrace();
            throw e;
        }
        finally
        {
        }
    }
    
    public static void main(String[] args)
    {
        TestRunner.run(suite());
    }
    
}
