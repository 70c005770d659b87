/*
 * Imports a bundle of assets into the repository. save reads the additions, updates and orphans ID
 * lists and the cmf.* metadata parameters, then either walks the graph below a rootID or saves the
 * listed assets one by one. In graph mode saveGraph visits nodes depth-first, so each asset is
 * stored after the assets its immutable relationships point to; it saves assets without
 * relationships first and writes all relationships in a second pass. IDTranslation carries the
 * submitted-to-stored ID mapping between these steps, and MapOfEntities holds the submitted
 * assets. Instance fields collect state across the run, such as metadata-entry files, SFID matches
 * and new artifact assets, and save ends by storing an XML ID map as the job's result status.
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.FileInfo;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.entity.sfid.SFIDInfo;
import com.renrevik.cmee.factory.AssetEvaluate;
import com.renrevik.cmee.factory.LightweightAssetFactory;
import com.renrevik.cmee.factory.RelationshipFactory;
import com.renrevik.cmee.rbac.AssetChecker;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.metadata.MetadataEntryImpl;
import com.renrevik.enterprise.metadata.MetadataFactory;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.framework.exception.OpenAPIException;
import com.renrevik.geneva.entity.EntityTypeDefFactory;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.errors.FactoryValidationException;
import com.renrevik.geneva.metadata.IMetadataEntry;
import com.renrevik.geneva.relationships.EntityLinksLinkBroker;
import com.renrevik.geneva.util.interfaces.IParameterProvider;
import com.renrevik.log4j.Category;
import com.renrevik.util.Results;
import com.renrevik.util.formatter.Formatter;

import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.naming.SizeLimitExceededException;

/**
 * Fields are filled during save and its helpers and are never cleared, so the getters report what
 * that call collected.
 */
