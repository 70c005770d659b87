package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

/**
 * Save entities to the database.  Allow a list of post-processors and 
 * post-process after save. 
 */
public interface IImportSaver {

	/**
	 * Save objects to the database.
	 * 
	 * @param pJob the ImportJob
	 * @param pMapOfEntities mapped entities
	 * @param pImportFormatQualProvider import format provider 
	 * @throws ImportExportCanceledException if the import is canceled
	 * @throws ImportExportException on error
	 */
	public void save(JobBean pJob
			, MapOfEntities pMapOfEntities
			, IParameterProvider pImportFormatQualProvider) 
		throws ImportExportCanceledException, ImportExportException;
	
	/**
	 * Register post processors.
	 */
	public void registerPostProcessor(IPostProcessor pPostProcessor);
}
