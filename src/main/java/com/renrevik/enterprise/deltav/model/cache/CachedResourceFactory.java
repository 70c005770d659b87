package com.renrevik.enterprise.deltav.model.cache;

import com.renrevik.enterprise.deltav.model.IDAVCollectionResource;
import com.renrevik.enterprise.deltav.model.IDAVResource;
import com.renrevik.enterprise.deltav.model.IDeltaVResource;
import com.renrevik.enterprise.deltav.model.IPropertyNameMap;
import com.renrevik.enterprise.deltav.model.IResourceFactory;
import com.renrevik.enterprise.deltav.model.IStoreRequest;

/**
 * 	Factory which produces cached resource objects.
 */
public class CachedResourceFactory {
	
	/**
	 * Shared by every wrapper made here; wrappers write themselves back into it on changes.
	 */
	protected IResourceCache	mCache = null; 
	protected IResourceFactory	mFactory = null;
	
	
	/**
	 *  Create a new resource factory, supplying it with a resource cache to back it.
	 * 
	 *  @param pCache		resource cache we will use
	 *  @param pFactory		the actual resource factory
	 */
	public CachedResourceFactory(IResourceCache pCache, IResourceFactory pFactory) {
		mCache = pCache;
		mFactory = pFactory;
	}

	
	/**
	 *  Create a new resource factory.  This constructure will instantiate a resource cache for this instance.
	 * 
	 *  @param pFactory		the actual resource factory
	 */
	public CachedResourceFactory(IResourceFactory pFactory) {
		mFactory = pFactory;
		// In-memory cache private to this factory; it never evicts entries.
		mCache = new ResourceCacheImpl();
	}
	
	
	// --------------------------------------------------------------------------
	// Resource loaders
	// --------------------------------------------------------------------------
	
	public IDAVResource loadResource(String pUrl) {
		return loadResource(pUrl, null);
	}
	

	public IDAVResource loadResource(String pUrl, IStoreRequest pReq) {
		// A wrapper hit is returned as stored. A raw member or referenced resource that the
		// cache read ahead is wrapped for pReq before it is returned.
		IDAVResource lRet = null;
		
		// ---------------------------------------------------------
		// Check to see if it is in the resource cache via a URL
		// lookup
		// ---------------------------------------------------------
		lRet = mCache.getResource(pUrl);
		if( lRet != null ) {
			lRet = wrapResource(lRet, pReq);
		}
		
		
		// ---------------------------------------------------------
		// No hit.  Lets try to load
		// ---------------------------------------------------------
		if( lRet == null ) {
			lRet = mFactory.loadResource(pUrl, pReq, mCache);
			// Wrapped before the put, so the cached entry under this URL is the wrapper.
			lRet = wrapResource(lRet, pReq);
			mCache.putResource(lRet, IResourceCache.DEPTH_INFINITE, IResourceCache.DEPTH_INFINITE);
		}
		
		
		// ---------------------------------------------------------
		// Return the allocated/loaded resource
		// ---------------------------------------------------------
		return lRet;
	}
	
	
	
	// --------------------------------------------------------------------------
	// Private Methods
	// --------------------------------------------------------------------------
	private IDAVResource wrapResource(IDAVResource pRes, IStoreRequest pReq) {
		IDAVResource lRet = null;
		IPropertyNameMap lRequestedProps = null;
		// Without a request, no names filter the wrapper and depth defaults to DEPTH_INFINITE.
		int lRequestedDepth = IResourceCache.DEPTH_INFINITE;
		
		if( pReq != null ) {
			lRequestedProps = pReq.getRequestedPropertyNames();
			lRequestedDepth = pReq.getDepth();
		}
		
		// An already wrapped resource is returned as is, so it is never wrapped twice.
		if( pRes instanceof CachedDAVResource ) {
			return pRes;
		}
		else if( pRes instanceof IDAVCollectionResource ) {
			lRet = new CachedDAVCollectionResource((IDAVCollectionResource)pRes, mFactory, mCache, pReq, lRequestedProps, lRequestedDepth);
		}
		else if( pRes instanceof IDeltaVResource ) {
			lRet = new CachedDeltaVResource(pRes, mFactory, mCache, pReq, lRequestedProps);
		}
		else {
			lRet = new CachedDAVResource(pRes, mFactory, mCache, pReq, lRequestedProps);
		}
		
		return lRet;
	}
	
	

}
