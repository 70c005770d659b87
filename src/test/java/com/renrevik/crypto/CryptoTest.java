/*
 * Checks the prefixed digest form of EncryptedPassword, and that StringCryptography text decrypts
 * back through a separate instance while text it did not produce is rejected.
 */
package com.renrevik.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CryptoTest
{
    @Test
    public void digestIsPrefixedUpperCaseSha1()
        throws Exception
    {
        assertEquals("v1_1.AAF4C61DDCC5E8A2DABEDE0F3B482CD9AEA9434D", new EncryptedPassword().digest("hello"));
    }

    @Test
    public void encryptedTextDecryptsToTheOriginal()
        throws Exception
    {
        StringCryptography lCrypto = new StringCryptography();
        String lSecret = "pa\u00df w\u00f6rd";
        String lEncrypted = lCrypto.encrypt(lSecret);
        assertNotEquals(lSecret, lEncrypted);
        assertEquals(lSecret, new StringCryptography().decrypt(lEncrypted));
    }

    @Test
    public void plainTextDoesNotDecrypt()
    {
        // fail runs only if decrypt returned normally; catching just CryptographyException lets
        // any other exception fail the test.
        try {
            new StringCryptography().decrypt("plainpassword");
            fail("plain text was accepted");
        } catch (StringCryptography.CryptographyException expected) {
        }
    }
}
