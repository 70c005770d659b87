/*
 * Describes a security scheme by its name, implementing class name and parameter types keyed by
 * parameter name, so a later parameter with the same name replaces an earlier one.
 */
package com.renrevik.enterprise.deltav.store;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SecurityTypeImpl implements ISecurityType {
	String mName = null;
	String mClass = null;
	Map mParams = new HashMap();

	public SecurityTypeImpl() {
	}

	public SecurityTypeImpl(String pName, String pClass) {
		mName = pName;
		mClass = pClass;
	}

	/**
	 * Builds a fresh map and swaps it in at the end, so a null array clears all parameters and a
	 * duplicate name keeps the last entry.
	 */
	public void setParameterTypes(IParameterType[] pParamTypes) {
		Map lMap = new HashMap();
		Iterator lIter = null;
		if (pParamTypes == null) {
			mParams = lMap;
			return;
		}
		for (int i = 0; i < pParamTypes.length; i++) {
			lMap.put(pParamTypes[i].getName(), pParamTypes[i]);
		}
		mParams = lMap;
	}

	public void addParameterType(IParameterType pParamType) {
		mParams.put(pParamType.getName(), pParamType);
	}
	public IParameterType[] getParameterTypes() {
		// Array order follows HashMap iteration, not the order parameters were added.
		return (IParameterType[])mParams.values().toArray(new IParameterType[0]);
	}

	public void setSecurityClassName(String pClassName) {
		mClass = pClassName;
	}

	public String getSecurityClassName() {
		return mClass;
	}

	public void setName(String pName) {
		mName = pName;
	}
	public String getName() {
		return mName;
	}
	/**
	 * Creates and returns a copy of this object with its own
	 * parameter map; the parameter type entries are shared.
	 */
	public Object clone()
				   throws CloneNotSupportedException {
		SecurityTypeImpl lRet = new SecurityTypeImpl();
		lRet.mName = mName;
		lRet.mClass = mClass;
		lRet.mParams = new HashMap();
		Iterator lIter = mParams.keySet().iterator();
		String lKey = null;
		while (lIter.hasNext()) {
			lKey = (String)lIter.next();
			lRet.mParams.put(lKey, mParams.get(lKey));
		}
		return lRet;
	}


}
