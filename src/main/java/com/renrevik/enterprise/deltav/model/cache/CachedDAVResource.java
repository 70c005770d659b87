package com.renrevik.enterprise.deltav.model.cache;

import com.renrevik.enterprise.deltav.definitions.DAVDefinitions;
import com.renrevik.enterprise.deltav.model.IDAVProperty;
import com.renrevik.enterprise.deltav.model.IDAVPropertyMap;
import com.renrevik.enterprise.deltav.model.IDAVResource;
import com.renrevik.enterprise.deltav.model.IPropertyName;
import com.renrevik.enterprise.deltav.model.IPropertyNameMap;
import com.renrevik.enterprise.deltav.model.IResourceFactory;
import com.renrevik.enterprise.deltav.model.IStoreRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 *  This class wraps an existing IDAVResource object and adds a caching capabilitity on top of it.  The same cached
 *  object can be reached in several ways:
 *	<ol>
 *  <li>Getting the resource directly from the {@link CachedResourceFactory}
 *  <li>Following a collection which has this resource as a child
 *  <li>Following a property of another resource which has this resource as a value
 *  <li>...
 *  </ol>
 * 
 *  When the object is frozen, it (and its contained properties) only supply the properties whose names were part
 *  of the request that created it.
 * 
 */
public class CachedDAVResource implements ICachedResource, DAVDefinitions {
	
	
	/**
	 * Every property read and write goes through this wrapped resource; this object keeps no
	 * property list of its own.
	 */
	protected IDAVResource		mResource;
	protected IResourceFactory	mFactory;
	protected IResourceCache	mCache;
	/**
	 * When true, getProperty and getPropertySet only expose properties named in mPropertyNames, or
	 * all of them if that map has all props.
	 */
	protected boolean			mFrozen;
	/**
	 * Names from the creating request. If this is null and the resource is frozen, every property
	 * is hidden, because both frozen checks need a non-null map.
	 */
	protected IPropertyNameMap	mPropertyNames;
	protected IStoreRequest		mRequest;
	/**
	 * Set only after loadAllProperties. For an all-props request, areAllRequestedPropertiesLoaded
	 * reports this flag instead of checking names.
	 */
	protected boolean			mAllPropsLoaded;
	
	
	/**
	 *  Constructor 
	 * 
	 *  @param pRes			DAV resource object we will be wrapping
	 *  @param pFact	 	resource factory that created the DAV object
	 *  @param pCache		resource cache we will be storing ourselves in
	 */
	public CachedDAVResource(IDAVResource pRes, IResourceFactory pFact, IResourceCache pCache) {
		// Request and name map stay null, so nothing is filtered and factory loads run without a
		// request.
		this(pRes, pFact, pCache, null, null);
	}
	
	/**
	 *  Constructor 
	 * 
	 *  @param pRes					DAV resource object we will be wrapping
	 *  @param pFact	 			resource factory that created the DAV object
	 *  @param pCache				resource cache we will be storing ourselves in
	 *  @param pReq					request object that caused the DAV resource to be created
	 *  @param pValidPropNames list of property names that are valid responses for the request
	 */
	public CachedDAVResource(IDAVResource pRes, IResourceFactory pFact, IResourceCache pCache, IStoreRequest pReq, IPropertyNameMap pValidPropNames) {
		super();
		
		mFactory = null;
		mResource = null;  
		mCache = null;
		mFrozen = false;	
		mPropertyNames = null;  
		mRequest = null;
		mAllPropsLoaded = false;
		mFactory = pFact;
		mResource = pRes;
		mCache = pCache;
		mRequest = pReq;
		mPropertyNames = pValidPropNames;
		
		// Runs last because it reads mPropertyNames, mRequest and mCache, and its setPropertySet
		// puts this resource into mCache. All fields must be set first.
		wrapProperties();

	}
	
	
	
