package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.db.DBconnection;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.framework.exception.ImportExportException;

/**
 * Load entities into memory.
 */
public interface ILoader {

	/**
	 * Load entities into memory.
	 *  
	 * @param pConnection DB connection
	 * @param pJob the export job being run
	 * @param pAuthToken authentication token of the user running the job
	 * @param pQuery normalized query
	 * @return MapOfEntities
	 * @throws ImportExportCanceledException if the export is canceled
	 * @throws ImportExportException on error
	 */
	MapOfEntities loadEntities(
			DBconnection pConnection
			, JobBean pJob
			, AuthTokenBean pAuthToken
			, NormalizedQuery pQuery)
		throws ImportExportCanceledException, ImportExportException;
}
