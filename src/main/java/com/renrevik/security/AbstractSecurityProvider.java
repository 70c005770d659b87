/*
 * Base security provider that keeps string parameters in one map, mStoreAttributes, which
 * setParameter fills and containsValue, both getParameter variants, getParameterNames and
 * getParameterValues read. Its hasPermission, isAuthenticated and canAuthenticate each throw
 * UnsupportedOperationException naming the runtime class, so a subclass has to override them to be
 * usable.
 */
package com.renrevik.security;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AbstractSecurityProvider implements ISecurityProvider {
	/**
	 * Keyed by parameter name; the getters cast values to String, so they rely on only strings
	 * being stored.
	 */
	Map mStoreAttributes = new HashMap();
	
	public void setParameter(String pName, String pVal){
		this.mStoreAttributes.put(pName, pVal);
	}
	
	
	
	public boolean hasPermission(Map pParameters) {
		throw new UnsupportedOperationException(getClass().getName() + "::hasPermission(Map) is not supported");
	}

	public boolean isAuthenticated(Map pParameters) throws Exception {
		throw new UnsupportedOperationException(getClass().getName() + "::isAuthenticated(Map) is not supported");
	}

	
	public boolean containsValue(String keyname, String value){
		boolean lRet = false;
		Object lVal = this.mStoreAttributes.get(keyname);
		// A missing key gives false, and a null value argument also gives false since equals(null)
		// is false.
		if(lVal != null && lVal.equals(value)){
			lRet = true;
		}
		return lRet;
	}
	
	public String getParameter(String keyname, String defaultval){
		String lRet = (String) this.mStoreAttributes.get(keyname);
		if(lRet == null)lRet = defaultval;
		return lRet;
	}

	public String getParameter(String keyname){
		return (String) this.mStoreAttributes.get(keyname);
	}
	/** 
	 * Getter for property parameterNames.
	 * @return Value of property parameterNames.
	 * 
	 * @see com.renrevik.geneva.util.interfaces.IParameterProvider#getParameterNames()
	 * 
	 */
	public Iterator getParameterNames() {
		return this.mStoreAttributes.keySet().iterator();
	}
	
	public String[] getParameterValues(String keyname){
		String lVal = (String) this.mStoreAttributes.get(keyname);
		// A key holds at most one value here, so the result is an empty array when absent or a
		// one-element array.
		return lVal == null ? new String[0] : new String[]{lVal};
	}
	
	

	public boolean canAuthenticate(Map pParameters) {
		throw new UnsupportedOperationException(getClass().getName() + "::canAuthenticate(Map) is not supported");
	}
}
