/*
 * Checked exception that carries a Results object and uses its toString as the message, so a null
 * Results makes getMessage throw NullPointerException.
 */
package com.renrevik.geneva.errors;

import com.renrevik.util.Results;

public class FactoryValidationException extends Exception
{

    protected Results mResults;

    public FactoryValidationException(Results pResults)
    {
        mResults = pResults;
    }

    public String getMessage() {    	
    	return mResults.toString();
    }
    
    public Results getResults()
    {
        return mResults;
    }
}
