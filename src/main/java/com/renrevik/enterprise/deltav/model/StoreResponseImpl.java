package com.renrevik.enterprise.deltav.model;

import com.renrevik.enterprise.deltav.store.IStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of the IStoreResponse interface.
 *
 */
public class StoreResponseImpl implements IStoreResponse
{
	/**
	 * addHeader ignores its arguments, so this map stays empty unless a caller fills the map that
	 * getHeaders returns.
	 */
	protected Map mHeaders = new HashMap();
	protected Object mModel = null;
	protected IStore mStore = null;
	protected String mType = null;
	// 207 Multi-Status
	protected int mRespStatus = 207;
	
	/**
	 * Implementation does nothing.
	 */
	public void addHeader(String pName, String pValue)
	{
	}

	/**
	 * Get the generated headers -- usually only useful for
	 * content-specific functions.
	 */
	public Map getHeaders()
	{
		// Returns the live map, not a copy, so changes made by callers are kept here.
		return mHeaders;
	}

	/**
	 * Set the model on which the method was executed. This
	 * is whatever the method chain built.
	 * @param pModel The model on which the method was executed
	 */
	public void setModel(Object pModel)
	{
		mModel = pModel;
	}
	
	public Object getModel()
	{
		return mModel;
	}

	public IStore getStore()
	{
		return mStore;
	}

	public void setStore(IStore pStore)
	{
		mStore = pStore;
	}
	
	public String getType()
	{
		return mType;
	}
	
	public void setType(String pType)
	{
		mType = pType;
	}
	
	public int getStatus()
	{
		return mRespStatus;
	}
	
	public void setStatus(int pStatus)
	{
		mRespStatus = pStatus;
	}
}