	/**
	 * Wrap IDAVProperty objects in CachedDAVProperty objects
	 * 
	 */
	private void wrapProperties() {
		// Reads the wrapped list directly, so the factory load and frozen filter in getPropertySet
		// are not triggered.
		List lProps = mResource.getPropertySet();
		Iterator lIter = null;
		IDAVProperty lProp = null;
		List lNewProps = new ArrayList();
		IPropertyName lPropName = null;
		
		// Empty props
		if( lProps == null ) {
			return;
		}
		
		// Wrap properties
		lIter = lProps.iterator();
		
		while( lIter.hasNext() ) {
			lProp = (IDAVProperty)lIter.next();
			
			// Don't wrap already cached props
			if( !(lProp instanceof ICachedProperty) ) {
				// Without a name map, lPropName stays null and each property is wrapped with no
				// nested names.
				if( mPropertyNames != null ) {
					lPropName = mPropertyNames.getNested(lProp.getName());
				}
				// Each property gets the nested names for its own name, so its frozen filter
				// follows the same request.
				lProp = new CachedDAVProperty(lProp, mFactory, mCache, mRequest, lPropName);
			}
			
			lNewProps.add(lProp);
		}
		
		// Replaces the wrapped resource's list and re-puts it in the cache with DEPTH_INFINITE
		// references. This happens on every call, even when nothing was newly wrapped.
		setPropertySet(lNewProps);
	}
	
	
	// ---------------------------------------------------------------------------------------------------------
	// Special property helper methods
	// ---------------------------------------------------------------------------------------------------------
	public Date getCreationDate() {
		Date lRet = null;
		String lProp = null;
		
		lProp = getPropertyValue("creationdate");
		
		if( lProp != null ) {
			// A parse failure is swallowed, so a missing or malformed date gives null instead of
			// an exception.
			try {
				lRet = FORMAT_CREATION_DATE_ISO.parse(lProp);
			}
			catch( Exception pEx ) {
			}
		}
		
		return lRet;
	}
	
	
	public IDAVPropertyMap getDefaultProperties() {
		return mResource.getDefaultProperties();
	}
	
	
	public String getDefaultPropertyValue(String pPropName) {
		return mResource.getDefaultPropertyValue(pPropName);
	}
	
	
	public String getDisplayName() {
		return getPropertyValue("displayname");
	}

	
	public String getGetContentLanguage() {
		return getPropertyValue("getcontentlanguage");
	}

	
	public String getGetContentLength() {
		return getPropertyValue("getcontentlength");
	}

	
	public String getGetContentType() {
		return getPropertyValue("getcontenttype");
	}

	
	public String getGetEtag() {
		return getPropertyValue("getetag");
	}

	
	public Date getGetLastModified() {
		Date lRet = null;
		String lProp = null;
		
		lProp = getPropertyValue("getlastmodified");
		
		if( lProp != null ) {
			// The ISO form that setGetLastModified writes, else the HTTP date form that servers
			// send; bad or missing text gives null.
			try {
				lRet = FORMAT_CREATION_DATE_ISO.parse(lProp);
			}
			catch( Exception pEx ) {
				try {
					lRet = FORMAT_HTTP_DATE.parse(lProp);
				}
				catch( Exception pEx2 ) {
				}
			}
		}
		
		return lRet;
	}

	
	public String getGetLockDiscovery() {
		return getPropertyValue("getlockdiscovery");
	}

	
	public String getHRef() {
		return mResource.getHRef();
	}

	
	public String getNamespacePrefix() {
		return mResource.getNamespacePrefix();
	}

	
	public String getNamespaceURL() {
		return mResource.getNamespaceURL();
	}

	
	public IDAVProperty getProperty(String pName) {
		// Not frozen: returns the wrapped value, or loads it from the factory on a miss. Frozen: a
		// name outside the request is hidden even when present and is never loaded; a requested
		// name is loaded on a miss.
		IDAVProperty lRet = null;
		
		lRet = mResource.getProperty(pName);
		
		// Cache HIT!!!!
		// If there is a property in there then its contents are *always* valid
		// IFF it was seen by the resource factory to begin with (checking cache)!
		
		boolean lIsInRequest = false;
		
		// A name counts as requested if the map has a nested entry for it or the request asked for
		// all props.
		if( mPropertyNames != null && (mPropertyNames.getNested(pName) != null || mPropertyNames.hasAllProps()) ) {
			lIsInRequest = true;
		}
		
		if( lRet != null && mFrozen && !lIsInRequest ) {
			lRet = null;
		}
		
		if( lRet == null && (!mFrozen || (mFrozen && lIsInRequest)) ) {
			// Loading also stores the property, rewraps and re-caches this resource.
			lRet = loadPropertyFromFactory(pName);
		}
		
		return lRet;
	}

	
	public List getPropertySet() {
		List lRet = new ArrayList();
		List lRaw = mResource.getPropertySet();
		Iterator lRawIter = null;
		IDAVProperty lProp = null;
		
		// An empty list is treated as not loaded yet. A resource with no properties at all
		// therefore asks the factory on every call.
		if( (lRaw == null) || (lRaw.size() == 0) ) {
			// ---------------------------------------------------------
			// Empty set, lets try to load it
			// ---------------------------------------------------------			
			loadPropertiesFromFactory();
			lRaw = mResource.getPropertySet();
		}
		else if( lRaw.size() > 0 ) {
			// ---------------------------------------------------------
			// Not empty, lets check to make sure all properties are
			// there and valid
			// ---------------------------------------------------------
			
			if( !areAllRequestedPropertiesLoaded(lRaw) ) {
				loadPropertiesFromFactory();
				lRaw = mResource.getPropertySet();
			}
			
			// Check for uncached properties and doing the wrap if they happen to be there
			if( checkForUnwrappedProperties(lRaw) ) {
				wrapProperties();
				lRaw = mResource.getPropertySet();
			}
		}
		
		
		if( !mFrozen || lRaw == null ) {
			// Not frozen: no filtering; the list is returned as the wrapped resource gives it.
			return lRaw;
		}
		
		
		// ---------------------------------------------------------
		// Property name set is frozen, we return only the props
		// that were supplied as part of the request.
		// ---------------------------------------------------------
		lRawIter = lRaw.iterator();
		
		while( lRawIter.hasNext() ) {
			lProp = (IDAVProperty)lRawIter.next();
			
			// Same request test as getProperty. With a null name map the result is an empty list.
			if( mPropertyNames != null && (mPropertyNames.getNested(lProp.getName()) != null || mPropertyNames.hasAllProps()) ) {
				lRet.add(lProp);
			}
		}
		
		return lRet;
	}


	
	/**
	 * Check to see if all of the requested (as part of the original request) properties are
	 * in the internal property list of this resource object.
	 * 
	 * @param pProps		set of properties that are currently part of this resource
	 * @return boolean		true if all requested properties are part of the cached resource property set
	 */
	private boolean areAllRequestedPropertiesLoaded(List pProps) {
		Iterator lIter = null;
		IPropertyName lPropName = null;
		
		// With no requested names there is nothing to check, so the list counts as loaded.
		if( mPropertyNames == null ) {
			return true;
		}
		
		// An all-props request cannot be checked name by name, so it relies on the flag set after
		// loadAllProperties.
		if( mPropertyNames.hasAllProps() ) {
			return areAllPropertiesLoaded();
		}
		
		
		lIter = mPropertyNames.values().iterator();
		
		while( lIter.hasNext() ) {
			lPropName = (IPropertyName)lIter.next();
			// Names must match exactly; a single miss makes getPropertySet reload from the
			// factory.
			if( !propListHasProp(pProps, lPropName.getName()) ) {
				return false;
			} 
		}
		
		return true;
	}
	/**
	 * Determine if a list of properties has a property with a certain name.
	 * 
	 * @param pList			property list
	 * @param pPropName	name of the property
	 * @return boolean 	true if the property is found in the list, false if not
	 */
	private boolean propListHasProp(List pList, String pPropName) {
		// Linear scan, run once per requested name, so cost is names times properties.
		Iterator lIter = pList.iterator();
		IDAVProperty lProp = null;
		
		while( lIter.hasNext() ) {
			lProp = (IDAVProperty)lIter.next();
			if( lProp.getName().equals(pPropName) ) {
				return true;
			}
		}
		
		return false;
	}
	/**
	 * Look for properties that implement ICachedProperty.  Return true if any of the IDAVProperties passed in
	 * are not ICachedProperties.
	 *  
	 * @param pProps		set of properties that are currently part of this resource
	 * @return boolean		true if a unwrapped IDAVProperty was found, false if not
	 */
	private boolean checkForUnwrappedProperties(List pProps) {
		Iterator lIter = pProps.iterator();
		IDAVProperty lProp = null;
		
		while( lIter.hasNext() ) {
			lProp = (IDAVProperty)lIter.next();
			
			if( !(lProp instanceof ICachedProperty) ) {
				return true;
			}
		}
		
		return false;
	}
	
	
	public String getPropertyValue(String pName) {
		String lRet = null;
		IDAVProperty lProp = null;
		
		// Null here also covers a frozen resource hiding a name that was not requested.
		lProp = getProperty(pName);
		
		if( lProp != null ) {
			lRet = lProp.getValue();
		}
		
		return lRet;
	}
	
	
	public String getResourceType() {
		return getPropertyValue("resourcetype");
	}

	
	public String getSource() {
		return getPropertyValue("source");
	}
	
	
	public String getSupportedLock() {
		return getPropertyValue("supportedlock");
	}

