/*
 * Command that prints the stack trace of the Exception passed under "exception" to the inherited
 * out writer; init must run before execute to set it.
 */
package com.renrevik.geneva.cache.cluster.command;

import java.util.Map;

public class CommandError extends ServletCacheCommand
{
    public static final String EXCEPTION = "exception";
    Exception mException = null;
    
    public void init (Map pParameters)
    {
        super.init (pParameters);
        mException = (Exception) pParameters.get (EXCEPTION);
    }
    
    public Object execute(Object args) throws Exception
    {
        mException.printStackTrace (out);
        return null;
    }
}
