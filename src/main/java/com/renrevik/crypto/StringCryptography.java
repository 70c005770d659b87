package com.renrevik.crypto;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of stored secrets (encrypted settings, repository passwords) with
 * AES/GCM. The text is Base64 of a random 12-byte IV followed by the ciphertext and tag, so a
 * value that was not produced here fails to decrypt. The AES key belongs to the installation: it
 * is made at first use and kept in KEY_FILE under the working folder, beside the database.
 * Null and "" pass through unchanged.
 */
public class StringCryptography
{
    private static final File KEY_FILE = new File("data", "crypto.key");
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static SecretKey sKey = null;
    private static final SecureRandom sRandom = new SecureRandom();

    /**
     * Thrown when a value cannot be encrypted or decrypted.
     */
    public static class CryptographyException extends Exception
    {
        public CryptographyException(String pMessage, Throwable pCause)
        {
            super(pMessage, pCause);
        }
    }

    public String encrypt(String pPlain) throws CryptographyException
    {
        if (pPlain == null || pPlain.length() == 0) {
            return pPlain;
        }
        try {
            byte[] lIV = new byte[IV_LENGTH];
            sRandom.nextBytes(lIV);
            Cipher lCipher = Cipher.getInstance(TRANSFORMATION);
            lCipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(128, lIV));
            byte[] lSealed = lCipher.doFinal(pPlain.getBytes(StandardCharsets.UTF_8));
            byte[] lRet = Arrays.copyOf(lIV, IV_LENGTH + lSealed.length);
            System.arraycopy(lSealed, 0, lRet, IV_LENGTH, lSealed.length);
            return Base64.getEncoder().encodeToString(lRet);
        } catch (Exception e) {
            throw new CryptographyException("Could not encrypt", e);
        }
    }

    public String decrypt(String pEncrypted) throws CryptographyException
    {
        if (pEncrypted == null || pEncrypted.length() == 0) {
            return pEncrypted;
        }
        try {
            byte[] lData = Base64.getDecoder().decode(pEncrypted.trim());
            Cipher lCipher = Cipher.getInstance(TRANSFORMATION);
            lCipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(128, lData, 0, IV_LENGTH));
            return new String(lCipher.doFinal(lData, IV_LENGTH, lData.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new CryptographyException("Could not decrypt", e);
        }
    }

    /**
     * Reads the installation's key, making and saving a new 128-bit key if there is none yet.
     */
    private static synchronized SecretKey getKey() throws GeneralSecurityException, java.io.IOException
    {
        if (sKey == null) {
            if (KEY_FILE.isFile()) {
                sKey = new SecretKeySpec(Files.readAllBytes(KEY_FILE.toPath()), "AES");
            } else {
                KeyGenerator lGenerator = KeyGenerator.getInstance("AES");
                lGenerator.init(128, sRandom);
                SecretKey lKey = lGenerator.generateKey();
                KEY_FILE.getAbsoluteFile().getParentFile().mkdirs();
                Files.write(KEY_FILE.toPath(), lKey.getEncoded());
                sKey = lKey;
            }
        }
        return sKey;
    }
}
