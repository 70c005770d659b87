/*
 * Holds one store type: its name, the class names used to create a store and its command factory,
 * and its expected parameter types keyed by parameter name. clone copies the map into a new
 * HashMap but shares the parameter type objects.
 */
package com.renrevik.enterprise.deltav.store;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StoreTypeImpl implements IStoreType
{
	protected String mSClass;
	protected String mFClass;
	protected String mName;
	/**
	 * Keyed by parameter name, so a later entry with the same name replaces an earlier one.
	 */
	protected Map mParams = new HashMap();

	public StoreTypeImpl()
	{
		super();
	}

	public StoreTypeImpl(String name, String sclass, String fclass)
	{
		super();

		mName = name;
		mSClass = sclass;
		mFClass = fclass;
	}

	public String getName()
	{
		return mName;
	}

	public IParameterType[] getParameterTypes()
	{
		// The array order follows HashMap iteration and is not specified.
		return (IParameterType[])mParams.values().toArray(new IParameterType[0]);
	}

	public void addParameterType(IParameterType pParamType)
	{
		mParams.put(pParamType.getName(), pParamType);
	}

	public String getStoreClassName()
	{
		return mSClass;
	}

	public String getStoreFactoryClassName()
	{
		return mFClass;
	}

	public void setName(String pName)
	{
		mName = pName;
	}

	/**
	 * A null array leaves an empty map. The map is rebuilt and then swapped in, so the old map is
	 * never changed in place.
	 */
	public void setParameterTypes(IParameterType[] pParamTypes)
	{
		Map lMap = new HashMap();
		Iterator lIter = null;

		if (pParamTypes == null)
		{
			mParams = lMap;

			return;
		}

		for (int i = 0; i < pParamTypes.length; i++)
		{
			lMap.put(pParamTypes[i].getName(), pParamTypes[i]);
		}

		mParams = lMap;
	}

	public void setStoreClassFactoryName(String pFactoryClassName)
	{
		mFClass = pFactoryClassName;
	}

	public void setStoreClassName(String pStoreClassName)
	{
		mSClass = pStoreClassName;
	}

	/**
	 * Never throws in practice. Changes to the copy's map do not reach this instance, but each
	 * IParameterType is shared.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		StoreTypeImpl lRet = new StoreTypeImpl();

		lRet.mName = mName;
		lRet.mFClass = mFClass;
		lRet.mSClass = mSClass;
		lRet.mParams = new HashMap();

		Iterator lIter = mParams.keySet().iterator();

		while (lIter.hasNext())
		{
			String lKey = (String)lIter.next();
			lRet.mParams.put(lKey, mParams.get(lKey));
		}

		return (lRet);
	}

	public String toString()
	{
		return mName;
	}
}
