package com.renrevik.util.url;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A link to an application page: a base address plus query parameters, kept in the order they
 * were first set.
 */
public class CMEEURL
{
    private final String mBase;
    private final Map mParameters = new LinkedHashMap();

    public CMEEURL(String pBase)
    {
        mBase = pBase;
    }

    /**
     * Sets a query parameter; a null value removes it.
     */
    protected void setParameter(String pName, String pValue)
    {
        if (pValue == null) {
            mParameters.remove(pName);
        } else {
            mParameters.put(pName, pValue);
        }
    }

    /**
     * @return the base followed by "?name=value&..." with URL-encoded values
     */
    public String getURL()
    {
        StringBuilder lRet = new StringBuilder(mBase);
        char lSeparator = mBase.indexOf('?') < 0 ? '?' : '&';
        for (Iterator lIt = mParameters.entrySet().iterator(); lIt.hasNext();) {
            Map.Entry lEntry = (Map.Entry) lIt.next();
            try {
                lRet.append(lSeparator).append(lEntry.getKey()).append('=')
                    .append(URLEncoder.encode((String) lEntry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            lSeparator = '&';
        }
        return lRet.toString();
    }
}
