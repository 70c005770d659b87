/*
 * Computes MD5 digests as 32 lower-case hex digits. Strings and files are turned into streams and
 * handed to generateMD5, which reads them in 8192-byte blocks and reports read failures as
 * UncheckedIOException.
 */
package com.renrevik.util.flashtrax;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 fingerprints (lower-case hex) of strings, files and streams.
 */
public class FlashTrax
{
    /**
     * @return the MD5 of the string's UTF-8 bytes
     */
    public static String getHashFromString(String pString)
    {
        // UTF-8 keeps the hash independent of the platform charset; a null string throws
        // NullPointerException.
        return generateMD5(new ByteArrayInputStream(pString.getBytes(StandardCharsets.UTF_8)));
    }

    public static String getHashFromFile(File pFile) throws FileNotFoundException
    {
        InputStream lIn = new FileInputStream(pFile);
        try {
            return generateMD5(lIn);
        } finally {
            try {
                lIn.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Reads the stream to its end; the caller closes it.
     * @throws UncheckedIOException if reading fails
     */
    public static String generateMD5(InputStream pStream)
    {
        try {
            MessageDigest lDigest = MessageDigest.getInstance("MD5");
            byte[] lBuff = new byte[8192];
            int lRead;
            while ((lRead = pStream.read(lBuff)) != -1) {
                // Only the lRead bytes of this pass are hashed, since the last block is usually
                // partial.
                lDigest.update(lBuff, 0, lRead);
            }
            StringBuilder lRet = new StringBuilder();
            for (byte lByte : lDigest.digest()) {
                // Masking gives 0..255 and %02x pads to two digits, so 0x0a becomes "0a".
                lRet.append(String.format("%02x", lByte & 0xff));
            }
            return lRet.toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
