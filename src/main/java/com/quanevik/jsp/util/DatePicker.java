/*
 * Builds HTML select controls for a date from a SimpleDateFormat-style pattern: runs of y, M and d
 * become year, month and day drop-down lists, while other text, including quoted text, is copied
 * through. format walks the pattern, groups repeated letters into runs, and hands each run to
 * subFormat, which dispatches on the calendar field. The calendar holds the date to preselect;
 * setDate sets it, and if format runs first the current date is used. Each select is named by the
 * name prefix plus year, month or day.
 */
package com.quanevik.jsp.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DatePicker
{
    private String name = null;
    private String datePattern = null;
    private Calendar calendar = null;
    
    /**
     * PATTERN_CHARS and PATTERN_INDEX_TO_CALENDAR_FIELD are parallel: a letter's position in the
     * string picks its Calendar field, so both must change together.
     */
    private static final String PATTERN_CHARS = "yMd";
    private static final int[] PATTERN_INDEX_TO_CALENDAR_FIELD =
    {
        Calendar.YEAR,
        Calendar.MONTH,
        Calendar.DATE
    };

    public DatePicker( String name, String datePattern )
    {
        this.name = name;
        this.datePattern = datePattern;
    }

    public void setDate( Date date )
    {
        if ( calendar == null ) calendar = new GregorianCalendar();
        calendar.setTime(date);
    }

    public String format()
    {
        if ( calendar == null ) calendar = new GregorianCalendar();
        
        StringBuffer picker = new StringBuffer();
        boolean inQuote = false;
        char prevCh = 0;
        int count = 0;

        // Walk through the pattern
        for (int i = 0; i < datePattern.length(); ++i)
        {
            // For "dd/MM/yyyy" the output is a day select, "/", a two-digit month select, "/", and
            // a year select; a run is flushed when a different character arrives, before that
            // character is handled, so a quote also ends a run.
            char ch = datePattern.charAt(i);

            // Use subFormat() to format a run of identical characters. This
            // allows us to correctly handle patterns with lengths > 2, such
            // as "MMMMMMM", as well as mixed patterns such as "yyMM".
            if (ch != prevCh && count > 0)
            {
                picker.append(subFormat(prevCh, count));
                count = 0;
            }
            
            if (ch == '\'')
            {
                // Check for '', indicating a literal quote.
                if ((i + 1) < datePattern.length() && datePattern.charAt(i + 1) == '\'')
                {
                    picker.append('\'');
                    
                    // skip the next single quote
                    ++i;
                }
                else
                {
                    // Otherwise flip quote mode.

                    inQuote = !inQuote;
                }
            }
            else if (!inQuote && ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')))
            {
                // A letter outside of quote mode: begin or continue tracking
                // a run of a single character.

                prevCh = ch;
                ++count;
            }
            else
            {
                // A character that's not special in any way.

                picker.append(ch);
            }
        }
        
        // The last run has no following character to trigger the flush in the loop, so it is
        // written here; "yyyy" alone yields only a year select.
        if (count > 0)
        {
            picker.append(subFormat(prevCh, count));
        }

        return picker.toString();
    }

    private String subFormat( char ch, int count )
    {
        StringBuffer buffer = new StringBuffer();

        // A letter other than y, M or d gives index -1, so its run produces an empty string and
        // drops out of the output; "HH" adds nothing.
        int patternCharIndex = PATTERN_CHARS.indexOf(ch);
        boolean res = (patternCharIndex >= 0);
        
        if ( res )
        {
            int field = PATTERN_INDEX_TO_CALENDAR_FIELD[patternCharIndex];
            
            if ( field == Calendar.YEAR )
            {
                boolean clipYear = (count < 4);
                buffer.append(formatYearList(calendar.get(field), clipYear));
            }
            else if ( field == Calendar.MONTH )
            {
                String monthPattern = null;
                // Run length picks the month label form: 4 or more letters give the full name, 3
                // the short name, 2 a two-digit number and 1 a plain number, as SimpleDateFormat
                // renders them in the default locale.
                if ( count >= 4 )
                {
                    monthPattern = "MMMM";
                }
                else if ( count == 3 )
                {
                    monthPattern = "MMM";
                }
                else if ( count == 2 )
                {
                    monthPattern = "MM";
                }
                else
                {
                    monthPattern = "M";
                }

                buffer.append(formatMonthList(calendar.get(field), monthPattern));
            }
            else if ( field == Calendar.DATE )
            {
                buffer.append(formatDayList(calendar.get(field)));
            }
        }
        
        return buffer.toString();
    }

	private String formatMonthList(int givenMonth, String monthPattern)
    {
        SimpleDateFormat formatter = new SimpleDateFormat(monthPattern);
        // The helper calendar is fixed at day 1 of the shown year, so setting each month never
        // overflows into the next month, as day 31 would for February.
        Calendar iCalendar = new GregorianCalendar(calendar.get(Calendar.YEAR), 0, 1);

        StringBuffer monthList = new StringBuffer("<select name=\"");
        if ( name != null ) monthList.append(name);
        monthList.append("month\"").append(formatOnChange()).append(">");

        for ( int i = 0; i <= 11; i++ )
        {
            // Option values are Calendar month numbers 0 to 11, not 1 to 12; the option equal to
            // givenMonth is marked selected.
            monthList.append("<option value=\"").append(i).append("\"");
            
            if ( i == givenMonth )
            {
                monthList.append(" selected");
            }
            
            monthList.append(">");
            
            iCalendar.set(Calendar.MONTH, i);
            monthList.append(formatter.format(iCalendar.getTime())).append("</option>");
        }

        monthList.append("</select>");
        return monthList.toString();
    }

    private String formatDayList( int givenDay )
    {
        StringBuffer dayList = new StringBuffer("<select name=\"");
        if ( name != null ) dayList.append(name);
        dayList.append("day\">");

        // Offers 1 up to the last day of the calendar's own month, e.g. 29 options for February
        // 2024 and 31 for March.
        for ( int i = 1; i <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++ )
        {
            dayList.append("<option value=\"").append(i).append("\"");
            
            if ( i == givenDay )
            {
                dayList.append(" selected");
            }
            
            dayList.append(">").append(i).append("</option>");
        }

        dayList.append("</select>");
        return dayList.toString();
    }

    private String formatYearList( int givenYear, boolean clip )
    {
        StringBuffer yearList = new StringBuffer("<select name=\"");
        if ( name != null ) yearList.append(name);
        yearList.append("year\"").append(formatOnChange()).append(">");

        Calendar now = new GregorianCalendar();
        // Years run from 2000 through the current year on the system clock; a given year outside
        // that span leaves no option selected.
        int endYear = now.get(Calendar.YEAR);
        int startYear = 2000;
        
        for ( int i = startYear; i <= endYear; i++ )
        {
            yearList.append("<option value=\"").append(i).append("\"");
            
            if ( i == givenYear )
            {
                yearList.append(" selected");
            }
            
            yearList.append(">").append(i).append("</option>");
        }

        yearList.append("</select>");
        return yearList.toString();
    }

    private String formatOnChange()
    {
    	// For prefix X this yields onchange="updateDayList(Xday,
    	// Xyear.options[Xyear.selectedIndex].value, Xmonth.options[Xmonth.selectedIndex].value)",
    	// passing the page script the day list plus the selected year and the zero-based month
    	// value.
    	StringBuffer onChange = new StringBuffer(" onchange=\"updateDayList(");
    	
    	if ( name != null ) onChange.append(name);
    	onChange.append("day, ");
    	
        if ( name != null ) onChange.append(name);
        onChange.append("year.options[");

        if ( name != null ) onChange.append(name);
        onChange.append("year.selectedIndex].value, ");

        if ( name != null ) onChange.append(name);
        onChange.append("month.options[");

        if ( name != null ) onChange.append(name);
        onChange.append("month.selectedIndex].value)\"");
        
        return onChange.toString();
    }
}
