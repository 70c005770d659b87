package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.FileInfo;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.factory.AssetTypeFactory;
import com.renrevik.cmee.factory.FileInfoFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.metadata.MetadataEntryImpl;
import com.renrevik.enterprise.metadata.MetadataEntryType;
import com.renrevik.enterprise.metadata.MetadataFactory;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.geneva.entity.EntityTypeDefFactory;
import com.renrevik.geneva.entity.EntityUUID;
import com.renrevik.geneva.metadata.IMetadataEntry;
import com.renrevik.geneva.util.interfaces.IParameterProvider;
import com.renrevik.log4j.Category;
import com.renrevik.util.HashMapList;
import com.renrevik.util.ParameterProviderImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Saves imported metadata entries in two passes. First, each entry is classified as new or as a
 * duplicate found by UUID. Second, the entries are grouped by their owning entity, their owner and
 * IDs are translated through IDTranslation, they are saved, and metadata file URIs on the owning
 * asset are repointed.
 */
public class MetadataSaver extends AbstractEntityTypeSaver {

    private static Category sLog = Category.getInstance(MetadataSaver.class);

    /**
     * Both collections are keyed by Long entity IDs, because lookups use new Long(...). The IDs
     * checked against them are owner IDs that have already been translated.
     */
    Set mAssetsToIgnore = new HashSet();
    HashMap mNewArtifactAssets = new HashMap();

    public MetadataSaver() {
        super();
    }

    public MetadataSaver(IParameterProvider pParams) {
        super(pParams);
    }

    public void setAssetsToIgnore(Set lAssetsToIgnore) {
        mAssetsToIgnore = lAssetsToIgnore;
    }

    public void setNewArtifactAssets(HashMap pNewArtifactAssets) {
        mNewArtifactAssets = pNewArtifactAssets;
    }

    /**
     * An entry that is a duplicate and is not overwritten is never added to the map list, so it is
     * not saved. Its ID mapping is still recorded by handleDuplicate. With no entries, only the
     * asset type cache is cleared. Cancellation is checked only during the classification pass.
     */
    @Override
    public void save(DBconnection pConn,
                     JobBean pJob,
                     MapOfEntities pMOE,
                     IDTranslation pMoid)
                                        throws ImportExportCanceledException,
                                               MappedIdNotFoundException,
                                               Exception {

        // Metadata entries to save, grouped by the entity they belong to
        HashMapList lMapList = new HashMapList();

        // Get a list of metadata entries
        List entities = pMOE.getEntities(MapOfEntities
                                         .calculateEntityHash(MetadataEntryImpl.class));

        // Handle entities in the MapOfEntities
        if (entities != null) {

            // (1) Find any duplicate imported entities
            // We must find any duplicate entities and truncate the
            // list of entities to save, so that we do not
            // reach into the DB table and grab an entity where the
            // DB IDs DON'T match.
            Iterator it = entities.iterator();
            while (it.hasNext()) {
                if (pJob._isCancelled())
                    throw new ImportExportCanceledException();

                IMetadataEntry lEntry = (IMetadataEntry) it.next();
                // isDuplicate and handleDuplicate each repeat the same UUID lookup against the
                // database.
                if (isDuplicate(pConn, pJob, pMOE, lEntry, pMoid)) {
                    pJob.log(1104,
                             new String[] { lEntry.getEntityType(),
                                            lEntry.getName() }, "", pJob
                             .getUserID());

                    // Returns true only when duplicate handling is "overwrite", or when no match
                    // is found any more.
                    if( handleDuplicate( pConn, pJob, pMOE, lEntry, pMoid ) ){
                        // the duplicate will be overwritten, so it is added to
                        // lMapList to be saved later
                        lMapList.put(calculateMetadataEntryHash(lMapList,pMoid,lEntry), lEntry);

                        // Log duplicates data will be overwritten
                        pJob.log(1115, 
                            new String[]{lEntry.getEntityType(),lEntry.getName()},
                            "", pJob.getUserID());

                    } else {
                        // Log duplicate data will NOT be overwritten
                        pJob.log(1116, 
                            new String[]{lEntry.getEntityType(),lEntry.getName()},
                            "", pJob.getUserID());
                    }
                    
                } else { // not a duplicate
                    // add to the list of entries to save, so that we do not lose the
                    // association when we save
                    lMapList.put( calculateMetadataEntryHash(lMapList, pMoid, lEntry),
                            lEntry );

                    // Log the fact that this is new
                    pJob.log(1105,
                             new String[] { lEntry.getEntityType(),
                                            lEntry.getName() }, "", pJob
                             .getUserID());

                }
            }

            // (2) Save the entities, reflecting any duplicates (overwrite)
            // Iterate over the map list and save the metadata entries
            // of each entity.
            Iterator lEntityIterator = lMapList.values().iterator();

            // Each value is the list of entries for one owner. Its full size is counted as
            // complete even if saveMetadataForEntity returns early.
            while (lEntityIterator.hasNext()) {
                // Get a list of metadata for an entity.
                List lMetadataForEntity = (List) lEntityIterator.next();

                // Save list of entries
                saveMetadataForEntity(pConn, pJob, lMetadataForEntity, pMoid,
                                      pMOE);

                // Update the status of the job complete with this entity
                pJob.addNumComplete(lMetadataForEntity.size());
                pJob.save();

            }

        }
        // clean up the asset type cache
        AssetTypeFactory.getInstance().clearCache();
    }

