/*
 * Gives DeltaV resources the same cache-backed property lookup, loading and freezing as
 * CachedDAVResource: both constructors only forward their arguments, so the parent wraps each
 * property during construction. The getters for successor, predecessor, comment, creator and
 * supported sets here return null, and their setters and adders store nothing.
 */
package com.renrevik.enterprise.deltav.model.cache;

import com.renrevik.enterprise.deltav.definitions.DAVDefinitions;
import com.renrevik.enterprise.deltav.model.IDAVPropertyMap;
import com.renrevik.enterprise.deltav.model.IDAVResource;
import com.renrevik.enterprise.deltav.model.IDeltaVResource;
import com.renrevik.enterprise.deltav.model.IPropertyNameMap;
import com.renrevik.enterprise.deltav.model.IResourceFactory;
import com.renrevik.enterprise.deltav.model.IStoreRequest;

import java.util.List;

/**
 *  Cached wrapper for DeltaV resources.  The DeltaV specific accessors are not implemented.
 * 
 */
public class CachedDeltaVResource extends CachedDAVResource implements IDeltaVResource, DAVDefinitions {
	
	
	public CachedDeltaVResource(IDAVResource pRes, IResourceFactory pFact, IResourceCache pCache) {
		super(pRes, pFact, pCache);
	}
	
	/**
	 * pReqProps becomes the parent's name map, so once the resource is frozen only properties
	 * named in it, or all of them if it holds all props, come back from getProperty and
	 * getPropertySet.
	 */
	public CachedDeltaVResource(IDAVResource pRes, IResourceFactory pFact, IResourceCache pCache, IStoreRequest pReq, IPropertyNameMap pReqProps) {
		super(pRes, pFact, pCache, pReq, pReqProps);
	}
	
	
	public List getSuccessorSet() {
		return null;	
	}



	public List getPredeccessorSet() {
		return null;	
	}



	public String getComment() {
		return null;
	}



	public List getSupportedMethodSet() {
		return null;
	}



	public List getSupportedLivePropertySet() {
		return null;
	}



	public List getSupportedReportSet() {
		return null;
	}



	public void setComment(String comment) {
		
	}
	
	
	
	public void setCreatorDisplayName(String name) {
		
	}



	public void setSupportedMethodSet(List methods) {
		
	}



	public void setSupportedLivePropertySet(List props) {
		
	}



	public void setSupportedReportSet(List reports) {
		
	}
	
	

	public void addSupportedMethod(String method) {
		
	}



	public void addSupportedLiveProperty(String prop) {
		
	}



	public void addSupportedReport(String report) {
		
	}
	
	
	
	/**
	 * The parent forwards this to the wrapped resource; this override returns null, so no default
	 * properties are seen through this wrapper.
	 */
	public IDAVPropertyMap getDefaultProperties() {
		return null;
	}

	
	public String getDefaultPropertyValue(String pPropName) {
		return null;
	}
	
	
	public void setSupportedProperties(List pReqPropList) {
	}

	/**
	 * The map is not passed on to the wrapped resource, as the parent would do.
	 */
	public void initProperties(IDAVPropertyMap pList) {
	}

	public String getCreatorDisplayName() {
		return null;
	}

}
