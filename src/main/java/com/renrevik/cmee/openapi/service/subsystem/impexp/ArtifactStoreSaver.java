package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.entity.systemconfig.RepositoryHost;
import com.renrevik.cmee.factory.RepositoryFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.util.List;

/**
 * Class for saving an Artifact Store. An artifact Store is also referred to in
 * the code as the Repository Host; therefore we will use RepositoryHost
 * terminology to be consistent with the object model.
 * 
 */
public class ArtifactStoreSaver extends AbstractEntityTypeSaver implements
        IDuplicateHandler
{

    public ArtifactStoreSaver()
    {
    }

    public ArtifactStoreSaver(IParameterProvider pParams)
    {
        super(pParams);
    }

    @Override
    public void save(DBconnection pConn, JobBean pJob,
            MapOfEntities pMOE, IDTranslation pMoid)
            throws ImportExportCanceledException, Exception
    {
        List entities = pMOE.getEntities(MapOfEntities
                .calculateEntityHash(RepositoryHost.class));
        if (entities == null)
            return;

        for (int i = 0; i < entities.size(); i++)
        {
            pJob.refresh();

            if (pJob._isCancelled())
                throw new ImportExportCanceledException();

            RepositoryHost lRepositoryHost = (RepositoryHost) entities.get(i);

            // A host whose display name already exists is only mapped to the existing one and is
            // never saved again.
            if (isDuplicate(pConn, pJob, pMOE, lRepositoryHost, pMoid))
                handleDuplicate(pConn, pJob, pMOE, lRepositoryHost, pMoid);
            else
            {
                // log message that we are saving the artifact store to db
                pJob.log(1105, new String[]
                { lRepositoryHost.getEntityType(), lRepositoryHost.getName() }, "",
                        pJob.getUserID());
                // The incoming ID is kept before the reset, so the translation maps from it to the
                // ID the database assigns.
                long lOriginalID = lRepositoryHost.getID();
                // ID 0 makes saveRepositoryHost insert a new row rather than update one with the
                // imported ID.
                lRepositoryHost.setID(0);
                saveArtifactStore(pConn, pJob, lRepositoryHost, pMoid, pMOE,
                        lOriginalID);
            }
            pJob.addNumComplete(1);
            pJob.save();
        }
    }

    /**
     * Saves a RepositoryHost (Artifact Store) to the database. When this method
     * is called, the originalID assigned this RepositoryHost will be overridden
     * by the DB
     * 
     * @param pConn
     *            db connection
     * @param pJob
     *            status object which is used to store and report information
     *            regarding the status of the actual import job.
     * @param pMoid
     *            map of new id's
     * @param pRepositoryHost
     *            repository host
     * @throws ImportExportException
     *             A general import export exception.
     */
    protected void saveArtifactStore(DBconnection pConn, JobBean pJob,
            RepositoryHost pRepositoryHost, IDTranslation pMoid,
            MapOfEntities pMOE, long pOriginalID) throws Exception
    {
        try
        {
            RepositoryFactory.getInstance().saveRepositoryHost(pConn,
                    pRepositoryHost);
            // Maps the imported ID to the ID set on the host by the save.
            pMoid.mapNewID(MapOfEntities
                    .calculateEntityHash(RepositoryHost.class), pOriginalID, pRepositoryHost
                    .getID());
            pJob.save();
        }
        catch (Exception e)
        {
            throw new ImportExportException(e);
        }
    }

    public void handleDuplicate(DBconnection pConn, JobBean pJob,
            MapOfEntities pMOE, IEntity pEntity,
            IDTranslation pMoid) throws ImportExportException
    {
        RepositoryHost host = null;
        try
        {
            // Same display-name lookup as isDuplicate, so when called after isDuplicate returns
            // true the host is found.
            host = RepositoryFactory.getInstance()
                    .getRepositoryHost(pConn, pEntity.getDisplayName());
            pMoid.mapNewID(MapOfEntities
                    .calculateEntityHash(RepositoryHost.class), pEntity.getID(), host.getID());
            // Code 1116 logs that the existing host was reused; 1105 is logged for a new save.
            pJob.log(1116, new String[]
            { ((RepositoryHost) pEntity).getEntityType(), host.getName() }, "",
                    pJob.getUserID());
        }
        catch (Exception e)
        {
            throw new ImportExportException(e);
        }
    }

    public boolean isDuplicate(DBconnection pConn, JobBean pJobBean,
            MapOfEntities pMOE, IEntity pEntity,
            IDTranslation pMoid) throws ImportExportException
    {
        RepositoryHost host = null;
        try
        {
            host = RepositoryFactory.getInstance().getRepositoryHost(pConn,
                    pEntity.getDisplayName());
            // Duplicate means a host with the same display name exists; no other field is
            // compared.
            return (host != null);
        }
        catch (Exception e)
        {
            // A failed lookup counts as not a duplicate, so the host is then inserted as new.
            return false;
        }
    }
}
