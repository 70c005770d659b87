/*
 * Provides small null-tolerant string and formatting helpers: null-to-empty conversion, word
 * capitalization, currency text in the default locale, date formatting with fixed or
 * caller-supplied patterns, and truncation. It also declares six bit-flag constants; the methods
 * share no state.
 */
package com.xa.util;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Extension of Object
 * 
 */

public class ObjectX implements Serializable
{
    public ObjectX()
    {
    }

    
    /**
     * Each constant is a different single bit, so several can be combined with | and tested with
     * &; no method here reads them.
     */
    public static final int CONNMETHODS    =  0x0001;
    public static final int CONNTRACE      =  0x0002;
    public static final int CURSORSQLMETHODS    =  0x0004;
    public static final int CURSORDATAMETHODS   =  0x0008;
    public static final int CURSORTRACE    =  0x0010;
    public static final int SQLSTATEMENTS  =  0x0020;
    
    public String checkNull(String input)
    {
        if (input == null)
            return "";
        else
            return input;
    }

    public String initCap(String input)
    {
        String output = "";
        // The delimiter flag makes spaces come back as tokens so they are kept in the output. The
        // space tokens are copied as they are and all other tokens are capitalized. For
        // example, "hELLO world" becomes "Hello World".
        StringTokenizer st = new StringTokenizer(checkNull(input), " ", true);
        
        while (st.hasMoreTokens())
        {
            String word = st.nextToken();
            if (!word.equals(" "))
            {
                if (word.length() > 0)
                {
                    output = output + Character.toUpperCase(word.charAt(0));
                    // Lowercases the rest of the token, so "hELLO" gives "H" plus "ello".
                    output = output + word.toLowerCase().substring(1, word.length());
                }
            }
            else
            {
                output = output + word;
            }
        }
        return output;
    }

    public String formatCurrency(float value)
    {
        String currstring = "";
        try
        {
            currstring = NumberFormat.getCurrencyInstance().format(new Float(value));
    	}
    	catch (Exception e)
    	{
    	    // On any failure the zero amount in the same currency format is returned instead of
    	    // the exception propagating.
    	    currstring = NumberFormat.getCurrencyInstance().format(new Float(0.0));
    	}
        return currstring;
    }
    
    public String formatDate(Date dDate, String mask)
    {
        // A null date means the current time, so formatDate(null) gives today's date rather than
        // failing.
        if (dDate==null)
            dDate = new Date();
        // A new formatter is built on each call; an invalid mask throws IllegalArgumentException
        // from this constructor.
        SimpleDateFormat sdf = new SimpleDateFormat(mask);
        return sdf.format(dDate);
    }
    
    public String formatDate(Date dDate)
    {
        return formatDate(dDate, "MMM d, yyyy");
    }

    public String formatLongDate(Date dDate)
    {
        return formatDate(dDate, "MM/dd/yyyy HH:mm:ss");
    }

    public String formatMonthYear(Date d)
    {
        return formatDate(d, "MMM yyyy");
    }    
        
    public String truncate(String original, int maxLength)
    {
        if (original == null)
            return "";
        
        if (original.length() <= maxLength)
            return original;
        
        // Keeps the first maxLength characters, so ("abcdef", 3) gives "abc"; a negative maxLength
        // reaches here and throws StringIndexOutOfBoundsException.
        return original.substring(0,maxLength);
    }
}
