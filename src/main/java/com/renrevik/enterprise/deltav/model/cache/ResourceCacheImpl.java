package com.renrevik.enterprise.deltav.model.cache;

import com.renrevik.enterprise.deltav.model.IDAVCollectionResource;
import com.renrevik.enterprise.deltav.model.IDAVProperty;
import com.renrevik.enterprise.deltav.model.IDAVResource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *  This resource cache class is an in-memory resource cache.  Caching populations are "read-ahead".  Whenever a new
 *  resource is placed in the cache, the caller can specify how many levels of member objects and property objects
 *  to pull into the cache as well.  The Resource cache has no capabilities to remove stale or unused resources by time
 *  or space.
 * 
 */
public class ResourceCacheImpl implements IResourceCache {
	
	/**
	 * Keyed by getHRef exactly as returned, with no normalisation. A plain HashMap with no
	 * locking, and entries are never evicted.
	 */
	Map mUrlCache = new HashMap();
	
	public IDAVResource getResource(String pUrl) {
		// Null on a miss. A hit may be a wrapper or a raw resource stored during read-ahead.
		return (IDAVResource)(mUrlCache.get(pUrl));
	}
	
	
	/**
	 *  Add resource to the cache, together with its member and referenced resources up to the given depths.
	 * 
	 *  @param pResource							the resource to add
	 *  @param pFollowMembersCacheDepth				the lookup depth to follow when looking for members to add to the cache
	 *  @param pDereferencePropertiesCacheDepth		the lookup depth to follow when looking for reference properties to add 
	 */
	public IDAVResource putResource(IDAVResource pResource, int pFollowMembersCacheDepth, int pDereferencePropertiesCacheDepth) {
		
		// ---------------------------------------------------------
		// Lets slurp up member resources, recurse if need be
		// ---------------------------------------------------------
		if( pResource instanceof IDAVCollectionResource ) {
			// Members are read ahead before references, both starting from current depth 0.
			slurpMemberResources((IDAVCollectionResource)pResource, pFollowMembersCacheDepth, 0, pDereferencePropertiesCacheDepth, 0);
		}
		
		
		// ---------------------------------------------------------
		// Slurp up dependent property references
		// ---------------------------------------------------------
		if( pDereferencePropertiesCacheDepth == DEPTH_1 || pDereferencePropertiesCacheDepth == DEPTH_INFINITE ) {
			slurpReferences(pResource, pDereferencePropertiesCacheDepth, 0);
		}
		
		
		// ---------------------------------------------------------
		// Store the object itself into the cache.
		// ---------------------------------------------------------
		mUrlCache.put(pResource.getHRef(), pResource);
		
		return pResource;
	}
	

	public IDAVResource invalidateResource(IDAVResource pResource, int pFollowMembersCacheDepth, int pDereferencePropertiesCacheDepth) {
		return pResource;
	}
	

	public IDAVResource invalidateResource(String pUrl, int pFollowMembersCacheDepth, int pDereferencePropertiesCacheDepth) {
		return (IDAVResource)(mUrlCache.get(pUrl));
	}
	
	
	/**
	 *  Follow IDAVCollectionResource entries for resources and recurse to collections which are themselves pointed to.
	 * 
	 *  @param pRes							collection resource we will find member resources in
	 *  @param pFollowMemberFinalDepth		the final depth (or "distance" from this collection) that members resources will be followed to
	 *  @param pFollowMemberCurrDepth		the current depth (or "distance" from first collection) in the member resource traversal
	 *  @param pFollowRefFinalDepth			the final depth (or "distance" from this collection) that property reference resources will be followed to
	 *  @param pFollowRefCurrDepth			the current depth (or "distance" from first collection) in the property reference resource traversal
	 */
	protected void slurpMemberResources(IDAVCollectionResource pRes, int pFollowMemberFinalDepth, int pFollowMemberCurrDepth, int pFollowRefFinalDepth, int pFollowRefCurrDepth) {
		Iterator lIter = null;
		IDAVResource lRes = null; 
		
		// Read-ahead in number of levels down (into children) exceeded
		if( pFollowMemberCurrDepth > pFollowMemberFinalDepth ) {
			return;
		}
		
		// Already cached
		if( pRes instanceof ICachedResource ) {
			return;
		}
		
		
		// Get member resources
		lIter = pRes.getResources();
		
		// A null iterator is treated as a collection with no members.
		while( (lIter != null) && lIter.hasNext() ) {
			// Add to the URL cache
			lRes = (IDAVResource)lIter.next();
			// Members are stored raw, not wrapped, and overwrite any entry with the same href.
			mUrlCache.put(lRes.getHRef(), lRes);
			
			// Check to see if it is a collection with a different
			// read-ahead level
			if( lRes instanceof IDAVCollectionResource ) {
				slurpMemberResources((IDAVCollectionResource)lRes, pFollowMemberFinalDepth, pFollowMemberCurrDepth + 1, pFollowRefFinalDepth, pFollowRefCurrDepth);
			}
			
			// Slurp down any reference property resources that are there for this resource
			slurpReferences(lRes, pFollowRefFinalDepth, pFollowRefCurrDepth);
		}
	}
	
	
	/**
	 *  Follow IDAVResource reference entries and cache any resources that may be there.  This function must
	 * support snooping on collections as well.
	 * 
	 *  @param pRes							resource whose reference properties will be followed
	 *  @param pFollowRefFinalDepth			the final depth (or "distance" from this collection) that property reference resources will be followed to
	 *  @param pFollowRefCurrDepth			the current depth (or "distance" from first collection) in the property reference resource traversal
	 */
	protected void slurpReferences(IDAVResource pRes, int pFollowRefFinalDepth, int pFollowRefCurrDepth) {
		Iterator lPropIter = null;
		List lPropList = null;
		IDAVProperty lProp = null;
		Iterator lResIter = null;
		List lResList = null;
		IDAVResource lRes = null;
		
		// Read-ahead in number of levels down (into children) exceeded
		if( pFollowRefCurrDepth > pFollowRefFinalDepth ) {
			return;
		}
		
		// Already cached
		if( pRes instanceof ICachedResource ) {
			return;
		}
		
		
		// Get the property list
		lPropList = pRes.getPropertySet();
		
		// A null property set ends the walk for this resource.
		if( lPropList == null ) {
			return;
		}
		
		lPropIter = lPropList.iterator();
		while( lPropIter.hasNext() ) {
			lProp = (IDAVProperty)lPropIter.next();
			
			lResList = lProp.getResources();
			
			// A property with no resource values is a plain value and is skipped.
			if( lResList == null ) {
				continue;
			}
			
			lResIter = lResList.iterator();
			while( lResIter.hasNext() ) {
				// Add to the URL cache
				lRes = (IDAVResource)lResIter.next();
				// Referenced resources are stored raw and overwrite any entry with the same href.
				mUrlCache.put(lRes.getHRef(), lRes);
				
				if( lRes instanceof IDAVCollectionResource ) {
					// Collections reached through a reference are walked for members with a final
					// member depth of 0 and the current reference depth.
					slurpMemberResources((IDAVCollectionResource)lRes, 0, 0, pFollowRefFinalDepth, pFollowRefCurrDepth + 1);
				}
			}
		}
	}
	
}
