package com.renrevik.util;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Builds SSL socket factories with the JVM's default key and trust material.
 */
public class SSLSocketUtil
{
    /**
     * @param pForceSunProvider take TLS from the SunJSSE provider rather than the first provider
     *        that offers it
     * @throws NoSuchAlgorithmException if no (or no SunJSSE) TLS implementation is installed
     */
    public static SSLSocketFactory getSSLSocketFactory(boolean pForceSunProvider)
        throws NoSuchAlgorithmException, KeyManagementException
    {
        SSLContext lContext;
        if (pForceSunProvider) {
            Provider lProvider = Security.getProvider("SunJSSE");
            if (lProvider == null) {
                throw new NoSuchAlgorithmException("Provider SunJSSE is not installed");
            }
            lContext = SSLContext.getInstance("TLS", lProvider);
        } else {
            lContext = SSLContext.getInstance("TLS");
        }
        lContext.init(null, null, null);
        return lContext.getSocketFactory();
    }
}
