package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.db.DBconnection;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.util.List;

/**
 * This interface is used to load different EntityTypes.
 * 
 */
public interface EntityTypeLoader
{
    /**
     * Loads the entity held by the given proxy into the map of entities.
     *
     * @param pJob Used to record the progress of the import job.
     * @throws ImportExportCanceledException if the import was cancelled.
     * @throws ImportExportException if the import was unsuccessful.
     */
	public void load(
    JobBean pJob, AuthTokenBean pAuthToken, MapOfEntities pMap,
    EntityProxy pProxy, IParameterProvider pQueryOptions)
    throws ImportExportCanceledException, ImportExportException;
    
    /**
     * @return List of EntityProxy objects for all top level objects.
     */
    public List getAllProxies(DBconnection pConn);
}
