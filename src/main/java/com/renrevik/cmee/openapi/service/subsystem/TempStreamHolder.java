/*
 * Pairs an input stream with a file, both set once in the constructor and read back through
 * getters, so they travel together.
 */
package com.renrevik.cmee.openapi.service.subsystem;

import java.io.File;
import java.io.InputStream;

public class TempStreamHolder {

    private InputStream inputStream;
    private File tempFile;
    
    public TempStreamHolder(InputStream pInputStream, File pTempFile)
    {
        inputStream = pInputStream;
        tempFile = pTempFile;
    }
    
    public InputStream getInputStream()
    {
        return inputStream;
    }
    
    public File getTempFile()
    {
        return tempFile;
    }
}
