package com.renrevik.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Stream and URL helpers. File helpers are in com.oracle.artifact.download.FileUtils.
 */
public class FileUtils
{
    /**
     * Closes the stream, ignoring null and any IOException.
     */
    public static void close(InputStream pStream)
    {
        if (pStream != null) {
            try {
                pStream.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * True for a URL with a host that is not a file URL, e.g. "http://host/a.zip".
     */
    public static boolean isRemoteURL(String pURI)
    {
        try {
            URL lUrl = new URL(pURI);
            return !"file".equalsIgnoreCase(lUrl.getProtocol()) && lUrl.getHost().length() > 0;
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