	public void initProperties(IDAVPropertyMap pList) {
		mResource.initProperties(pList);
	}

	public void setCreationDate(Date pDate) {
		setProperty("creationdate", FORMAT_CREATION_DATE_ISO.format(pDate));
	}

	
	public void setCreationDate(String pDate) {
		setProperty("creationdate", pDate);
	}

	
	public void setDisplayName(String pName) {
		setProperty("displayname", pName);
	}

	
	public void setGetContentLanguage(String pLanguage) {
		setProperty("getcontentlanguage", pLanguage);
	}


	public void setGetContentType(String pContentType) {
		setProperty("getcontenttype", pContentType);
	}


	public void setGetEtag(String pEtag) {
		setProperty("getetag", pEtag);
	}


	public void setGetLastModified(Date pDate) {
		setProperty("getlastmodified", FORMAT_CREATION_DATE_ISO.format(pDate));
	}


	public void setGetLastModified(String pDate) {
		setProperty("getlastmodified", pDate);
	}


	public void setGetLockDiscovery(String pLockDisc) {
		setProperty("getlockdiscovery", pLockDisc);
	}


	public void setSource(String pSource) {
		setProperty("source", pSource);
	}


	public void setSupportedLock(String pSupportedLock) {
		setProperty("supportedlock", pSupportedLock);
	}


