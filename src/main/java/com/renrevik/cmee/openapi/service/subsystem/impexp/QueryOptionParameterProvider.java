package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.geneva.util.interfaces.IParameterProvider;
import com.renrevik.util.HashMapList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This is a lightweight parameter provider that can be used
 * to chain parameters between parameter providers.
 *
 */
public class QueryOptionParameterProvider implements IParameterProvider 
{
   	/**
   	 * May be null; local values always win over the parent's.
   	 */
   	protected IParameterProvider mParentOptions = null;
   
   	protected HashMapList mLocalOptions = new HashMapList();
   
   	public QueryOptionParameterProvider(IParameterProvider pParentProvider) {
   		mParentOptions = pParentProvider;
   	}
   	
   	public QueryOptionParameterProvider() {
   	}
   
   	public void addParameter(String pKey, String pValue) {
   		mLocalOptions.put(pKey, pValue);
   	}
   	
   	
    /**
	 * Returns true if there is a keyname entry with the value value contained
	 * in the hash.
	 * 
	 * @param keyname -- containter for a name=value entry
	 * @param value -- containter for a name=value entry 
	 * @return boolean --indicates if a keyname entry with the value value 
	 * contained in the hash
	 */
    public boolean containsValue(String keyname, String value)
    {
    	// A local key whose values do not match still falls through to the parent.
    	List lList = (List)mLocalOptions.get(keyname); 
    	
    	if (lList != null) {
	    	for (int i = 0; i < lList.size(); i++) {
	    		if (lList.get(i).equals(value)) {
	    			return true;
	    		}
	    	}
    	}
    	
    	if (mParentOptions != null)
    	{
    		return mParentOptions.containsValue(keyname, value);
    	}
    	else
    	{
    		return false;
    	}
    }
    
    /**
	 * Returns either the value of the configuration entry
	 * with the name keyname OR this Provider's parent's entry
	 * 
	 * @param keyname -- containter for a name=value entry
	 * @param defaultval -- containter for a name=value entry 
	 * 
	 * @return String -- is the value of the method
	 */
   	public String getParameter(String keyname, String defaultval)
    {
   		List lList = (List)mLocalOptions.get(keyname);
   		
   		// favor local
   		if ((lList != null) && (lList.size() > 0))
   		{
	   		return (String)lList.get(0);
   		}
   		
   		// if local is empty, try parent ...
	    if (mParentOptions != null)
	    {
	    	// The parent has already been given defaultval, so a null from it also ends in
	    	// defaultval.
	    	String lRet = mParentOptions.getParameter(keyname, defaultval);
	    	if (lRet != null)
	    	{
	    		return lRet;
	    	}
	    }
	    
	    // ... otherwise return default
    	return defaultval;
    }
    
	/**
	 * Returns the value of the configuration entry with the name keyname
	 * this is a convenience method that calles getParameter(keyname, null)
	 * 
	 * @param keyname -- containter for a name=value entry
	 * @return String -- is the value of a Parameter against a keyname 
	 */
    public String getParameter(String keyname)
    {
    	return getParameter(keyname, null);
    }
    
    /**
	 * Returns an iterator to the set of parameter names from both this provider 
	 * and its parent
	 * 
	 * @return Iterator -- over the set of parameter names
	 */
    public Iterator getParameterNames()
	{
		// The map serves as a set so that a name held by both parent and this provider appears
		// once; the order of the names is not defined.
		Map lRet = new HashMap();
		Iterator lIter = null;
		
		// load from parent first
		if (mParentOptions != null)
		{
			lIter = mParentOptions.getParameterNames();
			while (lIter.hasNext())
			{
				lRet.put(lIter.next(), Boolean.TRUE);
			}
		}
		
		// override any duplicates with local keys
		lIter = mLocalOptions.keySet().iterator();
		while (lIter.hasNext())
			{
				lRet.put(lIter.next(), Boolean.TRUE);
			}
		
		return lRet.keySet().iterator();
	}
    
    /**
	 * Returns the set of values of the configuration entry with the name keyname from
	 * this provider, or from its parent if there are no local values
	 * 
	 * @param keyname -- containter for a name=value entry
	 * @return String[] -- is the set of values of the configuration entry with the name keyname 
	 */
    public String[] getParameterValues(String keyname)
    {
		List lRet = null;
    	
    	// null or contains actual entries
    	lRet = (List)mLocalOptions.get(keyname); 
    	
    	// Unlike getParameter, a present but empty local list returns an empty array without
    	// asking the parent.
    	if (lRet == null)
    	{
    		if (mParentOptions != null)
    		{
    			return mParentOptions.getParameterValues(keyname);
    		}
    		else
    		{
    			return null;
    		}
    	}
    	else
    	{
    		return (String [])lRet.toArray(new String[0]);
    	}
    }
   
 }
