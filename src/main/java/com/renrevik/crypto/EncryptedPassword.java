package com.renrevik.crypto;

import java.nio.charset.StandardCharsets;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way digest of passwords and other secrets. The result is "v1_1." followed by the upper-case
 * hex SHA-1 of the UTF-8 bytes; the "v1_" prefix marks a value as already digested.
 */
public class EncryptedPassword
{
    private static final String PREFIX = "v1_1.";

    /**
     * @throws DigestException if pText is null or SHA-1 is not available
     */
    public String digest(String pText) throws DigestException
    {
        if (pText == null) {
            throw new DigestException("Nothing to digest");
        }
        try {
            byte[] lHash = MessageDigest.getInstance("SHA-1").digest(pText.getBytes(StandardCharsets.UTF_8));
            StringBuilder lRet = new StringBuilder(PREFIX);
            for (byte lByte : lHash) {
                lRet.append(String.format("%02X", lByte & 0xff));
            }
            return lRet.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new DigestException(e);
        }
    }
}
