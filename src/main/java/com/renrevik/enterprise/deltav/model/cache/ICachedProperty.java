package com.renrevik.enterprise.deltav.model.cache;

import com.renrevik.enterprise.deltav.model.IDAVProperty;

/**
 * CachedDAVResource tests for this type to decide whether a property still needs wrapping and can
 * be frozen.
 */
public interface ICachedProperty extends IDAVProperty {
	
	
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