    /**
     * The list must not be empty, because the first element defines the owner for the whole group.
     * If the first entry has no entity type def, the target ID stays 0 and no existing entries are
     * deleted.
     */
    protected void saveMetadataForEntity( DBconnection pConn,
                                          JobBean pJob,
                                          List pMetadataList,
                                          IDTranslation pMoid,
                                          MapOfEntities pMOE) throws Exception {

        long   lTargetEntityID = 0;
        String lEntityTypeStr = null;

        // Need to find the entity type and ID the metadata entries relate to.
        // Taking the entityType and ID from the first element in the list
        IMetadataEntry lFirstEntry = (IMetadataEntry)pMetadataList.get(0);

        String lEntityTypeName = "";
        long   lEntityKey = 0;

        if (lFirstEntry._getEntityTypeDef() != null) {
            lEntityTypeName = lFirstEntry._getEntityTypeDef().getName();
            lEntityKey      = lFirstEntry.getEntityID();

            try {
                lTargetEntityID = pMoid.getMappedID(lEntityTypeName,
                                                    lEntityKey);

                // Setting entityType as entity type string
                lEntityTypeStr = lEntityTypeName;

            } catch(MappedIdNotFoundException minfe) {
                // If the owner has no mapped ID, the whole group is dropped without saving
                // anything.
                return;
            }
        }

        // Set entity ID
        Iterator lIter = pMetadataList.iterator();
        // Every entry in the group is pointed at the translated owner. This means the entity ID
        // checks below compare target IDs, not imported ones.
        while (lIter.hasNext()) {
            IMetadataEntry lEntry = (IMetadataEntry) lIter.next();
            lEntry.setEntityID(lTargetEntityID);
        }

        // Handling
        String lHandling = pMOE.getProperty("Standard.saver.metadata.props.duplicate.handling");
        // Precedence is the map property, then the saver's "duplicate.handling" parameter, then
        // "overwrite". The parameters must be a ParameterProviderImpl or the cast throws.
        if (lHandling==null) {
            ParameterProviderImpl lParams = (ParameterProviderImpl)getParameters();
            lHandling = (lParams.getParameter("duplicate.handling")!=null) ? lParams.getParameter("duplicate.handling") : "overwrite";
        }
        // && binds tighter than ||. Existing entries of the target are deleted when a type def is
        // present and either of two things holds: handling is not overwrite, the type def ID is
        // 100 and the owner is not ignored; or the owner is in mNewArtifactAssets.
        if ((lFirstEntry._getEntityTypeDef() != null) && 
            (!lHandling.equalsIgnoreCase( "overwrite") &&
            ((lFirstEntry._getEntityTypeDef().getID() == 100) && !mAssetsToIgnore.contains(new Long(lFirstEntry.getEntityID()))) 
            || mNewArtifactAssets.containsKey(new Long(lFirstEntry.getEntityID())))) {
            // lEntityTypeStr is non-null here, because a type def is present and any missing
            // mapping would already have returned.
            MetadataFactory.getInstance().deleteMetadataEntries(pConn, EntityTypeDefFactory.getInstance().getEntityTypeDef(lEntityTypeStr), 
                                                                lTargetEntityID);
        }

        // Set Uid's and save entry to db
        Iterator lSaveIter = pMetadataList.iterator();

        while (lSaveIter.hasNext()) {
            IMetadataEntry lEntry = (IMetadataEntry) lSaveIter.next();

            // The imported ID is kept so that the ID the entry holds after saving can be mapped
            // back to it.
            long lOldId = lEntry.getID();

            // Translate the ID
            // The Id of the entity being written needs to be
            // translated into the upstream Metadata ID
            try {
                // A mapped ID, for example one recorded by handleDuplicate, makes the save target
                // that existing entry.
                lEntry.setID(pMoid.getMappedID(lEntry.getEntityType(),
                                               lEntry.getID()));
            } catch (MappedIdNotFoundException e) {
                // Treat this value as a null and add a new entry for this.
                lEntry.setID(0);
            }

            // Set the EntityUUID entityID to the translated metadata ID
            lEntry.setUUIDs(setEntityID(lEntry.getID(),
                                        lEntry.getUUIDs()));
            // The UUIDs are re-pointed before the ignore check, so skipped entries are changed in
            // memory too.
            sLog.debug("Saving MetadataEntry with id=" + lEntry.getID());
            //metadata/asset ignore
            if (lEntry._getEntityTypeDef() != null && (lEntry._getEntityTypeDef().getID() == 100) &&
                mAssetsToIgnore.contains(new Long(lEntry.getEntityID())) &&
                !mNewArtifactAssets.containsKey(new Long(lEntry.getEntityID())))
            {
                continue;
            }
            // save the metadata

            long lEntryTypeID;
            try {
                // use the metadata entry type mapped to one on the system
                lEntryTypeID = pMoid.getMappedID(MapOfEntities
                                                                             .calculateEntityHash(MetadataEntryType.class),
                                                                             lEntry._getEntryTypeID());
            } catch (MappedIdNotFoundException e) {
                // if not mapped, fall back to the entry type of the imported entry
                lEntryTypeID = -1;
                // -1 remains when the entry has neither a mapped type nor an entry type of its
                // own.
                if (lEntry._getEntryType() != null) {
                    lEntryTypeID = lEntry._getEntryType().getID();
                    }

            }

            // set the metadata entry type (so the new one won't be used)
            lEntry._setEntryType(MetadataFactory.getInstance()
                                                .getMetadataEntryType(pConn,
                                                                      lEntryTypeID));

            // save the entity
            MetadataFactory.getInstance().saveMetadataEntry(pConn, lEntry);

            // (set the new id)
            pMoid.mapNewID(lEntry.getEntityType(), lOldId,
                    lEntry.getID());
        }

        // Repair FileInfos that still refer to the old metadata ids
        updateFileInfos(pConn, pMoid, lTargetEntityID, lFirstEntry);
    }

