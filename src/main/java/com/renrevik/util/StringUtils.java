package com.renrevik.util;

/**
 * Static string helpers.
 */
public class StringUtils
{
    /**
     * Splits at each match of the regular expression, keeping empty trailing parts. An empty or
     * null string gives an empty array.
     */
    public static String[] splitToArray(String pString, String pRegex)
    {
        if (pString == null || pString.length() == 0) {
            return new String[0];
        }
        return pString.split(pRegex, -1);
    }

    /**
     * Trims surrounding white space; null gives "".
     */
    public static String trim(String pString)
    {
        return pString == null ? "" : pString.trim();
    }

    /**
     * Returns the text of a leading "{...}", e.g. "ns" for "{ns}Widget", or "" if there is none.
     */
    public static String getNamespace(String pName)
    {
        if (pName == null || !pName.startsWith("{")) {
            return "";
        }
        int lEnd = pName.indexOf('}');
        return lEnd < 0 ? "" : pName.substring(1, lEnd);
    }

    /**
     * Drops every bracketed part ("{...}", "(...)", "[...]") and trims the rest, e.g.
     * "{ns}Widget" gives "Widget" and "schema(1.23).xsd" gives "schema.xsd".
     */
    public static String getShortBracketName(String pName)
    {
        if (pName == null) {
            return null;
        }
        return pName.replaceAll("\\{[^}]*\\}|\\([^)]*\\)|\\[[^\\]]*\\]", "").trim();
    }

    /**
     * Replaces every occurrence of pFrom (taken literally) by pTo.
     */
    public static String replaceString(String pString, String pFrom, String pTo)
    {
        if (pString == null || pFrom == null || pFrom.length() == 0) {
            return pString;
        }
        return pString.replace(pFrom, pTo);
    }

    /**
     * Removes HTML tags, keeping the text between them.
     */
    public static String stripHtml(String pString)
    {
        return pString == null ? null : pString.replaceAll("<[^>]*>", "");
    }

    /**
     * Splits every "]]>" so the text can stand inside one CDATA section.
     */
    public static String formatForCDATA(String pString)
    {
        return replaceString(pString, "]]>", "]]]]><![CDATA[>");
    }
}
