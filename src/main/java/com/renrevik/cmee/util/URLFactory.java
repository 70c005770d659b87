package com.renrevik.cmee.util;

import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.util.SSLSocketUtil;
import javax.net.ssl.HttpsURLConnection;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLSocketFactory;

/**
 *
 * Used for creating a URL from a String.  Gets rid of the checked exception.  Catches the java.net.MalformedURLException exception.
 */

public class URLFactory {

    /**
     * Returns null instead of throwing for a malformed URL.
     */
    public static URL buildURL(String urlString) {
        try {
            return buildURLEx(urlString);

        } catch(MalformedURLException e) {
        }
        return null;
    }

    public static URL buildURLEx(String urlString) throws MalformedURLException {
        URL url = null;
        // Every https call installs a process-wide default socket factory for the JDK's https
        // handler. If building the factory fails, null is returned even from
        // buildURLEx.
        if (urlString.toLowerCase().startsWith("https")) {
            try {
                boolean lForceSunProvider = SettingsBroker.getInstance().getBooleanSetting("cmee.ssl.force-sun-provider");
                SSLSocketFactory sf1 = SSLSocketUtil.getSSLSocketFactory(lForceSunProvider);
                HttpsURLConnection.setDefaultSSLSocketFactory(sf1);
                url = new URL(null, urlString);
            } catch (NoSuchAlgorithmException nsae) {}
            catch (KeyManagementException kme){}
        } else {
            url = new URL(urlString);

        }

        return url;
    }
}
