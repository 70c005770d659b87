package com.renrevik.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Collects error messages keyed by name. The result counts as a success exactly when no error has
 * been added.
 */
public class Results 
{
    protected String header = null;
    protected Map errors = null;

    public Results()
    {
        errors = new HashMap();
    }

    /**
     * Sets the leader information string.  This could be the table name and
     * id of the item which is being updated.  This is a convenient way to
     * provide this like information inside of a report.
     *
     * @param pHeader A description of what this report covered, example - ConfigEntry(MyEntry)
     * which would translate to the ConfigEntry table and the MyEntry object.
     */
    public void setHeader( String pHeader )
    {
        header = pHeader;
    }


    public void addError( String pKey, String pValue )
    {
        // A repeated key replaces the earlier message, so each key is reported at most once.
        errors.put( pKey, pValue );
    }

    public KeyValuePair[] getErrors()
    {
        List errorList = new ArrayList();
        // Order follows HashMap iteration, not the order the errors were added.
        Iterator it = errors.keySet().iterator();

        while( it.hasNext() )
        {
            String lKey = (String)it.next();
            String lValue = (String)errors.get(lKey);
            errorList.add( new KeyValuePair( lKey, lValue ) );
        }

        return (KeyValuePair[])errorList.toArray( new KeyValuePair[errorList.size()] );
    }

    public Map getErrorsAsMap()
    {
        // Returns the live map, so changes made through it show up in isSuccess and toString.
        return errors;
    }


    public boolean isSuccess()
    {
        return( errors.size() == 0 );
    }


    /**
     * Represents the Results of this object.  This will be in the format
     * headerkey-1(value-1),key-2(value-2)...key-N(value-N)
     */
    public String toString()
    {
        StringBuffer   lStringBuffer = null;
        Iterator         lIterator  = null;

        lStringBuffer = new StringBuffer();
        lIterator = errors.keySet().iterator();


        // The header is written with no separator. Header "ConfigEntry(MyEntry)" and error a->b
        // give "ConfigEntry(MyEntry)a(b)".
        if ( header != null && !header.equals("") )
        {
            lStringBuffer.append( header );
        }

        // no trailing comma to strip when there are no errors
        if ( errors.isEmpty() )
        {
            return lStringBuffer.toString();
        }

		while ( lIterator.hasNext() )
		{
			String lKey = (String)lIterator.next();
			String lValue = (String)errors.get( lKey );
			lStringBuffer.append( lKey + "(" + lValue + ")," );
		}

        // Drops the comma after the last pair, so "a(x),b(y)," becomes "a(x),b(y)".
        return (lStringBuffer.toString()).substring(0,lStringBuffer.length()-1);
    }


}
