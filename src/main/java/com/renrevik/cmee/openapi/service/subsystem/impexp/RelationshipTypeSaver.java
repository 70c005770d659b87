package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.factory.RelationshipFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.geneva.util.interfaces.IParameterProvider;
import com.renrevik.util.ParameterProviderImpl;

import java.util.Iterator;
import java.util.List;

/**
 * Saves imported relationship types, settling each name clash by the duplicate-handling setting
 * and recording the imported-to-stored ID mapping.
 */
public class RelationshipTypeSaver extends AbstractEntityTypeSaver {
    /**
     * Set again at the start of every save() call and read by saveRelationshipType, so it only
     * holds the setting of the current call.
     */
    String lHandling = null;
    
    public RelationshipTypeSaver() {}
    public RelationshipTypeSaver(IParameterProvider pParams) {
        super(pParams);
    }
	
	public void save(DBconnection pConn, JobBean pJob, MapOfEntities pMOE, IDTranslation pMoid)
		throws ImportExportCanceledException, Exception {
		// A job property under the edition prefix takes precedence. Otherwise the saver's own
		// "duplicate.handling" parameter is used, and then "create new version".
		lHandling = pMOE.getProperty(getCommonEditionPrefix() + "saver.relationshiptype.props.duplicate.handling");
        
        if (lHandling == null) {
            // getParameters() must return a ParameterProviderImpl here, or the cast throws.
            ParameterProviderImpl lParams = (ParameterProviderImpl) getParameters();
            lHandling = (lParams.getParameter("duplicate.handling") != null) ?
                lParams.getParameter("duplicate.handling") : "create new version";
        }
		
		List entities = pMOE.getEntities(MapOfEntities.calculateEntityHash(RelationshipType.class));
		
		if (entities != null) {
			Iterator it = entities.iterator();
			while(it.hasNext()) {
			    
                // Refreshed before each entity so that a cancel recorded elsewhere is seen. Types
                // saved earlier in the loop stay on pConn until the caller commits or rolls back.
                pJob.refresh();
                if (pJob._isCancelled())
					throw new ImportExportCanceledException();
					
				RelationshipType lAssetType = (RelationshipType)it.next();
				saveRelationshipType(pConn, pJob, lAssetType, pMoid);

				pJob.addNumComplete(1);
				pJob.save();
			}
		}
	}

    /**
     * Tries the base name, then name-v2, name-v3 and so on. "ignore" reuses the first existing
     * type whatever its direction. Any other setting, "overwrite" included, moves to the next
     * suffix when the directions differ. For example, if "Uses" exists with another direction and
     * "Uses-v2" is free, the type is stored as "Uses-v2".
     */
    private void saveRelationshipType(DBconnection pConn, JobBean pJob, RelationshipType pRelType, IDTranslation pMoid) throws Exception {
        // Save the prior relationship type id 
        long originalID = pRelType.getID();
        long newID = 0;
        // Save the name since we might set this type to a new name but we still want to capture the original name in the job log 
        boolean done = false;
        boolean requiresSave = true;
        RelationshipType lCachedType = pRelType;
        int version = 1; 
        String lBaseTypeName = pRelType.getName(); 
        // The continue jumps to the while(!done) test. done is still false there, so the loop
        // retries with the next suffix.
        do {          
            String lVersionedName = lBaseTypeName;
            if (version > 1) { 
                // append the version suffix to the name
                lVersionedName = lBaseTypeName + "-v" + version;
            }
            // Check to see if there is a relationship type with this name
            RelationshipType[] lExistingTypes = getRelationshipFactory().findRelationshipTypes(pConn, lVersionedName, true);
            if (lExistingTypes.length > 0) {
                // if the option is to overwrite and the types' directions match, then save
                if (lHandling.equalsIgnoreCase("overwrite") 
                        && (lExistingTypes[0].getDirection().equals(pRelType.getDirection()))) {
                    requiresSave = true; 
                // otherwise if we are to ignore this, set requires save to false
                } else if (lHandling.equalsIgnoreCase("ignore")) {
                    requiresSave = false; 
                // otherwise if the option is to create new but the types have the same direction then we won't save
                // if the directions don't match, fall through and increment the version to add -vX to the type name
                } else if (!lExistingTypes[0].getDirection().equals(pRelType.getDirection())) {
                    version++;
                    continue;
                } else {
                    requiresSave = false;
                }
                // This is the existing row: it is overwritten by the save below, or just mapped
                // when no save is needed.
                newID = lExistingTypes[0].getID();
                if (!requiresSave) {
                    lCachedType = lExistingTypes[0];
                }
                done = true;
                pJob.log(1104, new String[] {pRelType.getEntityType(), pRelType.getName()}, "", pJob.getUserID());
            } else { 
                // Type does not exist
                pRelType.setName(lVersionedName);
                done = true; 
            }
        } while(!done); 
        // At this point newID has the existing ID (or 0 if it doesn't exist)
        // And pRelType will have the proper name to save with
            
        if (requiresSave == true) { 
            // Save the type, overwriting the existing one if newID is set
            pRelType.setID(newID);      // Set to the existing ID (0 will indicate a new save)
            getRelationshipFactory()._saveRelationshipType(pConn, pRelType);
            // version 1 means the base name was used. newID > 0 then means a clash on that name.
            if (version == 1) { 
                if (newID > 0) {
                    if (lHandling.equalsIgnoreCase("overwrite")) {
                        pJob.log(1115,  new String[] {pRelType.getEntityType(), lBaseTypeName, pRelType.getName() }, "", pJob.getUserID());
                    }
                } else { 
                    pJob.log(1105,  new String[] {pRelType.getEntityType(), pRelType.getName() }, "", pJob.getUserID());
                }
            } else { 
                // Log the additional message 
                pJob.log(1104, new String[] {pRelType.getEntityType(), lBaseTypeName }, "", pJob.getUserID());
                pJob.log(1105,  new String[] {pRelType.getEntityType(), pRelType.getName() }, "", pJob.getUserID());
            }
            // Read back after saving so the mapping below points at the stored type.
            newID = pRelType.getID();
        }

        // Runs even when the save is skipped. In that case the existing stored type is cached.
        getRelationshipFactory().cacheAdd(pConn, lCachedType);
        // Later savers translate references to this type through this mapping, which is why Saver
        // saves relationship types first.
        pMoid.mapNewID(MapOfEntities.calculateEntityHash(RelationshipType.class), originalID, newID);
    }
    
	protected RelationshipFactory getRelationshipFactory() { 
        return RelationshipFactory.getInstance();
    }
    
    /**
     * Gives the key "Standard.saver.relationshiptype.props.duplicate.handling"; an override reads
     * another edition's key.
     */
    protected String getCommonEditionPrefix() { return "Standard."; }
}
