package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.db.DBconnection;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.geneva.entity.IEntity;

/**
 * Determine if we have encountered a duplicate for a given entity.
 * Also perform appropriate actions for a duplicate entity based
 * on policy passed in as options.  Different implementations are 
 * needed for different entity types. 
 */
public interface IDuplicateHandler {

	/**
	 * Determine if the entity is an exact duplicate.  If so, then 
	 * map the ID of the duplicate.
	 *  
	 * @param pConnection db connection
	 * @param pJobBean the job being run
	 * @param pMapOfEntities the content being imported
	 * @param pEntity the entity to query
	 * @param pIDTranslator the ID Translation
	 * @return <code>true</code> if there is an (exact) duplicate entity in the database
	 * @throws ImportExportException on error
	 */
	boolean isDuplicate(
			DBconnection pConnection
			, JobBean pJobBean
			, MapOfEntities pMapOfEntities
			, IEntity pEntity
			, IDTranslation pIDTranslator
		) throws ImportExportException;
	
	/**
	 * Handle a duplicate per the options.
	 *  
	 * @param pConnection db connection
	 * @param pJobBean the job being run
	 * @param pMapOfEntities the content being imported
	 * @param pEntity the entity to query
	 * @param pIDTranslator the ID Translation
	 * @throws ImportExportException on error
	 */
	void handleDuplicate(
			DBconnection pConnection
			, JobBean pJobBean
			, MapOfEntities pMapOfEntities
			, IEntity pEntity
			, IDTranslation pIDTranslator			
		) throws ImportExportException;		
}