    /**
     * Runs only for a positive target ID of an asset owner. The target is loaded as an Asset. Each file URI with the
     * metadata prefix has its remainder split on "/", and the second segment is treated as the old
     * entry ID. A per-file failure is logged and the next file is still processed.
     */
    private void updateFileInfos(DBconnection pConn, IDTranslation pMoid, long lTargetEntityID,
                                 IMetadataEntry lFirstEntry) throws Exception
    {
        // FileInfo URLs pointing to a metadata entry are updated to
        // reference the newly mapped entry id
        if (lTargetEntityID <= 0 || lFirstEntry._getEntityTypeDef() == null
            || lFirstEntry._getEntityTypeDef().getID() != 100) {
            return;
        }
         
        Asset asset = AssetFactory.getInstance().get(pConn, lTargetEntityID);
        for (FileInfo file : asset.getFiles()) {
            String uri = file.getURI();

            try {
                if (uri.startsWith(FileInfo.METADATA_URL_PREFIX))
                {
                   uri = uri.substring(FileInfo.METADATA_URL_PREFIX.length());
    
                   // Extract entityId and entryId
                   String[] parts = uri.split("/");
                   long entryID = Long.parseLong(parts[1]);
                   long newEntryID = pMoid.getMappedID(lFirstEntry.getEntityType(), entryID);
                   // A mapped ID of zero or less leaves that file unchanged.
                   if (newEntryID <= 0) {
                       sLog.warn("Unable to update FileInfo: " + uri );
                   } else {
                       String newURI = FileInfo.buildUrlMetadataEntry(lTargetEntityID, newEntryID);
                       file.setURI(newURI);
    
                       FileInfoFactory.getInstance().save(pConn, file);
                   }
                }
           } catch (Exception e) {
               sLog.warn("Unable to update FileInfo: " + uri, e );
           }
        }

   }

