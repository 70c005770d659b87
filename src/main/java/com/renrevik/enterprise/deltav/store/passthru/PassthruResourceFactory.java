package com.renrevik.enterprise.deltav.store.passthru;

import com.renrevik.enterprise.deltav.model.DAVProperty;
import com.renrevik.enterprise.deltav.model.IDAVCollectionResource;
import com.renrevik.enterprise.deltav.model.IDAVProperty;
import com.renrevik.enterprise.deltav.model.IDAVResource;
import com.renrevik.enterprise.deltav.model.IPropertyName;
import com.renrevik.enterprise.deltav.model.IResourceFactory;
import com.renrevik.enterprise.deltav.model.IStoreRequest;
import com.renrevik.enterprise.deltav.model.cache.IResourceCache;
import com.renrevik.enterprise.deltav.store.IStore;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpURL;
import org.apache.webdav.lib.WebdavResource;

/**
 * Resources are read from the remote server; member and reference loading return null.
 */
public class PassthruResourceFactory 
	implements IResourceFactory {
	
	protected IStore mStore = null;
	
	/**
	 * The store must be a PassthruStore, because loadResource casts it to reach the remote address
	 * and credentials.
	 */
	public PassthruResourceFactory(IStore pStore) {
		mStore = pStore;
	}
	
	/**
	 * loadResource()
	 *
	 * @param pUrl - fully qualified resource url without trailing slash.
	 * @param pReq - The incoming request
	 * @param pCache - property cache
	 *
	 * @return the resource, or null if the remote resource could not be read
	 */
	public IDAVResource loadResource(String 		   pUrl, 
									 IStoreRequest pReq,
									 IResourceCache 	   pCache) {
		WebdavResource lRemoteResource = null;
		IDAVResource   lRet = null;
		HttpURL		   lUrl = null;
		// The remote URL is derived from the servlet request carried by pReq.
		PassthruPath   lPath = new PassthruPath(mStore, pReq.getServletRequest());
		
		try {
			lUrl = new HttpURL(lPath.getRemoteUrl());
			lUrl.setUserinfo(
				((PassthruStore)mStore).getRemoteUser(), 
				((PassthruStore)mStore).getRemotePassword()); 
			// Any failure while building the URL or the remote resource gives null, so callers
			// must expect null.
			lRemoteResource = new WebdavResource(lUrl);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		// The request depth controls how far Helper descends into remote children.
		lRet = Helper.createDAVResource(lRemoteResource, lPath.getAbsolutePath(), pReq.getDepth());
		
		return (lRet);
	}

	/**
	 * loadResource()
	 *
	 * @param pUrl - fully qualified resource url without trailing slash.
	 * @param pProps - properties to load.
	 * @param pReq - The incoming request
	 * @param pCache - property cache
	 *
	 * @return
	 */
	public IDAVResource loadResource(String 		   pUrl,
									 List 				   pProps,
									 IStoreRequest pReq,
									 IResourceCache 	   pCache) {
		// Properties are only marked on a resource that was actually loaded.
		IDAVResource lRet = loadResource(pUrl, pReq, pCache);
		
		if(lRet != null) {
			loadProperties(lRet, pProps, null, pReq, pCache);
		}
		
		return (lRet);
	}

	/**
	 * loadMembers()
	 *
	 * @param pCol - reference to the parent collection (XML info items)
	 * @param pReq - The incoming request
	 * @param pCache - property cache
	 *
	 * @return CollectionModel
	 */
	public IDAVCollectionResource loadMembers(IDAVCollectionResource pCol,
													 IStoreRequest pReq,
											  IResourceCache 	  pCache) {
		// NOOP
		return (null);
	}

	/**
	 * loadMembers()
	 *              if is a collection resource.
	 *
	 * @param pCol - reference to the parent collection (XML info items)
	 * @param pProps - properties to load.
	 * @param pReq - The incoming request
	 * @param pCache - property cache
	 *
	 * @return CollectionResource
	 */
	public IDAVCollectionResource loadMembers(IDAVCollectionResource pCol,
											  List 					pProps,
											  IStoreRequest 	pReq,
											  IResourceCache 	pCache) {
		// NOOP
		return (null);
	}

	/**
	 * loadReferences()
	 *              if is a property type.
	 *
	 * @param pProp
	 * @param pReq - The incoming request
	 * @param pCache - property cache
	 *
	 * @return
	 */
	public IDAVProperty loadReferences(IDAVProperty pProp,
											  IStoreRequest pReq,
									   IResourceCache 	   pCache) {
		// Not for our store...
		return (null);
	}

	/**
	 * loadProperty()
	 * Marks the property as not found if the resource does not have it.
	 *
	 * @param pResource - X
	 * @param pProp - name of the property
	 * @param pDefault - X
	 * @param pReq - The incoming request
	 * @param pCache - property cache
	 *
	 * @return IDAVResource
	 */
	public IDAVResource loadProperty(IDAVResource 		   	pResource,
									 String 				pProp,
									 String 				pDefault,
									 IStoreRequest 	 	   	pReq,
									 IResourceCache 	   	pCache) {
		// A missing property gets a placeholder with status 404. Properties that are already
		// present are left unchanged.
		if(pResource.getProperty(pProp) == null) {
			IDAVProperty lProp = new DAVProperty(pProp);
			
			lProp.setStatus(HttpServletResponse.SC_NOT_FOUND);
			pResource.setProperty(lProp);
		}

		return (pResource);
	}
	
	/**
	 * loadProperties()
	 *
	 * @param pResource - X
	 * @param pProps - properties to load.
	 * @param pDefaults - X
	 * @param pReq - The incoming request
	 * @param pCache - property cache
	 *
	 * @return IDAVResource
	 */
	public IDAVResource loadProperties(IDAVResource pResource,
									   List 		   pProps,
									   List 		   pDefaults,
									   IStoreRequest pReq,
									   IResourceCache    pCache) {
		// pProps must be non-null and hold only IPropertyName items; anything else fails with a
		// ClassCastException.
		Iterator lIter = pProps.iterator();

		while(lIter.hasNext()) {
			IPropertyName lPropName = (IPropertyName) lIter.next();
			
			loadProperty(pResource, lPropName.getName(), null, pReq, pCache);
		}

		return (pResource);
	}

	/**
	 * loadAllProperties()
	 *
	 * @param pResource - X
	 * @param pReq - The incoming request
	 * @param pCache - property cache
	 *
	 * @return DAVResource
	 */
	public IDAVResource loadAllProperties(IDAVResource pResource,
										  IStoreRequest pReq,
										  IResourceCache pCache) {
		// TODO: find out what "all" properties means, then load those for all resources
	    return null;
	}

}
