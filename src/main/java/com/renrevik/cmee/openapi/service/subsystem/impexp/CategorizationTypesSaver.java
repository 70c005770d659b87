/*
 * Imports categorization types and their trees of categorizations into the current database,
 * reusing records that already exist and recording how each imported ID maps to an ID here. save
 * times the run and calls saveCategorizationTypes, which takes the types held in the MapOfEntities
 * under the type hash, matches each by name, and then hands its top-level categorizations to
 * saveCategorizations. That method and saveCategorization recurse through the tree depth first, so
 * a parent is stored and mapped before its children, whose parent IDs are translated through the
 * shared IDTranslation. The job is refreshed and checked for cancellation before each type and
 * each categorization.
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.factory.CategorizationFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.geneva.util.interfaces.IParameterProvider;
import com.renrevik.log4j.Category;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class is responsible of saving CategorizationTypes (and their associated Categorizations) to the current system.
 * 
 */
public class CategorizationTypesSaver extends AbstractEntityTypeSaver
{
    public CategorizationTypesSaver()
    {
        super();
    }
    public CategorizationTypesSaver(IParameterProvider pParams)
    {
        super(pParams);
    }

    public static Category log = Category.getInstance(CategorizationTypesSaver.class.getName());

    /**
     * Keys under which categorizations and categorization types are looked up in the MapOfEntities
     * and recorded in the IDTranslation, computed once per saver from the entity classes.
     */
    protected String mCatHash = MapOfEntities.calculateEntityHash(Categorization.class);
    protected String mCatTypeHash = MapOfEntities.calculateEntityHash(CategorizationType.class);

    /**
     * return String[] which represents tree of categorization names so
     * categorization's unique name can be recorded:
     * 
     * e.g. 
     * i)  Normal -- array will contain 1 item equal to pCat.getName()
     * ii) Dependent -- if parent is "Paint" and pCat's name is "Red"
     *     array will be [ "Paint", "Red" ]
     * @param pCat
     */
    protected String[] getCategorizationNames(DBconnection pConn, Categorization pCat)
    throws Exception
    {
        // Names are inserted at the front while climbing from pCat to the root, so the array comes
        // out root first: for Paint > Red > Dark, visiting Dark, Red, Paint yields [Paint, Red,
        // Dark].
        List catNames = new ArrayList();

        for (Categorization currCat = pCat;
        currCat != null;)
        {
            catNames.add(0, currCat.getName());
            // A parent ID of zero or less ends the walk; otherwise the parent is read from the
            // database through pConn, so the parent ID must already refer to a record in this
            // system.
            if (currCat.getParentID() > 0)
            {
				currCat = CategorizationFactory.getInstance().getCategorization(pConn, currCat.getParentID());
            }
            else
            {
                currCat = null;
            }
        }

        return (String[])catNames.toArray(new String[0]);
    }

    /**
     * Processes the imported types in list order, adding one completed unit to the job and saving
     * it after each type together with all its categorizations.
     */
    protected void saveCategorizationTypes(
    DBconnection pConn,
    JobBean pJob,
    MapOfEntities pMOE,
    IDTranslation pMoid)
    throws ImportExportCanceledException, Exception
    {
        List entities = pMOE.getEntities(mCatTypeHash);

        // No types in the import means there is nothing to do.
        if (entities == null)
            return;
        
        Iterator it = entities.iterator();

        while (it.hasNext())
        {
            // Verify the job has not been cancelled
            pJob.refresh();
            if (pJob._isCancelled())
                throw new ImportExportCanceledException();


            CategorizationType lCatType = (CategorizationType)it.next();
            // Types are matched to this system by name alone; a match means the imported type is
            // not written and its categorizations are attached to the existing type's ID.
            CategorizationType lExistingType =
            CategorizationFactory.getInstance().findCategorizationType(pConn, lCatType.getName());

            long originalID = lCatType.getID();
            long newID;
            
            List categorizationsToCreate = null;
            
            if (lExistingType == null)
            {
                // Zeroing the ID makes the factory insert a new row; the ID it assigns is then
                // read back from the same object.
                lCatType.setID(0L); // creates new
                CategorizationFactory.getInstance().saveCategorizationType(pConn, lCatType, false);
                
                newID = lCatType.getID(); 
                
                pJob.log(
                1105,
                new String[] { lCatType.getEntityType(), lCatType.getName()},
                "",
                pJob.getUserID());
                log.debug(lCatType.getName() + " (new) categorizationType was mapped from " + originalID + " to " + newID);

            }
            else 
            {
                newID = lExistingType.getID();

                pJob.log(
                1104,
                new String[] { lCatType.getEntityType(), lCatType.getName()},
                "",
                pJob.getUserID());
                log.debug(lExistingType.getName() + " (existing) categorizationType was mapped from " + originalID + " to " + newID);
            }
            
            // Recording the mapping before the categorizations are saved lets later lookups in the
            // same import translate references to this type.
            pMoid.mapNewID(mCatTypeHash, originalID, newID);

            // A parent ID of 0 marks these as the top level of the type's tree.
            saveCategorizations(pConn, pJob, pMOE, pMoid, lCatType._getCategorizations(), newID, 0);
            
            pJob.addNumComplete(1);
            pJob.save();
        }
    }

