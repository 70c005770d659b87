package com.renrevik.util;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A configuration file read from the root of the classpath.
 */
public class ConfigFile
{
    private final String mName;

    public ConfigFile(String pName)
    {
        mName = pName;
    }

    /**
     * @return the whole file as UTF-8 text
     * @throws FileNotFoundException if the classpath has no such file
     */
    public String string() throws IOException
    {
        InputStream lIn = ConfigFile.class.getResourceAsStream("/" + mName);
        if (lIn == null) {
            throw new FileNotFoundException(mName);
        }
        try {
            ByteArrayOutputStream lOut = new ByteArrayOutputStream();
            byte[] lBuff = new byte[8192];
            int lRead;
            while ((lRead = lIn.read(lBuff)) != -1) {
                lOut.write(lBuff, 0, lRead);
            }
            return lOut.toString("UTF-8");
        } finally {
            lIn.close();
        }
    }
}
