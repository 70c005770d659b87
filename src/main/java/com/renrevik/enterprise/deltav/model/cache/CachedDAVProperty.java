package com.renrevik.enterprise.deltav.model.cache;

import com.renrevik.enterprise.deltav.model.IDAVCollectionResource;
import com.renrevik.enterprise.deltav.model.IDAVProperty;
import com.renrevik.enterprise.deltav.model.IDAVResource;
import com.renrevik.enterprise.deltav.model.IDeltaVResource;
import com.renrevik.enterprise.deltav.model.IPropertyName;
import com.renrevik.enterprise.deltav.model.IResourceFactory;
import com.renrevik.enterprise.deltav.model.IStoreRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Wraps an IDAVProperty so that the resources it references are wrapped for the cache and loaded
 * through the factory only when needed. All other getters and setters pass straight through to the
 * wrapped property.
 */
public class CachedDAVProperty implements ICachedProperty
{
	protected IDAVProperty mProperty = null;
	protected IResourceFactory mFactory = null;
	protected IResourceCache mCache = null;
	protected IPropertyName mPropertyName = null;
	protected boolean mFrozen = false;
	protected IStoreRequest mRequest = null;
	/**
	 * Constructor
	 * @param pProp The wrapped property
	 * @param pFact The factory used to load references 
	 * @param pCache The cache to put/get references in and out
	 */	
	public CachedDAVProperty(IDAVProperty pProp, IResourceFactory pFact, IResourceCache pCache)
	{
		this(pProp, pFact, pCache, null, null);
	}
	public CachedDAVProperty(IDAVProperty pProp, IResourceFactory pFact, IResourceCache pCache, IStoreRequest pReq, IPropertyName pPropName)
	{
		mFactory = pFact;
		mProperty = pProp;
		mCache = pCache;
		mPropertyName = pPropName;
		mRequest = pReq;
		// Runs last, since it reads mPropertyName, mFactory and mCache. mFrozen is still false
		// here, so if the property has no references loaded, construction calls the factory's
		// loadReferences.
		wrapReferences();		
	}
	
  	/**
   	* Method wrapReferences: wrap all references (resources) in the wrapped
   	* property
   	*/	
	private void wrapReferences()
	{
		// Uses the public getter, so a null list may be filled by a load before wrapping.
		List lResList = getResources();
		// always set our references to the ones in our cache..		
		List lRefs = new ArrayList();		
		IDAVResource lRes = null;
		// If there are still no references after any load, there is nothing to wrap and the
		// wrapped property's list is left as it is.
		if (lResList == null)
			return;
		
		Iterator lIter = lResList.iterator();
		while(lIter.hasNext())
		{
			lRes = (IDAVResource)lIter.next();
			lRes = wrapResource(lRes);
			lRefs.add(lRes);
		}
		setResources(lRefs);
	}
	
  	/**
   	* Method wrapResource: wrap the given resource to ensure that operations
   	* performed on the wrapped resource are also performed on the cache. 
   	* @param pRes The resource to wrap
   	* @return IDAVResource The wrapped resource
   	*/	
	private IDAVResource wrapResource(IDAVResource pRes)
	{
		IDAVResource lRet = null;
		if (pRes instanceof CachedDAVResource)
			return pRes;
		// Collections use the five-argument constructor, so they are wrapped at depth 2.
		if (pRes instanceof IDAVCollectionResource)
			lRet = new CachedDAVCollectionResource((IDAVCollectionResource)pRes, mFactory, mCache, mRequest, mPropertyName);
		else if (pRes instanceof IDeltaVResource)
			lRet = new CachedDeltaVResource(pRes, mFactory, mCache, mRequest, mPropertyName);
		else lRet = new CachedDAVResource(pRes, mFactory, mCache, mRequest, mPropertyName);
		return lRet;
	}	
	  /**
	   * Gets the name of the property (not the namespace qualified name, but
	   * just the name).
	   *
	   * @return String   the requested property's local name
	   */
	  public String getName()
	  {
		  return mProperty.getName();
	  }
	  
	  /**
	   * Gets the value of the property
	   *
	   * @return String  the requested property's value (in serialized form).
	   */
	  public String getValue()
	  {
		  return mProperty.getValue();
	  }
	  
	  /**
	   * Get all the resources (if any) represented by this property.
	   *
	   * @return List   A list of each resource represented by this property.
	   */
	  public List getResources()
	  {
	  		List lRet = null;
			// check to see that we have any 'nested' properties to this property
			// if so -- then need to go lower than a simple depth 1 request
			// if not -- then okay to return simple depth 1 request
  			boolean lIsInRequest = true;
  			if (mPropertyName != null && (mPropertyName.getNested() == null || mPropertyName.getNested().size() == 0))
  				lIsInRequest = false;				 
  			lRet = mProperty.getResources();
			
			// A frozen property outside the request hides even references that are already loaded.
			if (mFrozen && !lIsInRequest)
			{
				lRet = null;
			}
			// Equivalent to !mFrozen || lIsInRequest. Example: a frozen property with nested names
			// and no references loaded triggers a load. A frozen property without nested names
			// gives null and does not load.
			if (lRet == null && (!mFrozen || ( mFrozen && lIsInRequest ) ) )
			{
				mFactory.loadReferences(mProperty, mRequest, mCache);
				// get what was cached
				lRet = mProperty.getResources();				
			}
			
		  	return lRet;
	  }
	
