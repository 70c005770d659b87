/*
 * Persists assets through a lighter save path than the base AssetFactory, and handles submitting
 * and unsubmitting assets. saveAssetDoWork runs the per-part save steps in a fixed order: base
 * record, then the related parts, then submission, then XML indexing. Relationship and
 * producing-project saves replace the inherited versions. Submission state lives in the
 * submittedbyid and submitteddate columns of the assets table. submit both changes those columns
 * and fires the related events, evicts the asset from the cache and writes the audit entry. All
 * steps share the caller's DBconnection, so they run within whatever transaction the caller holds.
 */
package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.project.Project;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.event.EventHandlerFactory;
import com.renrevik.cmee.event.EventThrowerID;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.asset.AssetNewVersionEvent;
import com.renrevik.cmee.event.asset.AssetSubmissionEvent;
import com.renrevik.cmee.event.asset.AssetSubmitEvent;
import com.renrevik.cmee.event.asset.AssetUnSubmissionEvent;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.audit.Audit;
import com.renrevik.enterprise.audit.messages.AuditMessages;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.rbac.base.CasHelper;
import com.renrevik.geneva.relationships.EntityLinksLinkBroker;
import com.renrevik.geneva.relationships.ILink;
import com.renrevik.geneva.relationships.ILinkedEntity;
import com.renrevik.geneva.relationships.LinkBroker;
import com.renrevik.geneva.relationships.RelatedEntity;
import com.renrevik.geneva.relationships.RelationshipTypeFactory;
import com.renrevik.log4j.Category;
import com.renrevik.util.PerformanceTimer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Singleton subclass of AssetFactory; the overridden save steps below are reached through the
 * inherited save logic that calls saveAssetDoWork.
 */
public class LightweightAssetFactory extends AssetFactory {

    /**
     * Set once by the static initializer and never reassigned in this class, so every getInstance
     * call returns the same object.
     */
    protected static LightweightAssetFactory lightweight_instance = null;

    private static final Category sLog = Category.getInstance(LightweightAssetFactory.class);

    static {
        lightweight_instance = new LightweightAssetFactory();
    }

    /**
     * Return type is AssetFactory, so callers see only the base type even though the lightweight
     * overrides run.
     */
    public static AssetFactory getInstance() {
        return lightweight_instance;
    }


    /**
     * Receives the connection from the inherited save logic; every step below shares it, and their
     * order matters. The base asset row is written first so later steps can refer to its ID.
     */
    @Override
    protected void saveAssetDoWork(DBconnection conn,
            long userid,
            boolean lIsNewAsset,
            Asset pAssetToSave,
            Asset oldAsset,
            boolean forceinsert,
            boolean pFireEvents,
            List lUpdateList,
            List<Long> pExistingRelationshipTypeIds) throws Exception {
        saveOrUpdate_BaseAsset(conn, pAssetToSave, oldAsset, forceinsert, userid, false, pFireEvents);
        saveOrUpdate_SubmissionFiles(conn, pAssetToSave, oldAsset);
        saveOrUpdate_SecuritySettings(conn, pAssetToSave, oldAsset, userid, lIsNewAsset);
        saveOrUpdate_Files(conn, pAssetToSave, oldAsset, userid);
        saveOrUpdate_SFIDInfos(conn, pAssetToSave, oldAsset);
        saveOrUpdate_Categorizations(conn, pAssetToSave, oldAsset);
        // Passing null as the known relationship types lets _getRelationshipTypes resolve them
        // itself. oldAsset must be non-null here, because saveOrUpdate_Relationships reads its
        // relationship types directly.
        saveOrUpdate_Relationships(conn, pAssetToSave, oldAsset, userid, null);
        saveOrUpdate_ProducingProjects(conn, pAssetToSave, oldAsset, userid);
        // The boolean result means the unique element changed; only then is the label added to
        // lUpdateList for the caller.
        if (saveOrUpdate_UniqueElement(conn, pAssetToSave, oldAsset))
            lUpdateList.add("Unique Element");

        // Custom data is saved only when it is non-null and non-empty. An asset whose custom data
        // was cleared to empty therefore skips this step entirely.
        if (pAssetToSave.getCustomData() != null &&
                pAssetToSave.getCustomData().length() > 0) {
            if (saveOrUpdate_CustomData(conn, pAssetToSave, oldAsset))
                lUpdateList.add("Custom Data");
        }


        // an asset already submitted by another user is not an error here
        try {
            // The saving user is both the submitter and the updater, so each save also tries to
            // submit the asset. On a new asset, pFireEvents and lIsNewAsset decide whether submit
            // fires events and which audit lookup it uses.
            this.submit(conn, pAssetToSave, pAssetToSave.getID(), userid, userid, pFireEvents, lIsNewAsset);
        } catch (Exception e) {
            // Matched by message suffix against the text submit throws when no row with an empty
            // submitter was updated. That also covers an asset already submitted by the same user,
            // since the update requires submittedbyid to be null or 0. Any other failure,
            // including a null message, is rethrown.
            if (e.getMessage() == null || !e.getMessage().endsWith("is already submitted by another user.")) {
                throw e;
            }
        }

        PerformanceTimer lTimer = new PerformanceTimer();
        lTimer.startTimer();
        // Indexing runs last, after all parts of the asset are saved and submission is attempted.
        AssetXmlIndexFactory.getInstance().saveAssetIndexes(conn, pAssetToSave, lIsNewAsset);
        lTimer.printTimeToLog(sLog, "-- LightweightAssetFactory.saveAssetDoWork {Indexing}");
    }

