/*
 * Imports metadata entry types from a MapOfEntities into the database, matching each one against a
 * stored entry of the same name. For each entry, save either creates a new stored entry or, for a
 * name already present, updates it or leaves it alone depending on the duplicate-handling setting.
 * Either way it records the imported ID against the stored ID in the IDTranslation, so the two can
 * be matched up later. It checks the job for cancellation before each entry and logs one message
 * per outcome. EntityHashEntry builds a single "type_id" string, which serves as both its text
 * form and its hash.
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.metadata.MetadataEntryType;
import com.renrevik.enterprise.metadata.MetadataFactory;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.geneva.metadata.IMetadataEntryType;
import com.renrevik.geneva.util.interfaces.IParameterProvider;
import com.renrevik.util.ParameterProviderImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class is responsible for saving the MetadataEntryType entity.
 */
public class MetadataTypeSaver 
  extends AbstractEntityTypeSaver
{
  /**
   * Empty by default; setAssetsToIgnore assigns the given set by reference rather than copying its
   * contents.
   */
  Set mAssetsToIgnore = new HashSet();
  HashMap mNewArtifactAssets = new HashMap();

  
  /* *****************************************************************************
   * Constructors
   */
  public MetadataTypeSaver ()  {
     super();
  }
  
  public MetadataTypeSaver (IParameterProvider pParams) {
    super(pParams);
  }
  
  
  /* *****************************************************************************
   * Methods
   */
  
  public void setAssetsToIgnore (Set lAssetsToIgnore) {
    mAssetsToIgnore = lAssetsToIgnore;
  }
  
  public void setNewArtifactAssets (HashMap pNewArtifactAssets) {
    mNewArtifactAssets = pNewArtifactAssets;
  }

  
  /* 
   * @see com.renrevik.cmee.openapi.service.subsystem.impexp.AbstractEntityTypeSaver#save(com.renrevik.db.DBconnection, com.renrevik.framework.databeans.JobBean, com.renrevik.cmee.openapi.service.subsystem.impexp.MapOfEntities, com.renrevik.cmee.openapi.service.subsystem.impexp.IDTranslation)
   */
  @Override
  public void save (
    DBconnection pConn, 
    JobBean pJob,
    MapOfEntities pMOE, 
    IDTranslation pMoid) 
  throws ImportExportCanceledException, 
         MappedIdNotFoundException, Exception {
    // The MapOfEntities property wins, then the saver's duplicate.handling parameter, then
    // "overwrite"; only "overwrite" in any letter case updates an existing entry, and any other
    // value leaves it unchanged.
    String lHandling = pMOE
                       .getProperty("Standard.saver.metadataentrytype.props.duplicate.handling");
    // fall back to the saver parameters, defaulting to overwrite
    if (lHandling == null) {
      ParameterProviderImpl lParams = (ParameterProviderImpl)getParameters();
      lHandling = (lParams.getParameter("duplicate.handling") != null ? 
                                        lParams.getParameter("duplicate.handling") 
                                                                   : "overwrite"); 
    }
    
    // A null list means there is nothing of this type to save, and the job's progress is then
    // neither advanced nor saved.
    List entities = pMOE.getEntities(MapOfEntities
                                    .calculateEntityHash(MetadataEntryType.class));
    MetadataEntryType lEntryType; 
    IMetadataEntryType lDuplicate;
    IMetadataEntryType lNewEntryType;
    long lNewID = 0;
    long lOriginalID = 0;

    if (entities != null) {
      for (Iterator it = entities.iterator(); it.hasNext();) {
        // check for user stopping the job
        if (pJob._isCancelled())  {
          // Entries handled before the cancel stay stored and their ID mappings stay recorded,
          // since each entry is saved and mapped on its own.
          throw new ImportExportCanceledException();
        }
        
        lEntryType = (MetadataEntryType)it.next();
        // Duplicates are found by name alone, so an imported entry with a different ID but the
        // same name counts as a duplicate.
        lDuplicate = MetadataFactory
                     .getInstance()
                     .getMetadataEntryType(pConn, lEntryType.getName());
        

        // Reset for each entry so an ID from the previous iteration cannot leak into this mapping.
        lNewID          = 0;
        // Captured before setID replaces it, because the mapping needs the ID the entry had in the
        // payload.
        lOriginalID     = lEntryType.getID();
        if (lDuplicate == null) {
          // create a new MetadataEntryType
          lEntryType.setID(0);
          // The ID was zeroed just above so the factory stores this as a new entry; the stored ID
          // is read from the returned object, not from lEntryType.
          lNewEntryType = MetadataFactory
                          .getInstance()
                          .saveMetadataEntryType(pConn, lEntryType);
          lNewID = lNewEntryType.getID();
          // metadata entry type added
          pJob.log(1105,
                              new String[] { lEntryType.getEntityType(), lEntryType.getName() }, 
                              "",
                              pJob.getUserID());
        }
        else {
          // metadata entry type already exists
          pJob.log(1104, 
                   new String [] { lEntryType.getEntityType(), lEntryType.getName() }, 
                   "",
                   pJob.getUserID());
          // The handling value is never null here, because of the fallback to "overwrite" above.
          if (lHandling.equalsIgnoreCase("overwrite"))  {
            // Borrowing the existing entry's ID makes the save update that entry instead of adding
            // a second one with the same name.
            lEntryType.setID(lDuplicate.getID());
            MetadataFactory
            .getInstance()
            .saveMetadataEntryType(pConn, lEntryType);
            // metadata entry type overwritten
            pJob.log(1115, 
                     new String [] { lEntryType.getEntityType(), lEntryType.getName() }, 
                     "",
                     pJob.getUserID());
          }
          else {
            // metadata entry type ignored
            pJob.log(1116, 
                     new String [] { lEntryType.getEntityType(), lEntryType.getName() }, 
                     "",
                     pJob.getUserID());
          }
          // In both the overwrite and the ignore branch, the imported entry maps to the existing
          // stored ID.
          lNewID = lDuplicate.getID();
        }
        // For example, an imported entry with ID 17 whose name already exists as ID 5 is recorded
        // as 17 to 5; a new entry maps 17 to whatever ID the factory assigned.
        pMoid.mapNewID(MapOfEntities.calculateEntityHash(MetadataEntryType.class),
                       lOriginalID,
                       lNewID);
      }

      // Called once per save call, after the loop, so the whole entity type counts as one
      // completed step, however many entries it held.
      pJob.addNumComplete(1);
      pJob.save();
    }
  } 


  /**
   * Class used to hold <entity type, entity id> combinations used in HashMaps
   */
  public static class EntityHashEntry
  {
    public String mEntityType;
    public long   mEntityId;
    
    /**
     * The key built from these two fields drives toString, hashCode and equals.
     */
    public EntityHashEntry (String pEntityType, long pEntityId)  {
      mEntityType = pEntityType;
      mEntityId = pEntityId;
    }
 
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals (Object pObj)  {
      return pObj.equals(toString());
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode () {
      return (toString().hashCode());
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString () {
      // For example, type "Document" with ID 42 gives "Document_42"; hashCode is this string's
      // hash, so equal type and ID give equal hashes.
      return (mEntityType + "_" + mEntityId);
    }
  }
}
