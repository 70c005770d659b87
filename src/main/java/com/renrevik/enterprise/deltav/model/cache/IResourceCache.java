package com.renrevik.enterprise.deltav.model.cache;

import com.renrevik.enterprise.deltav.model.IDAVResource;

/**
 * 	This cache interface is for caching DAV resources. It contains methods which allow for new objects to
 *  be added and queried for.  It also contains methods which allow for object to be removed from the 
 *  cache.
 */
public interface IResourceCache {

	
	/**
	 * These are compared directly with traversal depth counters, not used as flags. With
	 * DEPTH_INFINITE, current depths 0 to 2 are walked.
	 */
	public static final int DEPTH_0 = 0;
	public static final int DEPTH_1 = 1;
	/**
	 * References are read ahead only for DEPTH_1 or DEPTH_INFINITE; DEPTH_0 skips them for the
	 * resource passed to putResource.
	 */
	public static final int DEPTH_INFINITE = 2;
	
	/**
	 *  Retrieve resource from cache,  as long as it is there.  If not, then return null.
	 * 
	 *  @param pUrl		key used to store resource in cache, usually URI
	 */
	public IDAVResource getResource(String pUrl);
	
	
	/**
	 *  Add resource to the cache, together with its member and referenced resources up to the given depths.
	 * 
	 *  @param pResource							the resource to add
	 *  @param pFollowMembersCacheDepth				the lookup depth to follow when looking for members to add to the cache
	 *  @param pDereferencePropertiesCacheDepth		the lookup depth to follow when looking for reference properties to add 
	 */
	public IDAVResource putResource(IDAVResource pResource, int pFollowMembersCacheDepth, int pDereferencePropertiesCacheDepth);
	
	
	/**
	 *  Remove resource from the cache.  It will remove the one specified and that is all.
	 * 
	 *  @param pResource							the resource to remove
	 *  @param pFollowMembersCacheDepth				the lookup depth to follow for re-caching new member resources after invalidation
	 *  @param pDereferencePropertiesCacheDepth		the lookup depth to follow for re-caching new reference property resources after invalidation
	 */
	public IDAVResource invalidateResource(IDAVResource pResource, int pFollowMembersCacheDepth, int pDereferencePropertiesCacheDepth);
	
	/**
	 *  Remove resource from the cache.  It will remove the one specified, and that is all.
	 * 
	 *  @param pUrl									resource lookup URL
	 *  @param pFollowMembersCacheDepth				the lookup depth to follow  for re-caching new resources after invalidation
	 *  @param pDereferencePropertiesCacheDepth		the lookup depth to follow  for re-caching new reference property resources after invalidation
	 */
	public IDAVResource invalidateResource(String pUrl, int pFollowMembersCacheDepth, int pDereferencePropertiesCacheDepth);
	
}