    /**
     * Marks the asset as submitted by the given user, or unsubmits it when userid is not positive.
     * Optionally fires the submit events, clears the asset from the cache and writes an audit entry.
     */
    public void submit(DBconnection conn, Asset pAsset, long assetid, long userid, long pUpdatedByID, boolean pFireEvents, boolean pIsNewAsset)
            throws Exception {
        // Stays 0 on the submit path; on the unsubmit path it holds the previous submitter for the
        // unsubmission event.
        long lSubmittedByID = 0l;
        DBcursorEx cursor = null;
        try
        {
            cursor = conn.getNewCursor("submit");
            String sql;
            // Any positive userid means submit; zero or negative means unsubmit.
            if (userid > 0) {
                // The where clause makes the update conditional, so it affects a row only if
                // nobody has submitted yet. The affected-row count then says whether this call
                // changed the state.
                sql = "update assets set submittedbyid=" + userid + ", submitteddate = {fn NOW()}" +
                        " where id=" + assetid + " and (submittedbyid is null or submittedbyid=0)";
            } else {
                // The submitter is read before the update clears it, for the unsubmission event.
                cursor.setSqlstmt("select submittedbyid from assets where id = ?");
                cursor.setLong(1, assetid);
                // If the asset row is missing, the submitter stays 0 and the following update
                // matches nothing, so the method throws the "not submitted" exception.
                if (cursor.doSelect() && cursor.fetch()) {
                    lSubmittedByID = cursor.getLong("submittedbyid");
                }
                // Matches only rows with a positive submitter. Unsubmitting an asset that is not
                // submitted updates 0 rows and ends in the exception below.
                sql = "update assets set submittedbyid = null, submitteddate = null" +
                        " where id = " + assetid + " and submittedbyid>0";
            }
            int lReturnCount = cursor.doSQL(sql);

            // Exactly one row changed means the state transition happened. A count of 0 falls
            // through to the exceptions chosen by direction.
            if (lReturnCount == 1) {
                if (pFireEvents) {
                    // The generic AssetSubmitEvent is fired for both submit and unsubmit, before
                    // the registrar-specific event.
                    IEvent event = new AssetSubmitEvent(new EventThrowerID(assetid, Asset.class.getName()));
                    event.fire(conn);
                    Asset asset = null;
                    if (pAsset != null) {
                        asset = pAsset;
                    } else {
                        // Loaded by ID only when the caller passed no Asset object; the same
                        // fallback is repeated below for the audit.
                        asset = get(conn, assetid);
                    }
                    // Perhaps this Asset is in a quick-submit Submission, in which case we don't want to inform the Registrars
                    // of the submission/unsubmission.
                    if (asset.isQuickSubmit()) {
                        //avoid firing non-editor submission event.
                    } else {
                        event = null;
                        // The registrar event type follows the same direction test as the SQL:
                        // submission for a positive userid, unsubmission otherwise.
                        if (userid > 0) {
                            event = new AssetSubmissionEvent(asset,
                                    new EventThrowerID(assetid, Asset.class.getName()),
                                    "notify_submission_registrar");
                        } else {
                            event = new AssetUnSubmissionEvent(asset,
                                    new EventThrowerID(assetid, Asset.class.getName()),
                                    pUpdatedByID, // user who did the work
                                    lSubmittedByID, // user who is being notified
                                    null);
                        }
                        event.fire(conn);
                    }
                }
                // Eviction runs whenever the state changed, even when pFireEvents is false, so a
                // later get reloads the new submitter columns.
                removeFromCache(conn, new Long(assetid));

                // The audit entry is written only when an updater ID is positive. Events and cache
                // eviction above do not depend on this ID.
                if (pUpdatedByID > 0) {

                    Asset asset = null;
                    if (pAsset != null) {
                        asset = pAsset;
                    } else {
                        asset = get(conn, assetid);
                    }


                    Audit lAudit = null;
                    // New assets use the three-argument _getAudit overload with false; existing
                    // assets use the two-argument form.
                    if (pIsNewAsset) {
                        lAudit = asset._getAudit(conn, "Audit Log", false);
                    } else {
                        lAudit = asset._getAudit(conn, "Audit Log");
                    }
                    int lLogSum = AuditMessages.ERR_NO_SUCH_ERROR;
                    // The audit message follows the same direction test as the SQL; the initial
                    // error code is always replaced before use.
                    if (userid > 0) {
                        lLogSum = AuditMessages.MSG_SUBMITTED;

                    } else {
                        lLogSum = AuditMessages.MSG_UNSUBMITTED;
                    }
                    lAudit.log(conn,
                            1,
                            0,
                            lLogSum,
                            null,
                            "",
                            pUpdatedByID);
                }

            } else if (userid > 0) {
                // saveAssetDoWork matches the ending of this exact message to ignore it, so
                // changing the wording changes how saves behave.
                throw new Exception("Asset " + assetid + " is already submitted by another user.");
            } else {
                throw new Exception("Asset " + assetid + " is not submitted and therefore cannot be unsubmitted.");
            }

        } finally {
            // Releases the cursor on success and on every exception path, including the two thrown
            // above.
            if (cursor != null) cursor.cleanup();
        }
    }

