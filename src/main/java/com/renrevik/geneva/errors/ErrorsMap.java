/*
 * Collects errors keyed by name and keeps a separate list of the values in insertion order, which
 * the listing methods walk instead of hash order. put appends to that list before storing in the
 * map, and merge does the same for each entry of another map. Values are either IErrorItem
 * instances or nested ErrorsMap objects, and each listing method casts to the type it expects.
 */
package com.renrevik.geneva.errors;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ErrorsMap extends HashMap
{
	/**
	 * Shared with callers through getOrderedList, which returns this same list rather than a copy.
	 */
	private LinkedList mOrderedList = new LinkedList();
	private String mIdentifier = null; 
	public static final String TOP_LEVEL="TOP_LEVEL";
	
	public ErrorsMap(){}
	
	public ErrorsMap(String pIdentifier)
	{
		mIdentifier = pIdentifier;
	}
	
	/**
	 * Casts every ordered value to ErrorsMap, so a map holding any IErrorItem throws
	 * ClassCastException here.
	 */
	public List getAllErrorMapsList()
	{
		LinkedList lErrorsMapList = new LinkedList();
		ErrorsMap lErrorsMap = null;
		Iterator lIterator = mOrderedList.iterator();
		
		while( lIterator.hasNext() )
		{
			lErrorsMap = (ErrorsMap)lIterator.next();
			lErrorsMapList.add(lErrorsMap);
		}

		return lErrorsMapList;	}
	
	/**
	 * Builds one string per item from whichever parts are non-null. Take an ErrorItem with
	 * identifier "name", message "required" and no rejected data: the result is "
	 * Identifier[name]     RejectedValue[]     Message[required]", because ErrorItem reports
	 * missing data and messages as "".
	 */
	public List getErrorMessages()
	{
		LinkedList lErrorsMessagesList = new LinkedList();
		String lRejectedValue = null;
		String lMsg = null;
		Exception lException = null;
		IErrorItem lErrorItem = null;
	    Iterator lIterator = mOrderedList.iterator();
	    String lIdentifier = null;
	    String lOutputMessage = null;

	    while( lIterator.hasNext() )
	    {
	    	lOutputMessage = "";
	        lErrorItem = (IErrorItem)lIterator.next();
	        lRejectedValue = lErrorItem.getRejectedDataString();
	        lMsg = lErrorItem.getMessage();
	        lException = lErrorItem.getException();
	        lIdentifier=lErrorItem.getIdentifier();
	        if (lIdentifier != null)
	            lOutputMessage += "     Identifier["+lIdentifier+"]";
	        if (lRejectedValue != null)
	            lOutputMessage += "     RejectedValue["+lRejectedValue+"]";
	        if (lMsg != null)
		            lOutputMessage += "     Message["+lMsg+"]";
	        if (lException != null)
	            lOutputMessage += "     Exception["+lException.getMessage()+"]";
	        if (lOutputMessage.length()>0)
	            lErrorsMessagesList.addLast(lOutputMessage);
	    }
	    return lErrorsMessagesList;
	}

	public List getErrorItemsByIdentifier(String pIdentifier)
	{
		LinkedList lErrorsMessagesList = new LinkedList();
		IErrorItem lErrorItem = null;
	    Iterator lIterator = mOrderedList.iterator();
	    
	    while( lIterator.hasNext() )
	    {
	        lErrorItem = (IErrorItem)lIterator.next();
	        // Items with a null identifier never match, even when pIdentifier is null.
	        if( (lErrorItem.getIdentifier() != null) && (lErrorItem.getIdentifier().equals(pIdentifier)) )	        {
	        	lErrorsMessagesList.add(lErrorItem);
	        }
	    }
	    return lErrorsMessagesList;
	}
	
	/**
	 * Overrides put so that a list of errors is kept to ensure the order
	 */
	public Object put(Object key, Object value)
	{
		// The list grows on every call. Putting the same key twice keeps both values in the list,
		// in order, while the map holds only the latest.
		mOrderedList.addLast(value);
		return super.put(key, value);
	}
	
	public void merge( ErrorsMap em )
	{
		// Entries are taken in em's hash order, not its insertion order, and every key must be a
		// String.
		Iterator i = em.keySet().iterator();
		String key = null;

		while( i.hasNext() )
		{
			key = (String)i.next();
			mOrderedList.addLast( em.get(key));
			super.put(key, em.get(key));
		}
	}
	
	public String getIdentifier()
	{
		return mIdentifier;
	}

	public void setIdentifier(String identifier)
	{
		mIdentifier = identifier;
	}
	
	public List getOrderedList()
	{
		return mOrderedList;
	}
	public boolean hasErrors()
	{
	    // Counts distinct keys, so a TOP_LEVEL entry made by getTopLevelErrorMap counts even if it
	    // holds nothing.
	    if(this.size()>0)
	        return true;
	    else
	        return false;
	}	
	
	public ErrorsMap getTopLevelErrorMap()
    {
        ErrorsMap lRet = null;

        lRet = (ErrorsMap)get(TOP_LEVEL);

        // Creates the nested map on first use and stores it through put, which also adds it to the
        // ordered list.
        if (lRet == null)
        {
            lRet = new ErrorsMap("");
            put(TOP_LEVEL,lRet);
        }

        return lRet;
    }
}