    /**
     * Returns an existing key whose owner maps to the same database ID, so imported owners that
     * translate to one target share a group. Otherwise it returns a new key built from the type
     * name and entity ID. A key whose mapping is missing is skipped for this entry. The search is
     * linear in the number of groups.
     */
    private Object calculateMetadataEntryHash( HashMapList pMapList,
                                               IDTranslation pMoid,
                                               IMetadataEntry pEntry ) {

        String lEntityTypeName = "";
        long   lEntityKey = 0;

        if (pEntry._getEntityTypeDef() != null) {
            lEntityTypeName = pEntry._getEntityTypeDef().getName();
            lEntityKey      = pEntry.getEntityID();
        }
        EntityHashEntry lHashKey = new EntityHashEntry(lEntityTypeName, lEntityKey);

        // Inspect the list to find match
        Iterator lIter = pMapList.keySet().iterator();
        EntityHashEntry lHash = null;

        while (lIter.hasNext()) {
            lHash = (EntityHashEntry) lIter.next();

            try {

                // Get db ids for iterator and entry
                long lIterDbId = pMoid.getMappedID(lHash.mEntityType,
                                                   lHash.mEntityId);
                long lEntryDbId = pMoid.getMappedID(pEntry.getEntityTypeDef(),
                                                    pEntry.getEntityID());

                // check for match
                if (pEntry.getEntityTypeDef().equals(lHash.mEntityType)) {
                    if (lIterDbId == lEntryDbId) {
                        lHashKey = lHash;
                        break;
                    }
                }
            } catch (MappedIdNotFoundException m) {
                sLog.debug("Couldn't find a mapped id (skipping).", m );
            }
        }

        return lHashKey;
    }

    /**
     * @param pID
     * @param pUUIDs
     * @return pUUIDs (set with supplied id)
     */
    private EntityUUID[] setEntityID( long pID,
                                      EntityUUID[] pUUIDs ) {
        // The array is changed in place and the same reference is returned. null passes through.
        if (pUUIDs == null) {
            return null;
        }

        for (int i = 0; i < pUUIDs.length; i++) {
            pUUIDs [i].setEntityID(pID);
        }

        return pUUIDs;
    }

