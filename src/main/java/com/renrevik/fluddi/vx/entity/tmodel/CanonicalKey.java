/*
 * Holds one entity's v2 and v3 registry key strings, lowercased on construction; the v3 string is
 * parsed into a URI on each call, and toString yields the v2 key.
 */
package com.renrevik.fluddi.vx.entity.tmodel;

import com.renrevik.log4j.Category;

import org.apache.axis.types.URI;

public class CanonicalKey 
{
    private static Category sLog = Category.getInstance(CanonicalKey.class);

    protected String mV2Key = null;
    protected String mV3Key = null;
    
    public CanonicalKey(String pV2Key, String pV3Key)
    {
        // A null argument makes toLowerCase throw NullPointerException.
        mV2Key = pV2Key.toLowerCase();
        mV3Key = pV3Key.toLowerCase();
    }
    
    public String getV2Key()
    {
        return mV2Key;
    }
    
    public URI getV3Key()
    {
        URI lRet = null;
        try {
            lRet = new URI(mV3Key);
        } catch (Exception ex) {
            // On a parse failure the error is logged and null is returned.
            sLog.error("Unable to parse v3 UDDI key.", ex);
        }
        return lRet;
    }
    
    @Override
    public String toString()
    {
        return mV2Key.toLowerCase();
    }
}
