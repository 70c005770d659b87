package com.renrevik.util;

/**
 * Base64 coding through java.util.Base64.
 */
public class Base64
{
    public static byte[] encode(byte[] pData)
    {
        return java.util.Base64.getEncoder().encode(pData);
    }

    /**
     * Characters outside the Base64 alphabet, such as line breaks and indentation, are skipped.
     */
    public static byte[] decode(String pData)
    {
        return java.util.Base64.getMimeDecoder().decode(pData);
    }
}
