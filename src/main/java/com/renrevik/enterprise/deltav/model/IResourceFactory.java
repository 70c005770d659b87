/*
 * Declares how resources are filled from a store. It can load a resource by href, the members of a
 * collection, the resources a property refers to, and one, several or all properties of a
 * resource. Every method takes the store request and a resource cache.
 */
package com.renrevik.enterprise.deltav.model;

import com.renrevik.enterprise.deltav.model.cache.IResourceCache;

import java.util.List;

public interface IResourceFactory {

	IDAVResource loadResource(String pHref, IStoreRequest pRequest, IResourceCache pCache);

	IDAVResource loadResource(String pHref, List pPropNames, IStoreRequest pRequest, IResourceCache pCache);

	IDAVCollectionResource loadMembers(IDAVCollectionResource pCollection, IStoreRequest pRequest, IResourceCache pCache);

	IDAVCollectionResource loadMembers(IDAVCollectionResource pCollection, List pPropNames, IStoreRequest pRequest, IResourceCache pCache);

	IDAVProperty loadReferences(IDAVProperty pProp, IStoreRequest pRequest, IResourceCache pCache);

	/**
	 * Takes a single property name together with a default value for it.
	 */
	IDAVResource loadProperty(IDAVResource pResource, String pProp, String pDefault, IStoreRequest pRequest, IResourceCache pCache);

	IDAVResource loadProperties(IDAVResource pResource, List pProps, List pDefaults, IStoreRequest pRequest, IResourceCache pCache);
	
	IDAVResource loadAllProperties(IDAVResource pResource, IStoreRequest pRequest, IResourceCache pCache);
	
}
