package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.framework.databeans.JobBean;

/**
 * Allow for registration of post-processors upon import save.  For example,
 * you could have an asset post-processor that saves user favorites and user 
 * rating upon asset import.  
 */
public interface IPostProcessor {
	
	/**
	 * Interface for post-processors.  In most cases, you will only care 
	 * about post-processing one type of entity at a time, so if you get 
	 * an entity of a type that you don't care about, simply return without 
	 * doing any work.
	 *   
	 * @param pJob the job being run
	 * @param pMap the in memory payload
	 * @param pIDTranslator the translated IDs
	 */
	void postProcess(JobBean pJob, MapOfEntities pMap, IDTranslation pIDTranslator);
	
}
