package com.renrevik.enterprise.deltav.model.cache;

import com.renrevik.enterprise.deltav.model.IDAVResource;

/**
 * The cache's read-ahead stops at resources of this type, so their members and references are not
 * walked again.
 */
public interface ICachedResource extends IDAVResource {
	
	/**
	 * Set the read-only state of this resource.  If set to true, then the set of properties that
	 * will be returned from the property set will be limited to those that match the
	 * set of names that were supplied as part of the original request object.
	 * 
	 * @param pFrozen		set to true if you wan the resource to be read-only
	 */
	public void setFrozen(boolean pFrozen);
	
	/**
	 * Retrieve the read-only/frozen state of this resource.
	 *  
	 * @return boolean		value of the frozen field
	 */
	public boolean isFrozen();
}