public class LightweightAssetSaver extends AbstractAssetSaver
    implements IDuplicateHandler
{
    /**
     * Relationship type ID that handleGraphLinks uses both to add links from the root to added
     * assets and to remove links to orphans.
     */
    public static final long RELATIONSHIPTYPE_SYNCMODEL = 119;

    @Override
    public void save(DBconnection pConn, JobBean pJob, MapOfEntities pMOE,
        IDTranslation pMoid)
        throws ImportExportCanceledException, Exception
    {
        // parse parameter keys into sets
        try {
            // getSet throws when the parameter is absent, because the tokenizer is given null, so
            // a missing list becomes an empty set here; the same holds for orphans and updates
            // below.
            mAdditionSet = getSet( "additions", mParameters);
        }
        catch (Exception ex) {
            sLog.debug(ex);
            mAdditionSet = new HashSet();
        }
        try {
            mOrphanSet = getSet( "orphans", mParameters);
        }
        catch (Exception ex) {
            sLog.debug(ex);
            mOrphanSet = new HashSet();
        }
        try {
            mUpdateSet = getSet( "updates", mParameters);
        }
        catch (Exception ex) {
            sLog.debug(ex);
            mUpdateSet = new HashSet();
        }

        try {
          mSubmissionComment = this.getParameters().getParameter("submission-comment");
          // A missing submission-comment makes decode throw on null, which lands in the catch and
          // leaves the comment null, so no audit entry is written later. Decoding turns '+' into a
          // space and %XX escapes into UTF-8 characters.
          mSubmissionComment = URLDecoder.decode(mSubmissionComment, "UTF-8");
        }
        catch (Exception e){
          sLog.debug(e);
          mSubmissionComment = null;
        }

        /////////////////////////////////////////////////////////////////////////
        //setup metadata entry from cmf.* name value pairs
        ////////////////////////////////////////////////////////////////////////

        String LINE_SEPARATOR = System.getProperty("line.separator");
        //////////////
        //documents the format of incoming name value pairs that will be used
        //to define metadata entries.
        //////////////
        String CMF_PREFIX = "cmf.";

        // TreeMap keeps the metadata entry names sorted, so entries are built and emitted in name
        // order rather than in parameter order.
        Map lCMFNameValuePairEntries = new TreeMap();

        IParameterProvider lParamProvider = getParameters();
        Iterator lParamNames = lParamProvider.getParameterNames();
        List lSyncDateFields = new ArrayList();
        // import.information is seeded with a sync-date field set to the current time, so this
        // entry always exists and any cmf.import.information.* parameters are appended to the same
        // list.
        lSyncDateFields.add("sync-date="+Formatter.formatXMLSchemaDate(null, (new Date())));
        lCMFNameValuePairEntries.put("import.information", lSyncDateFields);

        while(lParamNames.hasNext()){
            String lParamName = (String)lParamNames.next();
            // Only names with at least one dot after the prefix qualify: cmf.a.b is used, cmf.a is
            // ignored.
            if(lParamName.startsWith(CMF_PREFIX) &&
               lParamName.indexOf('.', CMF_PREFIX.length()) > -1 ){
                //need to isolate entry type from entry field
                String lFieldDesc = lParamName.substring(CMF_PREFIX.length());
                // The last dot separates entry from field: cmf.import.information.source gives
                // entry import.information and field source, so entry names may themselves contain
                // dots.
                String lEntryName = lFieldDesc.substring(0, lFieldDesc.lastIndexOf('.'));
                String lFieldName = lFieldDesc.substring(lFieldDesc.lastIndexOf('.')+1);
                String lFieldValue = lParamProvider.getParameter(lParamName);

                List lFields = null;
                if(lCMFNameValuePairEntries.containsKey(lEntryName)){
                    lFields = (List)lCMFNameValuePairEntries.get(lEntryName);
                }
                else{
                    lFields = new ArrayList();
                }
                //format as name value pair
                lFields.add(lFieldName+"="+lFieldValue);
                lCMFNameValuePairEntries.put(lEntryName, lFields);
            }
        }

        //validate the import bundle has all the required CMF fields.
        String IMPORT_INFO_CMF_ENTRY_NAME = "import.information";
        String[] IMPORT_INFO_REQUIRED_FIELDS = { "source", "tooling-name"};
        List lImportInfoFields = null;
        if (lCMFNameValuePairEntries.containsKey(IMPORT_INFO_CMF_ENTRY_NAME)) {
          lImportInfoFields = (List) lCMFNameValuePairEntries.
              get(IMPORT_INFO_CMF_ENTRY_NAME);
        }
        else {
          lImportInfoFields = new ArrayList();
        }

        //any that aren't found should be added to an error string
        int[] lFoundFields = new int[IMPORT_INFO_REQUIRED_FIELDS.length];
        // Each required name matches case-insensitively as the prefix of a name=value string, so
        // SOURCE=x satisfies source; a found name sets its slot in lFoundFields to 1.
        for (int lFieldIndex = 0; lFieldIndex < IMPORT_INFO_REQUIRED_FIELDS.length; lFieldIndex++) {
          for (int ndx = 0; ndx < lImportInfoFields.size(); ndx++) {
            if ( ( (String) lImportInfoFields.get(ndx)).toLowerCase().
                startsWith(IMPORT_INFO_REQUIRED_FIELDS[lFieldIndex].
                           toLowerCase() + "=")) {
              lFoundFields[lFieldIndex] = 1;
              break;
            }
          }
        }
        String lMissingFields = "";
        // Builds a comma-separated list of missing names; with neither present the message ends in
        // "source, tooling-name". This check runs before the try below, so its plain Exception is
        // not wrapped into ImportExportException.
        for (int lFieldIndex = 0; lFieldIndex < IMPORT_INFO_REQUIRED_FIELDS.length; lFieldIndex++) {
          if (lFoundFields[lFieldIndex] == 0) {
            if (!lMissingFields.equals("")) {
              lMissingFields = lMissingFields + ", ";
            }
            lMissingFields = lMissingFields +
              IMPORT_INFO_REQUIRED_FIELDS[lFieldIndex];
          }
        }
        if (lMissingFields != null && !lMissingFields.equals("")) {
          throw new Exception("Import bundle is missing required fields: " +
                              lMissingFields);
        }

        // create metadata entry name-value pairs wrapper
        if(lCMFNameValuePairEntries.size() > 0){
            Set lKeys = lCMFNameValuePairEntries.keySet();
            Iterator lKeysIter = lKeys.iterator();
            while(lKeysIter.hasNext()){
                String lCMFEntry = (String)lKeysIter.next();
                String lCMFEntryString = null;
                List lFields = (List)lCMFNameValuePairEntries.get(lCMFEntry);

                //now transform lFields into String with correct line breaks.
                if(!lFields.isEmpty()){
                    // Each entry becomes one string of name=value lines, each followed by the
                    // platform line separator, e.g. "sync-date=...", "source=x" on two lines;
                    // handleSourceCMFEntry later stores it as the metadata blob.
                    lCMFEntryString = "";
                    for(int ndx = 0; ndx < lFields.size(); ndx++){
                        String lValue = ((String)lFields.get(ndx));
                        lCMFEntryString += lValue + LINE_SEPARATOR;
                    }
                }
                mNameValueMetadataEntries.put(lCMFEntry, lCMFEntryString);
            }
        }

        /////////////////////////////////////////////////////////////////////////
        // save the assets themselves
        List<Long> lExistingRelationshipTypeIds = RelationshipFactory.getInstance().getAllIDs(pConn);

        // -1 means no root. The relationship type IDs fetched above are passed down to every asset
        // and relationship save. A rootID that is not a number throws NumberFormatException, which
        // the catch below wraps into ImportExportException.
        long lRootNodeID = -1;
        try {
            String lRootNodeIDStr = getParameters().getParameter("rootID");
            if (lRootNodeIDStr != null && lRootNodeIDStr.length() > 0) {
                lRootNodeID = Long.parseLong(lRootNodeIDStr);
                Asset lRoot = null;
                //////////
                //pre-check whether any of the assets below the root asset are frozen
                //////////
                if (!mAdditionSet.contains(new Long(lRootNodeID))) {
                    // The frozen-asset check runs only when the root is not a new addition; any
                    // asset below it that sync may not overwrite aborts the import with the
                    // message built from those IDs.
                    Long[] frozenAssets = AssetEvaluate.getAssetsSyncCannotOverwrite(pConn,pJob.getUserID(),
                        AssetEvaluate.buildAssetCriteriaByID(lRootNodeID));
                    if (frozenAssets != null && frozenAssets.length > 0) {
                        String errMsg = AssetEvaluate.interpretAssetsForSyncUpdate(pConn,pJob.getUserID(),frozenAssets);
                        throw new Exception(errMsg);
                    }
                }

                // A root that is neither added nor updated is already stored: its ID maps to
                // itself and it is loaded from the database. Otherwise the submitted copy from
                // pMOE is used.
                if (!mAdditionSet.contains(new Long(lRootNodeID)) &&
                    !mUpdateSet.contains(new Long(lRootNodeID))) {
                    pMoid.mapNewID("asset", lRootNodeID, lRootNodeID);
                    lRoot = LightweightAssetFactory.getInstance().get(
                        pConn, lRootNodeID);
                }
                else {
                    lRoot = (Asset) pMOE.getEntity("asset", lRootNodeID);
                }

                // save the graph node by node
                saveGraph(pConn, lRoot, pJob.getUserID(), pMOE, pMoid, pJob, lExistingRelationshipTypeIds);

                // handle links
                handleGraphLinks(pConn, lRootNodeID, pJob.getUserID(), pMoid,
                                 pJob);
            }
            else {
                // Without a root there is no graph walk: additions and updates are saved one by
                // one together with their relationships, and no SYNCMODEL links are written.
                saveAssets(pConn, pJob.getUserID(), pMOE, pMoid, lExistingRelationshipTypeIds);
            }
        }
        catch (OpenAPIException ex) {
            // OpenAPIException passes through unchanged; any other failure is wrapped into
            // ImportExportException.
            throw ex;
        }
        catch (Exception ex) {
            throw new ImportExportException(ex);
        }

        // Orphans are handled after all saves; each ID is loaded from the database before
        // handleOrphan is called, and these calls sit outside the wrapping try above.
        Iterator it = mOrphanSet.iterator();
        while (it.hasNext())
        {
            Long lAssetID = (Long) it.next();
            Asset lAsset =
                LightweightAssetFactory.getInstance().get(pConn, lAssetID.longValue());
            handleOrphan(pConn, lAsset, pJob.getUserID(), pMoid);
        }

        // The asset entity map of pMoid pairs submitted IDs with stored IDs; the summary built
        // from it becomes the job's result status and the job is saved.
        String changeSummary = getChangeSummary(pMoid.getEntityMap("asset"), pMOE);

        pJob.setResultStatus(changeSummary);
        pJob.save(true);
    }

    /**
     * Builds an IDMap XML string with one element for each added or updated asset that is present
     * in pMOE and has a mapped ID. For example, submitted 5 stored as 1042 yields <entity
     * type="asset" submittedID="5" ALERID="1042" UUID="..."/>. Values are appended as they are,
     * without escaping.
     */
    protected String getChangeSummary(Map pEntityIDMap, MapOfEntities pMOE)
    {
        StringBuffer str = new StringBuffer();
        str.append("<IDMap>");

        Iterator it = mAdditionSet.iterator();
        while (it.hasNext())
        {
            Long lAddedID = (Long) it.next();
            Asset lAsset = (Asset)pMOE.getEntity("asset", lAddedID.longValue());

            if (lAsset != null) {
                // If the submitted copy has no UUID, the entity held under the mapped ID is used
                // instead, so the reported UUID comes from that entity.
                if (lAsset.getUUID() == null && pEntityIDMap.containsKey(lAddedID))
                    lAsset = (Asset)pMOE.getEntity("asset", ((Long)pEntityIDMap.get(lAddedID)).longValue());
            }
            // Additions without a mapped ID are left out of the summary.
            if ((lAsset != null) && (pEntityIDMap.get(lAddedID) != null))
            {
                str.append("<entity type=\"asset\" ");
                str.append("submittedID=\"" + lAddedID + "\" ");
                str.append("ALERID=\"" + pEntityIDMap.get(lAddedID) + "\" ");
                str.append("UUID=\"" + lAsset.getUUID() + "\" ");
                str.append("/>");
            }
        }

        // Updates are listed the same way but without the UUID fallback. handleUpdate maps the
        // asset's ID to itself, so submittedID and ALERID normally match here.
        it = mUpdateSet.iterator();
        while (it.hasNext())
        {
            Long lAddedID = (Long) it.next();
          Asset lAsset = (Asset)pMOE.getEntity("asset", lAddedID.longValue());
          if ((lAsset != null) && (pEntityIDMap.get(lAddedID) != null))
          {
              str.append("<entity type=\"asset\" ");
              str.append("submittedID=\"" + lAddedID + "\" ");
              str.append("ALERID=\"" + pEntityIDMap.get(lAddedID) + "\" ");
              str.append("UUID=\"" + lAsset.getUUID() + "\" ");
              str.append("/>");
            }
        }

        str.append("</IDMap>");
        return str.toString();
    }

    // impl for IDuplicateHandler interface
    public boolean isDuplicate(DBconnection pConn, JobBean pJobBean,
        MapOfEntities pMapOfEntities, IEntity pEntity, IDTranslation pMoid)
        throws ImportExportException
    {
        // Every entity is reported as not a duplicate.
        return false;
    }

    // impl for IDuplicateHandler interface
    public void handleDuplicate(DBconnection pConn, JobBean pJobBean,
        MapOfEntities pMapOfEntities, IEntity pEntity, IDTranslation pMoid)
        throws ImportExportException
    {
    }

    /*
    *    Support Methods    ============================================================
    */
    public static Set getSet(String lKeyName, IParameterProvider pParameter) throws Exception
    {
        // Splits a comma-separated ID list into a set of Longs, trimming spaces and silently
        // dropping tokens that are not numbers: "12, x,7" gives {12, 7}, and repeated IDs collapse
        // into one. A missing parameter makes the StringTokenizer constructor throw
        // NullPointerException, which save catches.
        Set lRetSet = new HashSet();
        String lIds = pParameter.getParameter(lKeyName);

        StringTokenizer lTok = new StringTokenizer(lIds, ",");
        while (lTok.hasMoreElements())
        {
            String lToken = lTok.nextToken();
            try
            {
                lRetSet.add(new Long(lToken.trim()));
            }
            catch (NumberFormatException nfe)
            {
                // do nothing, just dont add the id.
            }
        }
        return lRetSet;
    }

    /**
     * Adds the producing project, then saves the asset as an addition if its ID is in
     * mAdditionSet, or as an update if it is in mUpdateSet. Addition wins when an ID is in both
     * sets, and an asset in neither is only counted. Only the root gets pFireEvents true.
     */
    protected void handleAsset(DBconnection pConn, Asset pAsset, long pUserID,
        MapOfEntities pMoe, IDTranslation pMoid, JobBean pJob, long pRootID, boolean pSaveRelationships, List<Long> pExistingRelationshipTypeIds)
        throws ImportExportCanceledException, Exception
    {
        Long lAssetId = null;

        if (pAsset != null)
        {
          lAssetId = new Long(pAsset.getID());

          // Relationship IDs are rewritten to stored IDs first; saveGraph passes false and leaves
          // remapping to handleAssetRelationships, after every node is saved.
          if (pSaveRelationships) {
              remapRelationships(pAsset, pMoid);
          }

          // Add the producing projectID from the parameter into the asset instance
          addProducingProjects(pAsset);

          if (mAdditionSet.contains(lAssetId))
          {
              handleAddition(pConn, pAsset, pUserID, pMoe, pMoid,
                             (lAssetId.longValue() == pRootID), pSaveRelationships, pExistingRelationshipTypeIds);
            // Job message 1105 carries the entity type and long name of the saved asset.
            pJob.log(1105, new String[]{pAsset.getEntityType(), pAsset.getLongName()},
                     "" , pJob.getUserID());
          }
          else if (mUpdateSet.contains(lAssetId))
          {
            handleUpdate(pConn, pAsset, pUserID, pMoe, pMoid,
                         (lAssetId.longValue() == pRootID), pSaveRelationships, pExistingRelationshipTypeIds);
            pJob.log(1105, new String[]{pAsset.getEntityType(), pAsset.getLongName()},
                     "" , pJob.getUserID());
          }
          // Each asset advances the completed count by one and saves the job.
          if (pJob != null)
          {
              pJob.addNumComplete(1);
              pJob.save();
            }
        }
        else
        {
            throw new Exception("Unexpected Serverside Error: Null Asset");
        }
    }

    protected void handleAsset(DBconnection pConn, Asset pAsset, long pUserID,
        MapOfEntities pMoe, IDTranslation pMoid, JobBean pJob, long pRootID, List<Long> pExistingRelationshipTypeIds)
        throws ImportExportCanceledException, Exception
    {
        // Shorthand that saves relationships together with the asset.
        handleAsset(pConn, pAsset, pUserID, pMoe, pMoid, pJob, pRootID, true, pExistingRelationshipTypeIds);
    }

    protected boolean isMetadataEntryFile(FileInfo pFile)
    {
      boolean found = false;
      // Metadata-entry files are recognized by a URI that starts with the file protocol followed
      // by METADATAENTRY; a null file or null URI never matches.
      if(pFile != null  && pFile.getURI() != null &&
         (pFile.getURI().startsWith(FileInfo.PROTOCOL+"METADATAENTRY"))){
        found = true;
      }
      return found;
    }

    protected void processFileInfosForMetadataEntries(Asset pAsset)
    {
        // Matches are appended to the shared mMetadataEntryFileInfos list, so it grows with every
        // asset that handleAddition or handleUpdate saves in this run.
        FileInfo[] files = pAsset.getFiles();
        for (int i = 0; i < files.length; i++)
        {
            if (isMetadataEntryFile(files[i]) )
            {
                mMetadataEntryFileInfos.add(files[i]);
            }
        }
    }

    // return the metadata entry fileinfos collected from all saved assets
    public List getFileInfosForMetadatEntries()
    {
        // Returns the field itself, so the caller sees later additions to it.
        return mMetadataEntryFileInfos;
    }

    // this set of IDs contain the assets already in the system (e.g. the ones with SFIDs)
    public Set getAssetsToIgnore()
    {
        // Filled by saveGraph with the stored IDs of SFID-matched assets.
        return mAssetsToIgnore;
    }

    public HashMap getNewArifactAssetsMap()
    {
        // Keys are the stored IDs of newly added assets whose ArtifactSFID is set; values are the
        // saved Asset objects.
        return mNewArtifactAssets;
    }

    /**
     * Saves only the relationships of an asset that handleAddition or handleUpdate has already
     * stored, using the database copy as the baseline. A new asset (ID 0), or one that cannot be
     * loaded, gets an empty Asset as baseline instead.
     */
    protected void handleAssetRelationships(DBconnection pConn, Asset pAsset, long pUserID, IDTranslation pMoid,
        boolean pFireEvents, List<Long> pExistingRelationshipTypeIds)
    throws ImportExportCanceledException, Exception
    {
        Asset oldAsset = null;

        try {
            if (pAsset.getID() == 0) {
                oldAsset = new Asset();
            } else {
                try {
                    oldAsset = LightweightAssetFactory.getInstance().get(pConn, pAsset.getID());
                } catch (Exception notFound) {
                    oldAsset = new Asset();
                }
            }
            // Remapping happens here, after the whole graph is saved, so IDs of assets added later
            // in the walk are also translated to their stored IDs.
            remapRelationships(pAsset, pMoid);
            LightweightAssetFactory.getInstance().saveOrUpdate_Relationships(pConn, pAsset, oldAsset, pUserID, pExistingRelationshipTypeIds);
        }
        catch (FactoryValidationException fve) {
            throw fve;
        }
    }

    protected void handleUpdate(DBconnection pConn, Asset pAsset,
                                long pUserID, MapOfEntities pMoe,
                                IDTranslation pMoid,
                                boolean pFireEvents, List<Long> pExistingRelationshipTypeIds) throws
        ImportExportCanceledException, Exception
    {
        handleUpdate(pConn, pAsset, pUserID, pMoe, pMoid, pFireEvents, true, pExistingRelationshipTypeIds);
    }

    protected void handleUpdate(DBconnection pConn, Asset pAsset,
                                long pUserID, MapOfEntities pMoe,
                                IDTranslation pMoid,
                                boolean pFireEvents,
                                boolean pSaveRelationships,
                                List<Long> pExistingRelationshipTypeIds) throws
        ImportExportCanceledException, Exception
    {
        // Holds the relationship types so they can be put back if they were cleared for the save.
        Map lSavedTypes = null;
        try
        {
          // Error 7022 ends the update when the user may not edit the asset.
          if (!AssetChecker.getInstance().canEdit(pConn, pUserID, pAsset))
              throw new ImportExportException(7022);

          //process asset/file CA attributes
          ImpExpUtil.processAssetAndFileCas(getParameters(), pAsset);

          // When relationships are not saved now, the types are blanked for saveAsset and restored
          // right after, so handleAssetRelationships still finds them in the second pass.
          lSavedTypes = pAsset._getRelationshipTypes(pConn);
          if(!pSaveRelationships){
              pAsset.setRelationshipTypes(new RelationshipType[]{});
          }
          LightweightAssetFactory.getInstance().saveAsset(pConn,pAsset, pUserID, false, pFireEvents);
          if(!pSaveRelationships){
              pAsset._setRelationshipTypes(lSavedTypes);
          }
        }
        catch(FactoryValidationException fve){
            // Restore the types first, so that neither the retry nor the rethrow sees blanked
            // relationship types.
            if(!pSaveRelationships && lSavedTypes != null){
                pAsset._setRelationshipTypes(lSavedTypes);
            }
            Results lResults = fve.getResults();
            Map lErrors = lResults.getErrorsAsMap();
            // Only a lone Name (Version) error is recovered: the asset is renamed to a unique name
            // and the update is retried. Any other error, or that error together with others, is
            // rethrown.
            if(lErrors.size() == 1 &&
               lErrors.containsKey("Name (Version)")){
                handleNameVersionConflict(pConn,pAsset,lErrors);
                handleUpdate(pConn,pAsset, pUserID, pMoe, pMoid, pFireEvents, pSaveRelationships, pExistingRelationshipTypeIds);
                return;
            }
            throw fve;
        }

        // add a entry(ies) into the audit log of this submitted asset
        if(mSubmissionComment != null &&
           mSubmissionComment.length() > 0)
        {
            // A non-empty submission comment is written to the asset's Audit Log after a
            // successful save.
            pAsset._getAudit(pConn, "Audit Log").log(pConn, 1, 0, 1800, null, mSubmissionComment, pUserID);
        }

        processFileInfosForMetadataEntries(pAsset);
        // An update keeps its ID, so it maps to itself under the Asset entity hash, which
        // remapRelationships reads.
        pMoid.mapNewID(MapOfEntities.calculateEntityHash(Asset.class), pAsset.getID(), pAsset.getID());
    }

    protected void handleAddition(DBconnection pConn, Asset pAsset,
                                  long pUserID, MapOfEntities pMoe,
                                  IDTranslation pMoid,
                                  boolean pFireEvents,
                                  boolean pSaveRelationships,
                                  List<Long> pExistingRelationshipTypeIds) throws
        ImportExportCanceledException, Exception
    {
        // Keeps the submitted ID so it can be mapped to the stored ID at the end and restored for
        // a retry.
        long lOldID = pAsset.getID();
        Map lSavedTypes = pAsset._getRelationshipTypes(pConn);

        String lUUID = pAsset.getUUID();
        // ID 0 marks the asset as new, as handleAssetRelationships also treats it. The UUID is
        // read before the reset and set again after it.
        pAsset.setID(0);
        pAsset.setUUID(lUUID);
        // The importing user becomes submitter, registrant and acceptor.
        pAsset.setSubmittedByID(pUserID);
        pAsset.setRegisteredByID(pUserID);
        pAsset.setAcceptedByID(pUserID);

        // Error 7027 ends the addition when the user may not submit the asset.
        if (!AssetChecker.getInstance().canSubmit(pConn, pUserID, pAsset))
            throw new ImportExportException(7027);

        try
        {
          // truncate names longer than 128 characters
          if(pAsset.getName().length() > 128){
              // A 140-character name keeps its first 128 characters, the same limit that is passed
              // to calcUniqueAssetName.
              pAsset.setName(pAsset.getName().substring(0,128));
          }

          //process asset/file CA attributes
          ImpExpUtil.processAssetAndFileCas(getParameters(), pAsset);

          if(!pSaveRelationships){
              pAsset.setRelationshipTypes(new RelationshipType[]{});
          }
          LightweightAssetFactory.getInstance().saveAsset(pConn, pAsset, pUserID, false, pFireEvents);
          if(!pSaveRelationships){
              pAsset._setRelationshipTypes(lSavedTypes);
          }

          // remember newly created assets that have an ArtifactSFID set
          if(pAsset.getArtifactSFID() != null)
              mNewArtifactAssets.put(new Long(pAsset.getID()), pAsset);
        }
        catch(FactoryValidationException fve){
            if(!pSaveRelationships){
                pAsset._setRelationshipTypes(lSavedTypes);
            }
            Results lResults = fve.getResults();
            Map lErrors = lResults.getErrorsAsMap();
            if(lErrors.size() == 1 &&
               lErrors.containsKey("Name (Version)")){
                handleNameVersionConflict(pConn,pAsset,lErrors);
                // The old ID must be restored before the retry, because the recursive call reads
                // it again as lOldID; otherwise the final mapping would pair 0 with the stored ID
                // instead of the submitted ID.
                pAsset.setID(lOldID);
                handleAddition(pConn, pAsset, pUserID, pMoe, pMoid, pFireEvents, pSaveRelationships, pExistingRelationshipTypeIds);
                return;
            }
            throw fve;
        }

        // add a entry(ies) into the audit log of this submitted asset
        if(mSubmissionComment != null &&
           mSubmissionComment.length() > 0)
        {
            pAsset._getAudit(pConn, "Audit Log").log(pConn, 1, 0, 1800, null, mSubmissionComment, pUserID);
        }

        processFileInfosForMetadataEntries(pAsset);
        // Maps the submitted ID to the newly stored one, e.g. 5 to 1042, so later remapping of
        // relationships and links can translate references to it.
        pMoid.mapNewID(MapOfEntities.calculateEntityHash(Asset.class), lOldID, pAsset.getID());
    }

    protected void handleAddition(DBconnection pConn, Asset pAsset,
                                  long pUserID, MapOfEntities pMoe,
                                  IDTranslation pMoid,
                                  boolean pFireEvents,
                                  List<Long> pExistingRelationshipTypeIds) throws
        ImportExportCanceledException, Exception
    {
        // Shorthand that saves relationships together with the asset.
        handleAddition(pConn, pAsset, pUserID, pMoe, pMoid, pFireEvents, true, pExistingRelationshipTypeIds);
    }

    /**
     * Renames the asset to a name unique for its version within 128 characters; the other numeric
     * arguments are passed as they stand. Each failure is logged and rethrown, so the caller's
     * retry does not run.
     */
    protected void handleNameVersionConflict(DBconnection pConn,Asset pAsset,Map pErrors)
        throws Exception
    {
        String lNewAssetName = null;
        try {
            lNewAssetName = calcUniqueAssetName(pConn,pAsset.getName(),pAsset.getVersion(),128,7,4);
            pAsset.setName(lNewAssetName);
        }
        catch (SizeLimitExceededException sle) {
            sLog.error("Could not calculate a unique asset name.", sle);
            throw sle;
        }
        catch (EmptyValueException eve) {
            sLog.error("Asset name empty.", eve);
            throw eve;
        }
        catch (SQLException se) {
            sLog.error("SQL error in determining unique asset name.", se);
            throw se;
        }
    }

    protected void handleOrphan(DBconnection pConn, Asset pOrphan, long pUserID, IDTranslation pMoid)
        throws ImportExportCanceledException, Exception
    {
    }

    /**
     * Creates one metadata entry for each collected cmf entry name, attaches it to the given asset
     * and adds it to pMoe. saveGraph calls this for each node it processes, so every graph asset
     * gets its own set of entries.
     */
    protected void handleSourceCMFEntry(DBconnection pConn, long pAssetID, MapOfEntities pMoe)
    {
        Set lKeys = mNameValueMetadataEntries.keySet();
        Iterator lKeysIter = lKeys.iterator();

        while(lKeysIter.hasNext()){
            //make a MetadataEntry
            String lCMFEntryType = (String)lKeysIter.next();
            String lCMFEntryString = (String)mNameValueMetadataEntries.get(lCMFEntryType);
            IMetadataEntry lCMFEntry = new MetadataEntryImpl();
            long tempid = 0;
            // The temporary ID is the current time in milliseconds, retried until pMoe has no
            // entity of this type with that ID; a second entry within the same millisecond loops
            // until the clock moves on.
            while (tempid == 0) {
                long lnewid = System.currentTimeMillis();
                if (!pMoe.hasEntity(lCMFEntry.getEntityType(), lnewid)) {
                    tempid = lnewid;
                }
            }
            lCMFEntry.setID(tempid);

            lCMFEntry.setName(lCMFEntryType);
            lCMFEntry.setEntityID(pAssetID);
            lCMFEntry._setEntityTypeDef(EntityTypeDefFactory.getInstance().getEntityTypeDef("asset"));
            // The entry type is looked up by the entry name, e.g. import.information.
            lCMFEntry._setEntryType(MetadataFactory.getInstance().getMetadataEntryType(pConn, lCMFEntryType));
            // The blob holds the name=value lines that save built.
            lCMFEntry.setBlob(lCMFEntryString);
            pMoe.addEntity(lCMFEntry);
        }
    }

    /**
     * Saves all additions before any update, each with its relationships and with pFireEvents
     * true; the order within each set follows HashSet iteration.
     */
    protected void saveAssets(DBconnection pConn, long pUserID, MapOfEntities pMOE, IDTranslation pMoid, List<Long> pExistingRelationshipTypeIds)
        throws
        com.renrevik.framework.exception.ImportExportCanceledException, Exception
    {
        Iterator it = null;

        if (mAdditionSet != null)
        {
            it = mAdditionSet.iterator();
            while (it.hasNext())
            {
                Long lAssetID = (Long) it.next();
                Asset lAsset = (Asset)pMOE.getEntity("asset", lAssetID.longValue());
                handleAddition(pConn, lAsset, pUserID, pMOE, pMoid, true, pExistingRelationshipTypeIds);
            }
        }

        if (mUpdateSet != null)
        {
            it = mUpdateSet.iterator();
            while (it.hasNext())
            {
                Long lAssetID = (Long) it.next();
                Asset lAsset = (Asset)pMOE.getEntity("asset", lAssetID.longValue());
                handleUpdate(pConn, lAsset, pUserID, pMOE, pMoid , true, pExistingRelationshipTypeIds);
            }
        }
    }

    protected List getSFIDMatchedArtifacts(DBconnection pConn, String pSFIDValue)
    {
        // Stored assets whose ArtifactSFID value matches; saveGraph uses only the first one.
        return LightweightAssetFactory.getInstance().getAssetsByArtifactSFID(pConn, pSFIDValue);
    }

    /**
     * Iterative depth-first walk that saves each asset only after all of its unfinished children,
     * then writes relationships for every saved asset in a second loop.
     */
    protected void saveGraph(DBconnection pConn, Asset pRootAsset, long pUserID, MapOfEntities pMoe, IDTranslation pMoid, JobBean pJob, List<Long> pExistingRelationshipTypeIds)
        throws com.renrevik.framework.exception.ImportExportCanceledException, Exception
    {
        // lProcessedSet holds finished IDs, lProcessedAssets is the stack of pending IDs,
        // lAssetMap resolves IDs to Asset objects, and lAssetList keeps saved assets in save
        // order.
        Set lProcessedSet = new HashSet ();
        Stack lProcessedAssets = new Stack ();
        Map lAssetMap = new HashMap ();
        List lAssetList = new ArrayList ();

        Long lRootAssetID = new Long (pRootAsset.getID ());

        lProcessedAssets.push (lRootAssetID);

        lAssetMap.put (new Long (pRootAsset.getID ()), pRootAsset);

        //-------------------------------------------------------------------
        // The following is a pseudo-code description of the depth-first search algorithm
        // to identify the nodes of the asset graph, so that the children of a node is saved before the node itself is.
        //
        // procedure depthFirstSearch{
        //   V = the vertices of G; <vertices> can be any data structure such as an array, linked list, queue, stack etc.
        //   Stack_A = {} an empty set;
        //   add starting vertex x from V to StackA
        //   while Stack_A is not empty {
        //      from Stack_A select a vertex y according to some rule //select a vertex that is not already visited
        //      mark y as visited;
        //      for each of y's neighbors (children) z
        //         if z is not yet visited and not in Stack_A
        //           add z to Stack_A
        //   }
        //}
        //-------------------------------------------------------------------

        int pendulum = 0;
        //process all the nodes of the given asset's subgraph one by one; a node is removed from lProcessedAssets after it is processed
        while(!lProcessedAssets.empty()) {
            ///////////////////////////////
            ////////touch the job every 100 iterations
            ///////////////////////////////
            pendulum = (pendulum+1)%100;
            // Every 100th iteration calls addNumComplete(0), which touches the job without
            // changing the count.
            if(pendulum == 0 && pJob != null){
                pJob.addNumComplete(0);
            }

            //Select a vertex that is not already marked
            Long lNodeID = (Long) lProcessedAssets.peek();
            // The node is only peeked, not popped, so it stays pending until its children are
            // done. For example, with root R and child C: R pushes C and waits, C is saved and
            // removed, then R is seen again with C finished and is saved, so C is stored before R.
            Asset lNode = (Asset) lAssetMap.get (lNodeID);

            List lChildren = null;
            boolean processNode = true;

            // check ArtifactSFID...for direct remapping (if necessary) of Node and then change Node id
            // changing the Node id before call to getChildren makes remapping Relationships
            // a necessity if Node was not already saved to database
            SFIDInfo sfid = lNode.getArtifactSFID();
            if (sfid != null)
            {
                List sfidMatchingAssets = getSFIDMatchedArtifacts(pConn, sfid.getSFIDValue() );
                if (sfidMatchingAssets != null && sfidMatchingAssets.size() > 0)
                {
                    Asset lMatchedAsset = (Asset)sfidMatchingAssets.get(0);

                    // A stored asset with the same ArtifactSFID but another ID replaces the
                    // submitted node: the node's ID is mapped to the match, the entity is swapped
                    // in pMoe, and the node is finished without being saved and without visiting
                    // its children. If the original ID recorded for the match is already finished,
                    // the match joins mAssetsToIgnore.
                    if (lNode.getID() != lMatchedAsset.getID())
                    {
                        lChildren = new ArrayList();

                        pMoid.mapNewID("asset",lNode.getID(),lMatchedAsset.getID());
                        pMoe.replaceEntity (new Long(lNode.getID ()), lMatchedAsset);
                        pMoe.addEntity(lMatchedAsset);

                        lNode = lMatchedAsset;
                        processNode = false;
                        lProcessedAssets.pop ();
                        lProcessedSet.add(lNodeID);

                        //check if we need to ignore this asset
                        if (lProcessedSet.contains(new Long(pMoid.getOriginalID("asset",lMatchedAsset.getID()))))
                            mAssetsToIgnore.add(new Long(lMatchedAsset.getID()));
                    }
                }
                else {
                    //map the new ArtifactSFID to its Asset for later checking at time of relationship processing
                    mCheckedSFIDs.put(sfid.getSFIDValue(), lNode);
                }
            }

            // lChildren is still null unless the SFID match set it, so only nodes that were not
            // replaced have their children read.
            if (lChildren == null) {
                lChildren = getChildren (pConn, lNode, pMoe);
            }

            Iterator lChildIterator = lChildren.iterator();
            while (lChildIterator.hasNext()) {
                Asset lChild = (Asset) lChildIterator.next ();
                Long lChildID = new Long (lChild.getID ());

                // Every child is registered, even finished ones, so a later peek can resolve its
                // ID.
                lAssetMap.put(new Long (lChild.getID ()), lChild);
                // Children that pMoid already reports as processed are skipped.
                if (!pMoid.isProcessed (lProcessedSet, "asset", lChild.getID ())) {
                    // if one of child's neighbors, lChild, is not visited
                    if (!lProcessedSet.contains(lChildID)) {
                        processNode = false;
                        if (!lProcessedAssets.contains (lChildID)) {
                            //push lChild into the stack
                            lProcessedAssets.push (lChildID);
                        }
                        else { // child is already on the stack: process it now
                            // A child already on the stack closes a cycle, so processNode and the
                            // current node switch to that child and it is saved now. A later
                            // unvisited child in the same loop sets processNode back to false.
                            processNode = true;
                            lNodeID = lChildID;
                            lNode = lChild;
                        }
                    }
                }
            }

            if (processNode) {
                //mark y as visited
                //now everything connected to lNode have been marked
                //finally, mark and process lNode
                handleSourceCMFEntry (pConn, lNode.getID(), pMoe);
                // Saved with relationships off; they are written in the final loop, once every ID
                // is mapped.
                handleAsset (pConn, lNode, pUserID, pMoe, pMoid, pJob, lRootAssetID.longValue(), false, pExistingRelationshipTypeIds);

                if (!lAssetList.contains(lNode)) {
                  lAssetList.add(lNode);
                }

                // Uses remove rather than pop, because after a cycle switch the saved node need
                // not be on top of the stack.
                lProcessedAssets.remove (lNodeID);
                lProcessedSet.add (lNodeID);
            }
        }

        // Second pass in save order writes each saved asset's relationships, with the flag true
        // only for the root.
        for(int i = 0; i < lAssetList.size(); i++) {
          Asset lAsset = (Asset)lAssetList.get(i);
          handleAssetRelationships(pConn, lAsset, pUserID, pMoid, (lRootAssetID.longValue() == lAsset.getID()), pExistingRelationshipTypeIds );
        }
    }

    /**
     * Links the root, by its stored ID, to the stored ID of every added asset with type
     * RELATIONSHIPTYPE_SYNCMODEL, then removes such links to the orphan IDs as submitted.
     * Additions without a mapping are skipped, and any other failure is printed and swallowed, so
     * link errors do not fail the save.
     */
    protected void handleGraphLinks (DBconnection pConn, long pRootAssetID, long pUserID, IDTranslation pMoid, JobBean pJob)
    {
        EntityLinksLinkBroker linkBroker = new EntityLinksLinkBroker ();

        try {
            long pNewRoot = pMoid.getMappedID("asset", pRootAssetID);

            Set remappedSet = new HashSet();
            Iterator it = null;

            remappedSet.clear ();
            it = mAdditionSet.iterator ();
            while (it.hasNext ()) {
                Long id = (Long) it.next ();
                try {
                    remappedSet.add (new Long (pMoid.getMappedID ("asset", id.longValue())));
                }
                catch (MappedIdNotFoundException minfe) {
                    // dont remap it - it might not exist anymore
                }
            }
            linkBroker.addLinks (pConn, "asset", pNewRoot, "asset", remappedSet, RELATIONSHIPTYPE_SYNCMODEL, pUserID);

            linkBroker.removeLinks (pConn,"asset", pNewRoot, "asset", mOrphanSet, RELATIONSHIPTYPE_SYNCMODEL);
        }
        catch (Exception e) {
            e.printStackTrace ();
        }
    }

    /**
     * Children are the assets reached through immutable relationship types only, by their
     * secondary IDs, and only if pMoe holds them, so stored assets outside the bundle are not
     * traversed. Duplicates are dropped within one type, but an asset reached through two types
     * appears once for each type.
     */
    protected List getChildren (DBconnection pConn, Asset pAsset, MapOfEntities pMoe)
        throws com.renrevik.framework.exception.ImportExportCanceledException, Exception
    {
        List lChildren = new ArrayList ();

        RelationshipType[] lRelTypes = pAsset.getRelationshipTypes ();

        for (int i = 0; i < lRelTypes.length; i++) {
            if (lRelTypes[i].isImmutable ()) {
                Long[] secondaryIDs = lRelTypes[i].getSecondaryIDs ();
                List lRelatedAssets = new ArrayList ();

                for (int j = 0; j < secondaryIDs.length; j++) {
                  Asset lRelatedAsset = (Asset)pMoe.getEntity("asset",secondaryIDs[j].longValue());


                    if (lRelatedAsset != null) {
                        if (!lRelatedAssets.contains(lRelatedAsset)) {
                            lRelatedAssets.add (lRelatedAsset);
                        }
                    }
                }
                if (lRelatedAssets != null) {
                    lChildren.addAll (lRelatedAssets);
                }
            }
        }
        return lChildren;
    }

    protected void remapRelationships(Asset pAsset, IDTranslation pMoid)
    {
        // Replaces each primary and secondary ID with its stored ID where IDTranslation has one,
        // then drops duplicates through a HashSet, which also discards order: primary IDs [5,
        // 1042] with 5 mapped to 1042 become [1042].
        RelationshipType[] reltype = pAsset.getRelationshipTypes();

        for(int i=0; i<reltype.length; i++) {
          // remap primary IDs
          try
          {
            Long [] primaryids = reltype[i].getPrimaryIDs();
            for (int j=0; j<primaryids.length; j++)
            {
                try {
                    primaryids[j] = new Long(pMoid.getMappedID(MapOfEntities.calculateEntityHash(Asset.class), primaryids[j].longValue()));
                } catch (MappedIdNotFoundException midnfe) {
                  // dont remap
                }
            }

            // remove duplicate IDs
            List lDups = Arrays.asList(primaryids);
            Set lSet = new HashSet(lDups);
            lDups = new ArrayList(lSet);
            reltype[i].setPrimaryIDs((Long[])lDups.toArray(new Long[lDups.size()]));


            // remap secondary IDs
            Long [] secondaryids = reltype[i].getSecondaryIDs();
            for (int j=0; j<secondaryids.length; j++)
            {
                try {
                    secondaryids[j] = new Long(pMoid.getMappedID(MapOfEntities.calculateEntityHash(Asset.class), secondaryids[j].longValue()));
                } catch (MappedIdNotFoundException midnfe) {
                    // dont remap
                }
            }

            // remove duplicate IDs
            List lDups1 = Arrays.asList(secondaryids);
            Set lSet1 = new HashSet(lDups1);
            lDups1 = new ArrayList(lSet1);
            reltype[i].setSecondaryIDs((Long[])lDups1.toArray(new Long[lDups1.size()]));
          }
          catch(Exception e){
              // leave this relationship type as it is
          }
        }
        // The rewritten types are set back on the asset.
        pAsset.setRelationshipTypes(reltype);
    }

    protected void addProducingProjects(final Asset pAsset)
        throws Exception
    {
        // A null provider, or a missing or empty producingProject, leaves the asset's producing
        // projects unchanged.
        IParameterProvider lParams = getParameters();
        String lIncomingProdProject =
                (lParams == null ? null: lParams.getParameter("producingProject"));
        long lIncomingProdProjID = 0;

        // A non-numeric value aborts with an exception that names the value.
        if (lIncomingProdProject != null &&
            lIncomingProdProject.length() > 0) {
            try {
                lIncomingProdProjID = Long.parseLong(lIncomingProdProject);
            } catch (NumberFormatException nfe) {
                throw new Exception (
                        "Error parsing the producing project ID. String Value=" +
                        lIncomingProdProject,
                        nfe);
            }
            // the incoming producing project becomes the asset's only producing project
            pAsset.setProducingProjectsIDs(new long[]{lIncomingProdProjID});
        }
    }

    /**
     * ID sets from the additions, orphans and updates parameters; save replaces them, and the
     * initializers keep them non-null before it runs.
     */
    Set mAdditionSet = new HashSet ();
    Set mOrphanSet = new HashSet ();
    Set mUpdateSet = new HashSet ();

    /**
     * Filled by saveGraph for SFIDs that have no stored match, keyed by SFID value.
     */
    Map mCheckedSFIDs = new HashMap (); // map of checked SFIDs to assets
    List mMetadataEntryFileInfos = new ArrayList (); // collects fileinfos for metadata entries from all imported assets
    Set mAssetsToIgnore = new HashSet (); // assets that are already in database

    private HashMap mNewArtifactAssets = new HashMap();    // map of new Assets with ArtifactSFID set

    /**
     * Keyed by cmf entry name; values are the name=value strings, one per line, that save builds.
     */
    Map mNameValueMetadataEntries = new TreeMap();

    /**
     * URL-decoded submission-comment; null when the parameter is missing or cannot be decoded.
     */
    String mSubmissionComment = null;


    /**
     * Debug level records the parameter parsing failures that save tolerates.
     */
    private static Category sLog = Category.getInstance(LightweightAssetSaver.class);

    /**
     * Hands the parameter provider to AbstractAssetSaver.
     */
    public LightweightAssetSaver(IParameterProvider pParams)
    {
        super(pParams);
    }
}
