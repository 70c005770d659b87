package com.renrevik.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unicode helpers for request parameters.
 */
public class UnicodeUtil
{
    private static final Pattern sUnicodeEscape = Pattern.compile("%u([0-9a-fA-F]{4})");

    /**
     * Turns each "%uXXXX" escape (the form JavaScript's escape() writes for characters above
     * 0xFF) into its character. Everything else is left for URL decoding.
     */
    public static String decodeParameter(String pValue)
    {
        if (pValue == null) {
            return null;
        }
        Matcher lMatcher = sUnicodeEscape.matcher(pValue);
        StringBuffer lRet = new StringBuffer();
        while (lMatcher.find()) {
            char lChar = (char) Integer.parseInt(lMatcher.group(1), 16);
            lMatcher.appendReplacement(lRet, Matcher.quoteReplacement(String.valueOf(lChar)));
        }
        lMatcher.appendTail(lRet);
        return lRet.toString();
    }
}
