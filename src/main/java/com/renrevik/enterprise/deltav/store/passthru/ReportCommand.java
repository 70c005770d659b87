package com.renrevik.enterprise.deltav.store.passthru;

import com.renrevik.enterprise.deltav.model.IDAVResource;
import com.renrevik.enterprise.deltav.model.IStoreResponse;
import com.renrevik.enterprise.deltav.model.StoreResponseImpl;
import com.renrevik.enterprise.deltav.model.cache.CachedResourceFactory;
import com.renrevik.enterprise.deltav.model.cache.ICachedResource;
import com.renrevik.enterprise.deltav.store.base.ReportCommandBase;

/******************************************************************************
 * ReportCommand 
 * 
 * <p>Handles expand property and version tree reports
 *****************************************************************************/
public class ReportCommand extends ReportCommandBase {
	/**************************************************************************
	 * execute
	 *************************************************************************/
	public IStoreResponse execute() {
		// The expand-property check runs first, so a request matching both types is treated as
		// expand-property. Both checks rely on the request having been parsed already.
		if ( isExpandPropertyReport() )
			return doExpandPropertyReport();
		else if ( isVersionTreeReport() )
			return doVersionTreeReport();

		// An unmatched report fails fast here rather than returning an empty response the caller
		// might take as success.
		throw new IllegalStateException(
				"This report is either an unrecognized type or parse request was not called previously"
				);
	} // execute

	/**************************************************************************
	 * doVersionTreeReport
	 * 
	 * Executes a version tree report.  Returns an empty store response.
	 *************************************************************************/
	private IStoreResponse doVersionTreeReport() {
		// The response carries neither a model nor a store, unlike the expand-property path.
		IStoreResponse lResp = new StoreResponseImpl();
				
		return lResp;
	} // doVersionTreeReport
	
	/**************************************************************************
	 * doExpandPropertyReport
	 * 
	 * Executes an expand property report.  Returns a store response adorned
	 * with an IDAVResource loaded through a caching factory and frozen.
	 *************************************************************************/
	private IStoreResponse doExpandPropertyReport() {
		IStoreResponse lResp = new StoreResponseImpl();
		CachedResourceFactory lFactory = null;
		IDAVResource lModel = null;

		// Every load goes through the cache, which falls back to the passthru factory bound to
		// this store.
		lFactory = new CachedResourceFactory(
			new PassthruResourceFactory(mStore)
		);
		// The loaded model must be an ICachedResource, because it is cast and frozen before it is
		// attached to the response.
		lModel = lFactory.loadResource(
			mRequest.getRequestURI(),
			mStoreRequest
		);

		((ICachedResource)lModel).setFrozen(true);

		lResp.setModel(lModel);
		lResp.setStore(mStore);

		return lResp;
	} // doExpandPropertyReport

} // ReportCommand
