package com.renrevik.fluddi.vx.entity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Utility methods for the entity package. 
 */
public class Util
{
    /**
     * Constructor defined to prevent instantiation. All methods for this class are static.
     */    
    private Util()
    { }

    /**
     * Returns the UDDI API Version in use.
     * @return int one of IDefines.API_VERSION_#
     */
    public static int determineAPIVersion()
    {
        int lRet = IDefines.API_VERSION_3;

        try
        {
            // The exception is thrown only to capture the current call stack and is caught right
            // here.
            throw new RuntimeException();
        }
        catch (Exception e)
        {
            // the stack trace of the exception shows which uddi api called in
            lRet = determineAPIVersionForJDK13(e);
        }

        return lRet;
    }

    /**
     * Determines the UDDI API version for JDK 1.3.
     */
    private static int determineAPIVersionForJDK13(Exception e)
    {
        // get the stack trace info via jvm only "throwing" the exception
        ByteArrayOutputStream lOS = new ByteArrayOutputStream();
        PrintStream lPS = new PrintStream(lOS, true);
        // The whole trace is printed, so a v2 caller at any depth is found. Each call pays for
        // building and formatting a full stack trace.
        e.printStackTrace(lPS);
        lPS.flush();
        lPS.close();
        
        String lST = lOS.toString();
        // A frame from any class whose name contains "org.sellevan.apiv2" means version 2. All other
        // callers get version 3.
        if (lST.indexOf("org.sellevan.apiv2") != -1)
        {
            return IDefines.API_VERSION_2;
        }
 
        return IDefines.API_VERSION_3;
   }
}