    /**
     * Takes the last UUID match as the existing entry. UUIDs are merged into the imported entry
     * only for "overwrite". The imported ID is mapped to the existing ID under every handling.
     * Returns true when no match is found.
     */
    public boolean handleDuplicate(DBconnection           pConn, 
                                   JobBean                pJob, 
                                   MapOfEntities          pMOE,
                                   IMetadataEntry         pEntity, 
                                   IDTranslation          pMoid) throws ImportExportException {

        sLog.debug( "Invoking default MetadataSaver handleDuplicate method");
        

        // Handling
        String lHandling = pMOE.getProperty("Standard.saver.metadata.props.duplicate.handling");
        if (lHandling==null) {
            ParameterProviderImpl lParams = (ParameterProviderImpl)getParameters();
            lHandling = (lParams.getParameter("duplicate.handling")!=null) ? lParams.getParameter("duplicate.handling") : "overwrite";
        }

        List lDups = getMatchingEntries( pConn, pJob, pMOE, pEntity, pMoid );
        IMetadataEntry lDuplicate = null;
        if( lDups != null && lDups.size() > 0 )
        {
            // Matches follow the order of the imported entry's UUID array. The same existing entry
            // can appear more than once if several UUIDs resolve to it.
            lDuplicate  = (IMetadataEntry) lDups.get( lDups.size()-1 );  // get last one found

            // the new one gets merged to the existing one to preserve the uuids.
            // but, do this only if we are doing overwrite...
            if (lHandling.equalsIgnoreCase( "overwrite"))
            {  
                mergeEntryData( pConn, lDuplicate, pEntity, pJob );
            }
            

            // The old id is not the same as the new id, so they must be mapped.
            
            sLog.debug("New entity (" + pEntity.getID() + ") is a duplicate of (" +lDuplicate.getID() + ")");
            // This mapping is also what makes saveMetadataForEntity update the existing row
            // instead of inserting a new one.
            pMoid.mapNewID( MapOfEntities.calculateEntityHash( MetadataEntryImpl.class ), 
                    pEntity.getID(),
					lDuplicate.getID());
            
            return lHandling.equalsIgnoreCase( "overwrite");
      
        }
        return true;
    }

    /**
     * True when at least one non-empty UUID of the entry resolves to an existing entry.
     */
    public boolean isDuplicate(DBconnection           pConn, 
                               JobBean                pJobBean, 
                               MapOfEntities          pMOE,
                               IMetadataEntry         pEntity, 
                               IDTranslation          pMoid) throws ImportExportException {
        
        sLog.debug( "Invoking default MetadataSaver isDuplicate method");
        
        List lMatches = getMatchingEntries( pConn, 
                                            pJobBean, 
                                            pMOE, 
                                            pEntity, 
                                            pMoid );                                                
        sLog.debug("Search Results - isDuplicate: " + ((lMatches != null && lMatches.size() > 0) ) + " for " + pEntity.getName());
        return (lMatches != null && lMatches.size() > 0);
    }
    
    /**
     * getMatchingEntries
     * 
     * @param pConn
     * @param pJobBean
     * @param pMOE
     * @param pNewEntry
     * @param pIDTranslation
     * @return List of matching entries
     */
    private List getMatchingEntries( DBconnection pConn, 
                                     JobBean pJobBean, 
                                     MapOfEntities pMOE,
                                     IMetadataEntry pNewEntry,
                                     IDTranslation pIDTranslation)
    {

        // Retrieve existing data to help determine if the
        // data being uploaded is a duplicate
        List ret = new ArrayList();

        // go through the uuids to find the ones that are already
        // in the database system
        EntityUUID[] lEntityUUID = pNewEntry.getUUIDs();
        IMetadataEntry lMetadataEntry = null;
        if (lEntityUUID != null) {

            for (int i = 0; i < lEntityUUID.length; i++) {
                // The entry is reset for each UUID, so a skipped or failed lookup cannot re-add
                // the previous match.
                lMetadataEntry = null;

                // Attempt to retrieve, this may not find anything so ignore error
                if( lEntityUUID[i] != null && lEntityUUID[i].getUUID() != null && lEntityUUID[i].getUUID().length() > 0)
                {
                   try {

                       // Retrieve the existing metadata entry with that UUID
                      lMetadataEntry = MetadataFactory.getInstance().getMetadataEntry(pConn, lEntityUUID[i]);

                   } catch (Exception e) {

                     }
               }

               // If entry found, then add it to the list of existing
               if( lMetadataEntry != null)
               {
                  ret.add( lMetadataEntry );
               }
            }
        }

        return ret;
    }