    /**
     * Writes access settings only for new assets; existing assets are left unchanged and the
     * method still returns true.
     */
    @Override
    protected boolean saveOrUpdate_SecuritySettings(DBconnection pCon, Asset pNewAsset, Asset pOldAsset, long userid, boolean pIsNewAsset) throws Exception {
        PerformanceTimer lTimer = new PerformanceTimer();
        lTimer.startTimer();

        if (pIsNewAsset) {
            /**
             * New assets get the 'cmee' role as the default role
             * in addition to their custom access settings.
             */
            try {
                List lCasIds = pNewAsset._getCustomAccessSettings();
                // The asset's own custom access settings are linked first, then the "cmee" role is
                // added through the same ASSET_CAS linker.
                CasHelper.getInstance().getCasLinker(Asset.class.getName(), "ASSET_CAS").addMultipleCas(pCon, pNewAsset.getID(), lCasIds);
                CasHelper.getInstance().getCasLinker(Asset.class.getName(), "ASSET_CAS").addCas(pCon, pNewAsset.getID(), "cmee");
            } catch (Exception e) {
                throw e;
            }
            // Timing is logged only on the new-asset branch.
            lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_SecuritySettings");
        }

        return true;
    }

    /**
     * Syncs the assetrelationships rows for this asset by comparing the relationship IDs of the
     * new and old asset for each type. pOldAsset is dereferenced directly, so it must not be null.
     */
    @Override
    public boolean saveOrUpdate_Relationships(DBconnection pCon,
            Asset pNewAsset,
            Asset pOldAsset,
            long userid,
            List<Long> pKnownRelationshipTypes) throws SQLException, Exception {

        PerformanceTimer lTimer = new PerformanceTimer();
        lTimer.startTimer();

        // keep track of assets affected so we can remove them from cache later
        Set modifiedAssets = new TreeSet();

        // These two cursors are only used to insert and delete.
        // They are closed in the finally clause so we don't leak resources.
        DBcursorEx deleteCursor = null;
        // Both cursors are prepared lazily, at most once each. They are reused across every
        // relationship type and both directions, and batched statements build up until after the
        // loop.
        DBcursorEx insertCursor = null;

        // These three lists are reused for each direction of each type; partition receives them
        // for every pass.
        List insert = new ArrayList(); // items in newData not in oldData
        List delete = new ArrayList(); // items in oldData not in newData
        List update = new ArrayList(); // items in both lists

        List oldData = null;
        List newData = null;

        // The same statements serve both directions; only the order of bound values changes. The
        // column order is primaryid, secondaryid, typeid.
        String deleteSQL = "delete from assetrelationships where primaryid=? and secondaryid=? and typeid=?";
        String insertSQL = "insert into assetrelationships (primaryid, secondaryid, typeid) values (?, ?, ?)";

        try {
            int size = 0;

            // Type IDs from the new and old asset are merged into one sorted set, so each type is
            // visited once even when both assets have it.
            TreeSet lRelTypes = new TreeSet();
            this.getUniqueIDs(lRelTypes, pNewAsset.getRelationshipTypes());
            this.getUniqueIDs(lRelTypes, pOldAsset.getRelationshipTypes());

            Iterator relationshipTypes = lRelTypes.iterator(); // ordered by type id

            // Resolved once before the loop so the per-type lookups below are map reads.
            Map lNewTypeRelationshipTypes = pNewAsset._getRelationshipTypes(pCon, pKnownRelationshipTypes);
            Map lOldTypeRelationshipTypes = pOldAsset._getRelationshipTypes(pCon, pKnownRelationshipTypes);
            while (relationshipTypes.hasNext()) {
                Long typeID = (Long) relationshipTypes.next();

                RelationshipType newType = (RelationshipType) lNewTypeRelationshipTypes.get(typeID);
                RelationshipType oldType = (RelationshipType) lOldTypeRelationshipTypes.get(typeID);
                // Only types present on the new asset and marked immutable are synced. Types
                // present only on the old asset, or mutable ones, get no deletes or inserts here.
                if ((newType != null && newType.isImmutable())) { // do not record orphan links

                    // primary

                    if (newType != null) {
                        // Primary direction: the related asset is primaryid and this asset is
                        // secondaryid.
                        newData = Arrays.asList(newType.getPrimaryIDs());
                    } else {
                        newData = new ArrayList();
                    }
                    if (oldType != null) {
                        oldData = Arrays.asList(oldType.getPrimaryIDs());
                    } else {
                        oldData = new ArrayList();
                    }

                    // Example: for type 5 with old primaries [10, 11] and new [11, 12], delete
                    // gets 10 and insert gets 12. The batches then remove row (10, this, 5) and
                    // add row (12, this, 5), and 11 is left alone.
                    partition(newData, oldData, insert, delete, update);

                    if (delete.size() > 0) {
                        if (deleteCursor == null) {
                            deleteCursor = pCon.getNativeConnection().prepareCursor(deleteSQL);
                        }
                        size = delete.size();
                        for (int i = 0; i < size; i++) {
                            Long relatedID = (Long) delete.get(i);
                            // Null IDs are skipped before binding, so they never reach the batch
                            // or the set of assets to evict from the cache.
                            if (relatedID == null) {
                                continue; // skip null ids
                            }
                            deleteCursor.setLong(1, relatedID);
                            deleteCursor.setLong(2, pNewAsset.getID());
                            deleteCursor.setLong(3, typeID);

                            deleteCursor.addBatch();

                            // The related asset's cached copy also holds this link, so its ID is
                            // collected for eviction after the batches run.
                            modifiedAssets.add(relatedID);
                        }
                    }

                    if (insert.size() > 0) {
                        if (insertCursor == null) {
                            insertCursor = pCon.getNativeConnection().prepareCursor(insertSQL);
                        }
                        size = insert.size();
                        for (int i = 0; i < size; i++) {
                            Long relatedID = (Long) insert.get(i);
                            if (relatedID == null) {
                                continue; // skip null ids
                            }
                            insertCursor.setLong(1, relatedID);
                            insertCursor.setLong(2, pNewAsset.getID());
                            insertCursor.setLong(3, typeID);

                            insertCursor.addBatch();

                            modifiedAssets.add(relatedID);

                            // Fires a new-version event for the related asset when this asset's
                            // registeredByID is 0. The event is fired right away, before the
                            // insert batch is executed.
                            if (pNewAsset.getRegisteredByID() == 0 && newType.getName().equals("next-version")) {
                                // fire newversion event
                                EventHandlerFactory.getInstance().eventFired(pCon, new AssetNewVersionEvent(new EventThrowerID(relatedID, Asset.class.getName()), userid, null, pNewAsset.getID()));
                            }
                        }
                    }

                    // secondary

                    if (newType != null) {
                        // Secondary direction: this asset is primaryid and the related asset is
                        // secondaryid, the reverse of the binding above.
                        newData = Arrays.asList(newType.getSecondaryIDs());
                    } else {
                        newData = new ArrayList();
                    }
                    if (oldType != null) {
                        oldData = Arrays.asList(oldType.getSecondaryIDs());
                    } else {
                        oldData = new ArrayList();
                    }

                    partition(newData, oldData, insert, delete, update);

                    if (delete.size() > 0) {
                        if (deleteCursor == null) {
                            deleteCursor = pCon.getNativeConnection().prepareCursor(deleteSQL);
                        }
                        size = delete.size();
                        for (int i = 0; i < size; i++) {
                            Long relatedID = (Long) delete.get(i);
                            if (relatedID == null) {
                                continue; // skip null ids
                            }
                            deleteCursor.setLong(1, pNewAsset.getID());
                            deleteCursor.setLong(2, relatedID);
                            deleteCursor.setLong(3, typeID);

                            deleteCursor.addBatch();

                            modifiedAssets.add(relatedID);
                        }
                    }

                    if (insert.size() > 0) {
                        if (insertCursor == null) {
                            insertCursor = pCon.getNativeConnection().prepareCursor(insertSQL);
                        }
                        size = insert.size();
                        for (int i = 0; i < size; i++) {
                            Long relatedID = (Long) insert.get(i);
                            if (relatedID == null) {
                                continue; // skip null ids
                            }
                            insertCursor.setLong(1, pNewAsset.getID());
                            insertCursor.setLong(2, relatedID);
                            insertCursor.setLong(3, typeID);

                            insertCursor.addBatch();

                            modifiedAssets.add(relatedID);

                            // In this direction the related asset is loaded, and its own
                            // registeredByID decides the event. The event is thrown for this asset
                            // and carries the related asset's ID.
                            if (newType.getName().equals("next-version")) {
                                Asset related = this.get(pCon, relatedID.longValue());
                                if (related.getRegisteredByID()==0) {
                                    // fire newversion event.
                                    EventHandlerFactory.getInstance().eventFired(pCon, new AssetNewVersionEvent(new EventThrowerID(pNewAsset.getID(), Asset.class.getName()), userid, null, related.getID()));
                                }
                            }
                        }
                    }

                } // end not skip extra orphan links
            }

            // All deletes run before all inserts. A link that is deleted and re-added in one call
            // therefore ends up present.
            if (deleteCursor != null) {
                deleteCursor.executeBatch();
                deleteCursor.cleanup();
            }
            if (insertCursor != null) {
                insertCursor.executeBatch();
                insertCursor.cleanup();
            }

            // now that the links are updated remove related assets from the cache
            for (Iterator it = modifiedAssets.iterator(); it.hasNext();) {
                Long lAssetID = (Long) it.next();
                removeFromCache(pCon, lAssetID);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, SQL or otherwise, is wrapped with the same message and the original
            // as its cause.
            throw new Exception("Error saving relationships.", e);
        } finally // close cursors
        {
            if (deleteCursor != null) {
                deleteCursor.cleanup();
            }
            if (insertCursor != null) {
                insertCursor.cleanup();
            }
        }
        lTimer.printTimeToLog(sLog, "-- LightweightAssetFactory.saveOrUpdate_Relationships");
        return true;
    }

    /**
     * Runs only when the producing-projects setting is on and the new asset has at least one
     * producing-project link; otherwise nothing is written.
     */
    @Override
    protected boolean saveOrUpdate_ProducingProjects(DBconnection pCon, Asset pNewAsset, Asset pOldAsset, long userid) throws Exception {
        PerformanceTimer lTimer = new PerformanceTimer();
        lTimer.startTimer();

        if (SettingsBroker.getInstance().getBooleanSetting("cmee.project.producing.enabled")) {
            List lNewProdProjList = pNewAsset._getProducingProjects(pCon);
            if (lNewProdProjList.size() > 0) {
                EntityLinksLinkBroker linkBroker = new EntityLinksLinkBroker();
                // Orders RelatedEntity values by ID, with nulls first. Two entries for the same
                // project therefore compare equal, and the TreeSet keeps only one.
                Comparator lProjCompare = new Comparator() {
                            public int compare(Object o1, Object o2) {
                                RelatedEntity lEnt1 = (RelatedEntity) o1;
                                RelatedEntity lEnt2 = (RelatedEntity) o2;
                                if (lEnt1 == null && lEnt2 == null) {
                                    return 0;
                                } else if (lEnt1 == null && lEnt2 != null) {
                                    return -1;
                                } else if (lEnt1 != null && lEnt2 == null) {
                                    return 1;
                                }
                                if (lEnt1.getID() == lEnt2.getID()) {
                                    return 0;
                                } else {
                                    return lEnt1.getID() < lEnt2.getID() ? -1 : 1;
                                }
                            }
                        };
                Set lProdProjSet = new TreeSet(lProjCompare);

                Iterator producingProjectsItr = null;
                try {
                    producingProjectsItr = lNewProdProjList.iterator();
                } catch (LoggableException le) {
                    throw new Exception("Error getting producing projects from new asset during save.", le);
                }
                while (producingProjectsItr.hasNext()) {
                    ILink lLink = (ILink) producingProjectsItr.next();
                    // Each link's secondary entity is cast to Project, so a link to any other
                    // entity type throws ClassCastException here.
                    Project project = (Project) lLink.getSecondaryEntity().getEntity();
                    RelatedEntity relatedProject = new RelatedEntity(pCon,
                            "project",
                            project.getID(),
                            RelationshipTypeFactory.REL_PRODUCEDASSET);
                    lProdProjSet.add(relatedProject);
                }

                // Projects linked to the old asset are added to the same set. The list sent to the
                // link broker is the union of new and old projects, without duplicates.
                if (pOldAsset != null) {
                    try {
                        producingProjectsItr = pOldAsset._getProducingProjects(pCon).iterator();
                    } catch (LoggableException le) {
                        throw new Exception("Error getting producing projects from old asset during save.", le);
                    }
                    while (producingProjectsItr.hasNext()) {
                        ILink lLink = (ILink) producingProjectsItr.next();
                        Project project = (Project) lLink.getSecondaryEntity().getEntity();
                        RelatedEntity relatedProject = new RelatedEntity(pCon,
                                "project",
                                project.getID(),
                                RelationshipTypeFactory.REL_PRODUCEDASSET);
                        lProdProjSet.add(relatedProject);
                    }
                }
                List projectsList = new ArrayList(lProdProjSet);
                // The updater's user ID is set on the linked entity before the broker call, so the
                // broker receives it with the entity.
                ILinkedEntity lEntity = LinkBroker.getLinkedEntity(pNewAsset);
                lEntity.setEntityUserID(userid);
                // Sends the merged, ID-ordered project list for this asset under the "project"
                // type, all built with the REL_PRODUCEDASSET relationship.
                linkBroker.setLinkedEntities(pCon, lEntity, "project", projectsList);
            }
        }
        lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_ProducingProjects");
        // Always returns true; failures surface only as exceptions.
        return true;
    }
}
