package com.renrevik.registry.resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Product name and copyright texts, read from ProductBranding.properties beside this class.
 */
public class ProductBranding
{
    private static final Properties sStrings = new Properties();

    static {
        InputStream lIn = ProductBranding.class.getResourceAsStream("ProductBranding.properties");
        try {
            if (lIn != null) {
                sStrings.load(lIn);
                lIn.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the text for the key, or null if there is none
     */
    public static String getString(String pKey)
    {
        return sStrings.getProperty(pKey);
    }
}
