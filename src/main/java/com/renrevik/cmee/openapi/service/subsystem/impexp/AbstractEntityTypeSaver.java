/*
 * Base for savers that write one entity type during an import job; subclasses implement save and
 * read their options from the parameter provider held here.
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.db.DBconnection;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.geneva.util.interfaces.IParameterProvider;
import com.renrevik.util.ParameterProviderImpl;

/**
 * Base class for entity type savers.
 */
public abstract class AbstractEntityTypeSaver {

	protected IParameterProvider     mParameters = null;

	/**
	 * Uses a new ParameterProviderImpl when no provider is given; the other constructor stores
	 * whatever is passed, null included.
	 */
	public AbstractEntityTypeSaver() {
		mParameters = new ParameterProviderImpl();
	}
	
	public AbstractEntityTypeSaver(IParameterProvider pParams) {
		mParameters = pParams;
	}

	public abstract void save(DBconnection pConn, JobBean pJob, MapOfEntities pEntities, IDTranslation pIdTranslation)
				    	      throws ImportExportCanceledException, Exception;

	public IParameterProvider getParameters() {
		return mParameters;
	}

}