	public void setGetContentLength(String pContentLength) {
		setProperty("getcontentlength", pContentLength);
	}
	
	
	/**
	 * invalidateResource is called while the old href is still set. The resource is then re-put
	 * under the new href with depth 0 for members and references.
	 */
	public void setHRef(String pHref) {
		if( mResource.getHRef() != null ) {
			mCache.invalidateResource(mResource, 0, 0);
		}
		
		mResource.setHRef(pHref);
		
		mCache.putResource(mResource, 0, 0);
	}
	
	
	public void setNamespace(String prefix, String url) {
		mResource.setNamespace(prefix, url);
	}
	
	
	public void setProperty(IDAVProperty prop) {
		// Each structural write re-puts the resource so the cache reads ahead any resources now
		// referenced by its properties.
		mResource.setProperty(prop);
		mCache.putResource(mResource, 0, IResourceCache.DEPTH_INFINITE);
	}
	
	
	public void setProperty(String pName, IDAVResource pRes) {
		mResource.setProperty(pName, pRes);
		mCache.putResource(mResource, 0, IResourceCache.DEPTH_INFINITE);
	}
	
	
	public void setProperty(String name, String value) {
		// Unlike the other setProperty forms, this one does not re-put into the cache. All the
		// named string and date setters go through it.
		mResource.setProperty(name, value);
	}
	
	
	public void setPropertySet(List props) {
		mResource.setPropertySet(props);
		mCache.putResource(mResource, 0, IResourceCache.DEPTH_INFINITE);
	}
	
	
	public void setResourceType(String pResourceType) {
	}


	public void setSupportedProperties(List pReqPropList) {
	}

	
	private IDAVProperty loadPropertyFromFactory(String pName) {
		IDAVProperty lRet = null;
		
		// The loaded property is added to the wrapped resource and everything is rewrapped, so it
		// becomes an ICachedProperty. The resource is then re-cached with DEPTH_1 references.
		lRet = mFactory.loadProperty(mResource, pName, null, mRequest, mCache).getProperty(pName);
		
		if( lRet != null ) {
			mResource.setProperty(lRet);
			wrapProperties();
			mCache.putResource(mResource, 0, IResourceCache.DEPTH_1);
		}
		
		return lRet;
	}
	
	private void loadPropertiesFromFactory() {
		List lRet = null;
		List lReqProps = null;
		
		// lReqProps stays null without a name map.
		if( mPropertyNames != null ) {
			lReqProps = mPropertyNames.getNested();
		}
		
		// An all-props request uses loadAllProperties and sets the flag; otherwise only the nested
		// names are requested.
		if( mPropertyNames != null && mPropertyNames.hasAllProps() ) {
			mFactory.loadAllProperties(mResource, mRequest, mCache);
			setAllPropertiesLoaded(true);
		}
		else {
			lRet = mFactory.loadProperties(mResource, lReqProps, null, mRequest, mCache).getPropertySet();
		}
		
		// The factory's returned list is not used. Properties are read back through the wrapped
		// resource and wrapped here.
		wrapProperties();
	}


	public void setFrozen(boolean pFrozen) {
		List lProps = null;
		Iterator lPropIter = null;
		ICachedProperty lCachedProp = null;
		
		// An unchanged state is a no-op, so the property walk below runs only on a real change.
		if( mFrozen == pFrozen ) {
			return;
		}
		
		// Set before getPropertySet, so freezing passes the flag only to requested properties,
		// while unfreezing reaches all of them. getPropertySet may load from the factory here.
		mFrozen = pFrozen;
		
		lProps = getPropertySet();
		
		if( lProps == null ) {
			return;
		}
		
		lPropIter = lProps.iterator();
		while( lPropIter.hasNext() ) {
			try {
				// A property that is not an ICachedProperty fails the cast and is skipped, and the
				// loop continues.
				lCachedProp = (ICachedProperty)lPropIter.next();
				lCachedProp.setFrozen(pFrozen);
			}
			catch( Exception e ) {
				@SuppressWarnings("unused")
				Exception e1 = null;
			}
		}
		
	}


	public boolean isFrozen() {
		return mFrozen;
	}
	
	public boolean areAllPropertiesLoaded() {
		return mAllPropsLoaded;
	}


	public void setAllPropertiesLoaded(boolean pLoaded) {
		mAllPropsLoaded = pLoaded;		
	}
}
