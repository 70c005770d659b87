package com.renrevik.enterprise.deltav.model;

import javax.servlet.http.HttpServletRequest;

/**
 * Implementation of the IStoreRequest interface.  This is a basic request
 * inteface for passing request information between layers of the described
 * model and the cached models.
 *
 */
public class StoreRequestImpl implements IStoreRequest
{
	/**
	 * Both stay null until set; null means no property names were requested.
	 */
	IPropertyNameMap mRequestedPropertyNames = null;
	IPropertyNameMap mRelatedPropertyNames = null;	
	HttpServletRequest mRequest = null;
	/**
	 * Depth defaults to 2 until setDepth is called. setDepth does not check the range.
	 */
	int mDepth = 2;

	/**
	 * Get the property names, if any, requested when a resource is requested
	 * from the model.  This will be used by the model to specify which
	 * properties have been requested and therefore SHOULD be loaded.  
	 * Depending upon the response, there may be related information added as 
	 * well -- but this MUST be supported in all models.
	 * 
	 * @return	IPropertyNameMap - A map of all the property names that have
	 * 							   been specifically mentioned in a PROPFIND
	 * 							   method.  Null if nothing has been requested
	 */
	public IPropertyNameMap getRequestedPropertyNames()
	{
		return mRequestedPropertyNames;
	}

	/**
	 * Set the requested properties for the current request.  These can be
	 * null.
	 * 
	 * @param pPropNames The names of the properties requested.
	 */
	public void setRequestedPropertyNames(IPropertyNameMap pPropNames)
	{
		mRequestedPropertyNames = pPropNames;
	}

	/**
	 * Get the depth of the current request.
	 * @return int The depth of the current request.
	 */
	public int getDepth()
	{
		return mDepth;
	}

	/**
	 * Set the depth for the current request.
	 * @param pDepth The depth of the current request.
	 */
	public void setDepth(int pDepth)
	{
		 mDepth = pDepth;
	}
	
	 /**
	  * Returns null until setServletRequest is called.
	  */
	 public HttpServletRequest getServletRequest()
	 {
		 return mRequest;
	 }
	 
	 public void setServletRequest(HttpServletRequest pReq)
	 {
		 mRequest = pReq;
	 }
}
