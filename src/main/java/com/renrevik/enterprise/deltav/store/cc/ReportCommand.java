package com.renrevik.enterprise.deltav.store.cc;

import com.renrevik.enterprise.deltav.helpers.RequestHelper;
import com.renrevik.enterprise.deltav.model.IDAVResource;
import com.renrevik.enterprise.deltav.model.IStoreResponse;
import com.renrevik.enterprise.deltav.model.StoreRequestImpl;
import com.renrevik.enterprise.deltav.model.StoreResponseImpl;
import com.renrevik.enterprise.deltav.model.cache.CachedResourceFactory;
import com.renrevik.enterprise.deltav.model.cache.ICachedResource;
import com.renrevik.enterprise.deltav.store.base.ReportCommandBase;

/**
 * This command is responsible for implementing the ReportCommand interface
 * regarding the ClearCase Store implementation.
 * 
 */
public class ReportCommand extends ReportCommandBase {
	/**
	 * Reports are handled after the associated request has been parsed.
	 */
	public IStoreResponse execute() {
		// Some clients may omit the store request, so initialize an empty one
		if (mStoreRequest == null) {
			// Without this, the property names call below would dereference a null request. Expand
			// property is tested before version tree, and any other report type throws
			// IllegalStateException.
			setStoreRequest(new StoreRequestImpl());
		}

		// Set the property names list
		mStoreRequest
				.setRequestedPropertyNames(RequestHelper.parsePropertyNamesForReport(
						this, mRequest));

		// Handle the report
		if (isExpandPropertyReport())
			return doExpandPropertyReport();
		else if (isVersionTreeReport())
			return doVersionTreeReport();
		else
			throw new IllegalStateException(
					"This report is either an unrecognized type or parse request was not called previously");
	}

	/**
	 * Execute the version tree report.
	 */
	private IStoreResponse doVersionTreeReport() {
		// No version tree data is gathered, so the response carries neither a model nor a store.
		IStoreResponse lResp = new StoreResponseImpl();

		return lResp;
	}

	/**
	 * Execute the expand property report.
	 */
	private IStoreResponse doExpandPropertyReport() {
		IStoreResponse lResp = new StoreResponseImpl();
		CachedResourceFactory lFactory = null;
		IDAVResource lModel = null;
		String lLocalViewDir = null;
		String lCCPath = null;
		String lTmpDir = null;
		String lCleartoolPath = null;

		lLocalViewDir = mStore.getParameter(ClearCaseStore.PARAM_ROOT_VIEW_DIR);
		lCCPath = mStore.getParameter(ClearCaseStore.PARAM_CLEARCASE_DIR);
		lTmpDir = mStore.getParameter(ClearCaseStore.PARAM_TMP_DIR);
		lCleartoolPath = mStore.getParameter(ClearCaseStore.PARAM_CLEARTOOL_PATH);

		// Get the model
		lFactory = new CachedResourceFactory(new ClearCaseResourceFactory(
				mStore));
		// As in PROPFIND, the model is loaded for the request URI through the caching ClearCase
		// factory, then frozen and attached together with the store.
		lModel = lFactory.loadResource(mRequest.getRequestURI(), mStoreRequest);
		
		((ICachedResource)lModel).setFrozen(true);
		lResp.setModel(lModel);
		lResp.setStore(mStore);

		return lResp;
	}
}