    /**
     * Saves each categorization in the list under the given type and parent; a null list, as for a
     * categorization with no children, is skipped.
     */
    protected void saveCategorizations(
    DBconnection pConn,
    JobBean pJobBean,
    MapOfEntities pMOE,
    IDTranslation pMoid,
    List pCats,
    long pTypeID,
    long pSuperID)
    throws Exception
    {
        if (pCats == null)
            return;
            
        Iterator it = pCats.iterator();

        while (it.hasNext())
        {
            // Verify the job has not been cancelled
            pJobBean.refresh();
            if (pJobBean._isCancelled())
                throw new ImportExportCanceledException();

            Categorization lCat = (Categorization)it.next();

            saveCategorization(pConn, pJobBean, pMOE, pMoid, lCat, pTypeID, pSuperID);
        }
    }

    protected void saveCategorization(
    DBconnection pConn,
    JobBean pJobBean,
    MapOfEntities pMOE,
    IDTranslation pMoid,
    Categorization pCat,
    long pTypeID,
    long pSuperID)
    throws MappedIdNotFoundException, Exception
    {
        pJobBean.refresh();
        if (pJobBean._isCancelled())
            throw new ImportExportCanceledException();

        // A categorization already mapped earlier in this import is not saved twice, and its
        // children are not revisited.
        if (pMoid.isEntityMapped(mCatHash, pCat.getID()))
            return;
            
        // Below the top level, the imported parent ID is replaced with the ID its parent received
        // here, which is available because the recursion maps a parent before visiting its
        // children.
        if (pSuperID != 0)
        {
            long lRemappedSuperID =
                pMoid.getMappedID(mCatHash, pCat.getParentID());

            pCat.setParentID(lRemappedSuperID);
        }

		// Matching is by the full name path within the target type, so two categorizations with
		// the same name under different parents stay distinct.
		Categorization lCatInSystem = 
                CategorizationFactory.getInstance().findCategorization(
                   pConn, pTypeID, getCategorizationNames(pConn, pCat));
					   
        long originalID;
        long newID;

        if (lCatInSystem != null)
        {
            originalID = pCat.getID();
            newID = lCatInSystem.getID();
            log.debug("categorization existed and mapped from " + originalID + " to " + newID);
        }
        else
        {
            originalID = pCat.getID();
            // A new record takes a fresh ID and is tied to the target type, which may be an
            // existing type found by name rather than the imported one.
            pCat.setID(0L);
            pCat.setTypeID(pTypeID);
            // A false result from the factory aborts the whole import with an exception.
            if (!CategorizationFactory.getInstance().saveCategorization(pConn, pCat, false))
            {
				throw new Exception("CategorizationFactory didn't save.  Check debug log.");
            }
            newID = pCat.getID();
            
            log.debug("categorization added and mapped from " + originalID + " to " + newID);
        }
        
		pMoid.mapNewID(mCatHash, originalID, newID);
        
        // Children are saved with this categorization's new ID as their parent, continuing the
        // depth-first descent.
        saveCategorizations(pConn, pJobBean, pMOE, pMoid, pCat._getChildren(), pTypeID, newID);
    }

    @Override
    public void save(
    DBconnection pConn,
    JobBean pJob,
    MapOfEntities pMOE,
    IDTranslation pMoid)
    throws ImportExportCanceledException, Exception
    {
        // The count in the closing log line is the job's total, not only the types handled here.
        long starttime = System.currentTimeMillis();
        log.debug("starting import categorizationtypes");
        saveCategorizationTypes(pConn, pJob, pMOE, pMoid);
        log.debug("ending import " + pJob.getNumTotal() + " categorizationtypes in " 
            + (System.currentTimeMillis() - starttime) + " ms");
    }
}
