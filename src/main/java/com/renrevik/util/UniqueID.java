/*
 * Produces random identifiers: one shared SecureRandom fills 16 bytes and each byte becomes two
 * lower-case hex digits, e.g. 10 as "0a", so every result has 32 characters.
 */
package com.renrevik.util;

import java.security.SecureRandom;

/**
 * Generates unguessable identifiers.
 */
public class UniqueID
{
    private static final SecureRandom sRandom = new SecureRandom();

    /**
     * @return 32 hexadecimal digits from 128 random bits
     */
    public static String generate()
    {
        byte[] lBytes = new byte[16];
        sRandom.nextBytes(lBytes);
        StringBuilder lRet = new StringBuilder();
        for (int i = 0; i < lBytes.length; i++) {
            lRet.append(String.format("%02x", lBytes[i] & 0xff));
        }
        return lRet.toString();
    }
}