    /**
     * Builds the union of the existing and imported UUIDs, one per ID space. If both sides declare
     * an ID space with different UUID values, the merge fails. The existing entry must have a UUID
     * array. Every exception is rethrown as ImportExportException.
     */
    private void mergeEntryData( DBconnection   pConnection,
            IMetadataEntry pExistingEntry,
            IMetadataEntry pImportedEntry,
            JobBean        pJobBean) throws ImportExportException
    {
        try
        {


        //  MERGING UUIDS
        Map lNamespaceUUIDMap = new TreeMap();

        // Add exiting IDs to the map (half of the process done)
        EntityUUID[] lExistingUUIDs = pExistingEntry.getUUIDs();
        for( int i=0; i<lExistingUUIDs.length; ++i )
        {
           // If the existing entry has two UUIDs in one ID space, the later one wins.
           lNamespaceUUIDMap.put( lExistingUUIDs[i].getIdSpace(), lExistingUUIDs[i] );
        }

        // iterate through the list of uuids of the new imported data
        EntityUUID[] lImportedUUIDs = pImportedEntry.getUUIDs();
        sLog.debug( "lImportedUUIDs: " + ((lImportedUUIDs!=null) ? ""+lImportedUUIDs.length : "null"));

        if( lImportedUUIDs != null )
        {
            for( int i=0; i<lImportedUUIDs.length; ++i )
            {
                // if there is no uuid for this namespace, then add the one from
                // the imported data
                // If there is a UUID for this namespace, it must match the
                // imported one, otherwise an exception is thrown

                if( lNamespaceUUIDMap.containsKey( lImportedUUIDs[i].getIdSpace() ))
                {
                    EntityUUID lExistingUUID = (EntityUUID) lNamespaceUUIDMap.get( lImportedUUIDs[i].getIdSpace() );
                    if( !lExistingUUID.getUUID().equals( lImportedUUIDs[i].getUUID() ))
                    {
                        throw new Exception( "Attempting to insert a different UUID for a namespace where one is already declared." );
                    }
                }
                else
                {
                   // A UUID that exists only in the import is moved onto the existing entry's ID.
                   lImportedUUIDs[i].setEntityID( pExistingEntry.getID() );
                   lNamespaceUUIDMap.put( lImportedUUIDs[i].getIdSpace(), lImportedUUIDs[i] );
                }
            }
        }


        // Take UUIDs from map and place them on data for save
        EntityUUID[] lUUIDs = new EntityUUID[lNamespaceUUIDMap.size()];
        // TreeMap values come out sorted by ID space, so the merged array is in that order.
        int i = 0;
        Iterator lUUIDIter = lNamespaceUUIDMap.values().iterator();
        while( lUUIDIter.hasNext())
        {
            EntityUUID lEntityUUID = (EntityUUID) lUUIDIter.next();
            lUUIDs[i] = lEntityUUID;
            i++;
        }

        // add list of all uuids to new entry
        pImportedEntry.setUUIDs( lUUIDs );

        }
        catch (Exception e)
        {
           throw new  ImportExportException( e  );
        }
    }

    /**
     * static class to help map metadata to a set of metadata parent (entity type and id)
     *
     */
    public static class EntityHashEntry {
        public String mEntityType;
        public long   mEntityId;

        public EntityHashEntry( String pEntityType, long pEntityId ) {
            mEntityType = pEntityType;
            mEntityId   = pEntityId;
        }

        @Override
        public boolean equals( Object pObj ) {
            return pObj.equals( toString() );
        }

        @Override
        public int hashCode() {
            return toString().hashCode();
        }

        @Override
        public String toString() {
            // The key text joins the type and ID with "_". For example, ("T", 42) gives "T_42".
            // hashCode is derived from this text.
            return mEntityType+"_"+mEntityId;
        }
    }
}