		/**
	   * Get the status (as a string) for this property.
	   *
	   * @return String   the property's status
	   */
	  public String getStatusString()
	  {
		  return mProperty.getStatusString();
	  }
	
	  
	/**
	   * Get the href as a List of Strings
	   *
	   * @return List	the href as a string
	   */
	  public List getHRefs()
	  {
		  return mProperty.getHRefs();
	  }
	  
	  /**
	   * Gets the namespace of the property (not the whole namespace qualified name, but
	   * just the namespace).
	   *
	   * @return String   the requested property's namespace
	   */
	  public String getNamespace()
	  {
		  return mProperty.getNamespace();
	  }
	
		/**
	   * Gets the namespace prefix for this property (if any).  Use the namespace
	   * and the name to locate the correct value of the property in the (logical WebDAV)
	   * model.
	   *
	   * @return String   the requested property's namespace prefix
	   */
	  public String getNamespacePrefix()
	  {
		  return mProperty.getNamespacePrefix();		  
	  }
	
	  
	  /**
	   * Get the response description for this property.
	   *
	   * @return String	The description string from the webdav namespace
	   */
	  public String getResponseDescription()
	  {
		  return mProperty.getResponseDescription();
	  }
	  
	  /**
	   * Set the name of this property
	   *
	   * @param name String  the property's name
	   */
	  public void setName(String name)
	  {
		mProperty.setName(name);
	  }
	  
	  /**
	   * Set the value of this property. Values MUST be either
	   * escaped or, if encoded as a CDATA type, must be enclosed
	   * by <![CDATA[ value ]]> where value has any escaping relevant
	   * to XML
	   *
	   * @param value String  the property's serialized xml value.
	   */
	  public void setValue(String value)
	  {
		mProperty.setValue(value);
	  }
	  
	  /**
	   * Set the HRef as a List
	   *
	   * @param href List<String>  the property hRefs
	   */
	  public void setHRefs(List href)
	  {
		mProperty.setHRefs(href);				
	  }
	  
	
	  /**
	   * Add an HRef
	   *
	   * @param href String  the hRef to add
	   */
	  public void addHRef(String href)
	  {
		mProperty.addHRef(href);
	  }
	
	
	  /**
	   * Set the response description for this property
	   *
	   * @param comment String  the property's WebDAV description
	   */
	  public void setResponseDescription(String comment)
	  {
		mProperty.setResponseDescription(comment);
	  }
	
	  /**
	   * Set the namespace for this property
	   *
	   * @param namespace String  the property's WebDAV namespace
	   */
	  public void setNamespace(String namespace)
	  {
		mProperty.setNamespace(namespace);
	  }

	/**
	   * Set the WebDAV status code for the status of this property
	   * during (e.g. a GET or PROPFIND).
	   *
	   * @param status int The status code
	   */
	  public void setStatus(int status)
	  {
		  mProperty.setStatus(status);
	  }	

	  /**
	   * Sets the resources represented by this property.
	   *
	   * @param resources List    the resources
	   */
	  public void setResources(List resources)
	  {
	  	mProperty.setResources(resources);
	  }
	  
	  /**
	   * Add a resource to this property
	   *
	   * @param r IDAVResource    the resource to add
	   */
	  public void addResource(IDAVResource r)
	  {
		mProperty.addResource(r);
	  }
		/**
		 * Set the 'frozen' state of this property and of the resources it
		 * references.  A frozen property only loads missing references when
		 * nested properties were requested for it.
		 */
		public void setFrozen(boolean pFrozen)
		{
			List lRefs = null;
			Iterator lRefIter = null;
			ICachedResource lCachedRef = null;
			// Only a repeated freeze returns early. Unfreezing always walks the references again.
			if (mFrozen && pFrozen)
				return;
			// (otherwise) set the state to match the param
			mFrozen = pFrozen;
			// Reads the wrapped property's list directly, so the frozen flag does not hide the
			// references that are already loaded.
			lRefs = mProperty.getResources();
			if (lRefs == null)
				return;
			lRefIter = lRefs.iterator();
			while(lRefIter.hasNext())
			{
				try 
				{
					// set the state for the referenced resource as well
					lCachedRef = (ICachedResource)lRefIter.next();
					// A reference that is not an ICachedResource throws ClassCastException. The
					// exception is swallowed so the remaining references still get the state.
					lCachedRef.setFrozen(pFrozen);
				}
				catch (Exception e){}
			}		
		}	
		public boolean isFrozen()
		{
			return mFrozen;
		}	

}
