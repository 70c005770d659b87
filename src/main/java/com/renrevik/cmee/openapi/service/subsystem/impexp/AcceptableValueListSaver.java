package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.entity.acceptablevalue.AcceptableValue;
import com.renrevik.cmee.entity.acceptablevalue.AcceptableValueList;
import com.renrevik.cmee.factory.AcceptableValueFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Saver used for import of AcceptableValueList entities.
 * 
 */
public class AcceptableValueListSaver extends AbstractEntityTypeSaver
{

    // constructor
    public AcceptableValueListSaver()
    {
    }

    public AcceptableValueListSaver(IParameterProvider pParams)
    {
        super(pParams);
    }

    /**
     * Saves the AcceptableValueList to the database.
     *
     * @param pMOE
     *            map of entities being imported
     *
     * @throws ImportExportException
     *             A general import export exception
     */
    protected void saveAcceptableValueList(DBconnection pConn,
            IDTranslation pMoid, AcceptableValueList pValueList,
            MapOfEntities pMOE, JobBean pJob) throws ImportExportException
    {
        // Check to see if the entity has already been saved - if so, return (silently).
        String type = MapOfEntities.calculateEntityHash(AcceptableValueList.class);

        // Lists whose original ID is already in the translation are skipped, so a list that
        // appears twice in one import is saved only once.
        if ( pMoid.isEntityMapped(type, pValueList.getID()) )
        {
            return;
        }

        try
        {
            // The incoming ID is kept before any setID call, because the translation must map from
            // the ID used in the import data.
            long lOriginalID = pValueList.getID();
            long lID = 0;
            
            String lAssetTypeID = pValueList.getName();
            
            // check if AcceptableValueList with same name exists in CMEE system
            AcceptableValueList[] lValueListInSystem = 
                AcceptableValueFactory.getInstance().findAcceptableValueList(pConn, pValueList.getName(), true);
           
            // A name match merges into the first list returned; existing values are kept and
            // incoming values are added to them.
            if (lValueListInSystem.length > 0) {
                //add values to the existing Acceptable value list
                 
                //get all new values on the list to be imported
                lID = pValueList.getID();
                AcceptableValue[] lValues = pValueList.getAcceptableValues();
                AcceptableValue[] lOldValues = lValueListInSystem[0].getAcceptableValues();
                List lValuesList = new ArrayList();
                List lValue = new ArrayList();
                // Existing values go in first, so they keep their order ahead of new ones; lValue
                // holds their value strings for the duplicate check below.
                if (lOldValues != null) {
                    for(int i=0; i<lOldValues.length; i++) {
                        lValuesList.add(lOldValues[i]);
                    lValue.add(lOldValues[i].getValue());
                    }
                }
                if (lValues != null) {
                    for(int i=0; i<lValues.length; i++) {
                        //check if duplicate - if yes, reuse the ID
                        if (!(AcceptableValueFactory.getInstance().exists(pConn, lValues[i], lValueListInSystem[0].getID()))) {
                            // An incoming value not stored under the existing list gets ID 0, so
                            // the save creates it rather than writing to the imported ID.
                            lValues[i].setID(0);
                        }
                        // Matching is by value string: an incoming value equal to an existing one
                        // is dropped, so merging the same list twice adds nothing.
                        if (!(lValue.contains(lValues[i].getValue()))) {
                            lValuesList.add(lValues[i]);
                        }
                    }
                }
                AcceptableValue[] lAllValues = new AcceptableValue[lValuesList.size()];
                lValuesList.toArray(lAllValues);
                pValueList.setAcceptableValues(lAllValues);
                // Taking the existing list's ID makes the save write to that row instead of
                // inserting a second list with the same name.
                pValueList.setID(lValueListInSystem[0].getID());
                AcceptableValueFactory.getInstance().save(pConn, pValueList);
                // log the message that duplicate entity is found
                pJob.log(1104, new String[] { pValueList.getEntityType(),
                        lValueListInSystem[0].getName() }, "",
                        pJob.getUserID());
                // Later references to the imported list resolve to the existing list's ID.
                pMoid.mapNewID(type, lOriginalID, lValueListInSystem[0].getID());
            } else {
                long originalID = pValueList.getID();
                // ID 0 makes the factory insert a new row; the ID it assigns is read back below
                // and mapped from originalID.
                pValueList.setID(0);
                AcceptableValueFactory.getInstance().save(pConn, pValueList);
                lID = pValueList.getID();
                // log message that we are saving entity
                pJob.log(1105, new String[] { pValueList.getEntityType(),
                        pValueList.getName() }, "", pJob.getUserID());
                pMoid.mapNewID(type, originalID, lID);
            }
           
        }
        catch (Exception e)
        {
            // Any failure, including the name lookup and value checks, is rethrown as an
            // ImportExportException.
            throw new ImportExportException(e);
        }
    }
    
    /**
     * Saves the list of AcceptableValueLists to the database.
     * 
     * @param pMOE
     *            map of entities to be loaded (will modify this map of
     *            entities).
     * @param pJob
     *            status object which is used to store and report information
     *            regarding the status of the actual import job.
     * @throws ImportExportCanceledException
     *             Thrown when job is cancelled.
     * @throws ImportExportException
     *             A general import export exception
     * @throws Exception
     *             A general exception which was thrown during import
     */
    public void saveAcceptableValueLists(DBconnection pConn, JobBean pJob,
            MapOfEntities pMOE, IDTranslation pMoid) throws ImportExportCanceledException,
            ImportExportException, Exception
    {
        List lValueLists = pMOE.getEntities(MapOfEntities
                .calculateEntityHash(AcceptableValueList.class));
       
        // No lists of this type in the import means nothing to do.
        if (lValueLists == null)
            return;

        Iterator it = lValueLists.iterator();
        AcceptableValueList lValueList;

        while (it.hasNext())
        {
            // Job state is re-read before each list, so a cancellation stops the loop before the
            // next save.
            pJob.refresh();

            if (pJob._isCancelled())
                throw new ImportExportCanceledException();

            lValueList = (AcceptableValueList) it.next();
            saveAcceptableValueList(pConn, pMoid, lValueList, pMOE, pJob);

            // Progress advances by one per list, only after its save returns.
            pJob.addNumComplete(1);
            pJob.save();
        }
    }

    /**
     * Saves map of entities to the database.
     * 
     * @param pConn
     *            db connection
     * @param pJob
     *            status object which is used to store and report information
     *            regarding the status of the actual import job.
     * @param pMOE
     *            map of entities to be loaded (will modify this map of
     *            entities)
     *
     * @throws ImportExportCanceledException
     *             Thrown when job is cancelled.
     * @throws Exception
     *             A general exception which was thrown during import
     */
    @Override
    public void save(DBconnection pConn, JobBean pJob, MapOfEntities pMOE, IDTranslation pMoid)
            throws ImportExportCanceledException, Exception
    {
        saveAcceptableValueLists(pConn, pJob, pMOE, pMoid);
    }

}
