package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.geneva.query.SearchTermGroup;
import com.renrevik.geneva.query.terms.SearchTerm;
import com.renrevik.log4j.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Static checks on whether ALSync may overwrite an asset or a model asset's graph of members.
 * Every check compares creator, recorded source and registration status.
 */
public class AssetEvaluate {
    private static Category sLog = Category.getInstance(AssetEvaluate.class);

    // Returns the source of an asset ('OER' when no source is recorded)
    public static String getAssetSource(DBconnection conn, long pAssetId) {
        // This stays "" when the asset is missing, inactive or the query fails. Callers comparing
        // it with "ALSync" then treat the asset as sourced elsewhere.
        String ret = "";
        DBcursorEx cursor = null;
        try {
            // source is stored in the metadata index, we need to query it out.
            cursor = conn.getNewCursor("AssetEvaluate");
            StringBuffer sql = new StringBuffer();
            sql.append("select a.id assetid");
            sql.append("      , CASE ");
            sql.append("          WHEN(SOURCE is null) then 'OER'");
            sql.append("          else SOURCE");
            sql.append("          end as AssetSource");
            // The left outer join keeps assets that have no source entry, and the CASE above then
            // reports them as 'OER'.
            sql.append("   from assets a left outer join");
            sql.append("   (");
            sql.append("    SELECT mi.entityid assetid, mi.strval SOURCE");
            sql.append("                    FROM metadatasearchablefields mf");
            sql.append("                         , metadataindex mi");
            sql.append("                           , ( SELECT id FROM metadataentrytype WHERE name=N'import.information') linkedEntryType");
            sql.append("                           , ( SELECT id FROM metadataxpaths WHERE xpath=N'/properties/source') linkedXpaths  ");
            sql.append("                     WHERE mf.xpathid=linkedXpaths.id");
            sql.append("                       AND mf.entrytypeid=linkedEntryType.id");
            sql.append("                       AND mf.xpathid=mi.xpathid                   ");
            sql.append("       ) CMF");
            sql.append("       on (CMF.assetid=a.id)");
            sql.append(" where a.activestatus<30 and a.id=").append(pAssetId);

            if (cursor.selectOne(sql.toString()) == false)
                throw new Exception("sql failed: " + sql.toString());
            ret = cursor.getString("AssetSource");
        } catch (Exception e) {
            sLog.error(e);
        } finally {
            // The cursor is released in finally, so it is freed whether the query succeeds or
            // throws.
            if (cursor != null) {
                cursor.cleanup();
                cursor = null;
            }
        }
        return ret;
    }

    // Function to retrieve a distinct Asset given a set of criteria
    public static Asset getDistinctAssetByCriteria(DBconnection conn, long pUserId, SearchTermGroup pSearchTermGroup) throws Exception {
        AssetSearch lAssetSearch = new AssetSearch();
        List lAssetList = lAssetSearch.assetSearch(conn, pSearchTermGroup, pUserId, false);

        // Zero matches and more than one match both throw, so the caller always gets a single
        // asset.
        if ((lAssetList == null) || (lAssetList.size() == 0) || (lAssetList.size() > 1))
            throw new Exception("Expected distinct Asset from ID or UUID criteria.");
        else
            return (Asset) lAssetList.get(0);
    }

    // Check to see if ALSync can update the given Asset
    public static String interpretAssetForSyncUpdate(DBconnection conn, long pUserId, Asset pAsset) throws Exception {
        // The result is "" when the asset may be updated. Otherwise every failed reason is
        // appended, for example: "...because: It was created by another user (42). It was not
        // created by ALSync. "
        String lErrMsg = "The Asset '" + pAsset.getLongName() + "' (id=" + pAsset.getID() + ") cannot be updated by Sync because: ";
        String lRet = "";

        // Check that we're the creator of the asset
        if (pAsset.getCreatedByID() != pUserId)
            lRet += "It was created by another user (" + pAsset.getCreatedByID() + "). ";

        // Check that we're the source of the asset
        if (!getAssetSource(conn, pAsset.getID()).equalsIgnoreCase("ALSync"))
            lRet += "It was not created by ALSync. ";

        // Check to see how far along the Registration process we are
        if (pAsset.getRegistrationStatus() > RegistrationStatusFactory.PENDING_REVIEW.intValue())
            lRet += "It is too far along the Registration process (" + RegistrationStatusFactory.getInstance().get(pAsset.getRegistrationStatus()).getName() + "). ";

        // Finalize error message if necessary
        if (lRet.length() > 0)
            lRet = lErrMsg + lRet;

        return lRet;
    }

    // Check to see if ALSync can update the Assets with the given IDs
    public static String interpretAssetsForSyncUpdate(DBconnection conn, long pUserId, Long[] pAssetIDs) throws Exception {
        String lErrMsg = "One or more assets in the bundle ";
        String lRet = "";
        boolean isWrongUser = false;
        boolean isWrongSource = false;
        boolean isWrongRegStatus = false;

        // Get Asset list by IDs
        AssetFactory lAssetFactory = AssetFactory.getInstance();

        // Failures are collected as flags across all IDs. The message names the kinds of failure
        // but not which assets caused them. An empty array returns "".
        for (int i = 0; i < pAssetIDs.length; i++) {
            Asset lAsset = lAssetFactory.get(conn, pAssetIDs[i].longValue());

            // Check creator of asset
            if (lAsset.getCreatedByID() != pUserId)
                isWrongUser = true;

            // Check source of the Asset
            if (!getAssetSource(conn, lAsset.getID()).equalsIgnoreCase("ALSync"))
                isWrongSource = true;

            // Check to see how far along the Registration process we are
            if (lAsset.getRegistrationStatus() > RegistrationStatusFactory.PENDING_REVIEW.intValue())
                isWrongRegStatus = true;
        }

        // Compile error message
        if (isWrongUser)
            lRet += "have been created by another user; ";

        if (isWrongSource)
            lRet += "has not been created by ALSync; ";

        if (isWrongRegStatus)
            lRet += "is too far along the Registration process; ";

        // Finalize error message if necessary
        if (lRet.length() > 0)
            lRet = "One or more assets in the bundle " + lRet;

        return lRet;
    }


    // Check to see if ALSync can update the Model Asset and Members in the graph specified by the SearchTermGroup;
    // true only when there is no asset that Sync cannot overwrite
    public static boolean evaluateGraphForSyncUpdate(DBconnection conn, long pUserId, SearchTermGroup pSearchTermGroup) throws Exception {
        boolean ret = false;
        // Any listed ID, including the model asset's own, makes the graph not updatable.
        long results = getAssetsSyncCannotOverwrite(conn, pUserId, pSearchTermGroup).length;

        if (results == 0L) {
            ret = true;
        }
        return ret;
    }

    // Return a list of Asset IDs that ALSync will not be able to update
    public static Long[] getAssetsSyncCannotOverwrite(DBconnection conn, long pUserId, SearchTermGroup pSearchTermGroup) throws Exception {
        DBcursorEx cursor = null;
        List assetIDs = new ArrayList();
        String lUUID = "";
        long lID = 0L;

        // Extract ID or UUID from SearchTermGroup
        SearchTerm[] terms = pSearchTermGroup.getSearchTerms();

        for (int i = 0; i < terms.length; i++) {
            // Grab the UUID
            if ((terms[i].getKey().equalsIgnoreCase("uuid")) ||
                    (terms[i].getKey().equalsIgnoreCase("/asset/mandatory-data/uuid"))) {
                lUUID = terms[i].getValue();
            }

            // Grab the ID
            if (terms[i].getKey().equalsIgnoreCase("id")) {
                // The ID term must be numeric. A non-numeric value throws NumberFormatException,
                // which is outside any try and reaches the caller. If several terms share a key,
                // the last one wins.
                lID = new Long(terms[i].getValue()).longValue();
            }
        }

        // Throw an error if we don't have either UUID or ID specified
        if ((lID == 0L) && ((lUUID == null) || (lUUID.length() == 0)))
            throw new Exception("Expected ID or UUID, none found.");

        // Check to see if we can get the requested fromAsset
        Asset lAsset = null;

        // Only a positive ID selects by ID. Otherwise the whole group is searched, and it must
        // match exactly one asset. The UUID is ignored whenever the ID is positive.
        if (lID > 0L) {
            AssetFactory lAssetFactory = AssetFactory.getInstance();
            lAsset = lAssetFactory.get(conn, lID);
        } else {
            lAsset = AssetEvaluate.getDistinctAssetByCriteria(conn, pUserId, pSearchTermGroup);
        }

        // The model asset is checked here in Java, and its members are checked by the query below.
        // When the model asset fails, its ID is added first, so it leads the returned array.
        String errMsg = interpretAssetForSyncUpdate(conn, pUserId, lAsset);
        if ((errMsg != null) && (errMsg.length() > 0)) {
            assetIDs.add(new Long(lAsset.getID()));
        }

        // Check to see if we can update any / all assets in the bundle
        try {
            cursor = conn.getNewCursor("AssetEvaluate");
            StringBuffer sql = new StringBuffer();
            sql.append(" select AssetID");
            sql.append(" from");
            sql.append(" (");
            sql.append(" select primaryentityid ModelAssetID, a1.name ModelAssetName, a1.version ModelAssetVersion, a1.UUID ModelAssetUUID");
            sql.append("   , secondaryentityid AssetID, a2.name AssetName, a2.version AssetVersion");
            sql.append("   , a2.submittedbyid, a2.createdbyid AssetCreatedByID");
            sql.append("   , Case");
            sql.append("     when (a2.acceptedbyid is null and a2.accepteddate is null) then 'NOT ACCEPTED'");
            sql.append("     else 'ACCEPTED'");
            sql.append("     end as AssetAcceptedStatus");
            sql.append("   , (select CASE");
            // The 'OER' default gives a member with no source row a non-null value. Without it,
            // the comparison with 'ALSync' below would be null and would drop that row from the
            // result.
            sql.append("               WHEN(SOURCE is null) then 'OER'");
            sql.append("               else SOURCE");
            sql.append("             end as AssetSource");
            sql.append("             from assets aSource");
            sql.append("           left outer join");
            sql.append("               ( SELECT mi.entityid assetid, mi.strval SOURCE");
            sql.append("               FROM metadatasearchablefields mf");
            sql.append("                , metadataindex mi");
            sql.append("              , ( SELECT id FROM metadataentrytype WHERE name=N'import.information') linkedEntryType");
            sql.append("              , ( SELECT id FROM metadataxpaths WHERE xpath=N'/properties/source') linkedXpaths");
            sql.append("            WHERE mf.xpathid=linkedXpaths.id");
            sql.append("              AND mf.entrytypeid=linkedEntryType.id");
            sql.append("              AND mf.xpathid=mi.xpathid");
            sql.append("             ) CMF");
            sql.append("             on (CMF.assetid=aSource.id)");
            sql.append("      where aSource.id = a2.id");
            sql.append("   ) AssetSource");
            sql.append("   , (select case when hashtype='ARTIFACTSFID' then 'ARTIFACT ASSET' else '' end as AssetArtifactStatus");
            sql.append("        from assethashes ah where ah.assetid = a2.id) AssetArtifactStatus");
            sql.append("  from entitylinks el, entityRelationships er, assets a1, assets a2");
            sql.append(" where");
            // The model asset is the primary entity and the member is the secondary one. Only
            // 'Sync Model Members' links where both assets have activestatus below 30 are
            // considered.
            sql.append("       el.primaryentityid = a1.id");             // id of mm asset
            sql.append("   and el.secondaryentityid = a2.id");           // id of subordinate asset
            sql.append("   and a1.activestatus<30");
            sql.append("   and a2.activestatus<30");
            sql.append("   and el.relationshiptypeid = er.id");
            sql.append("   and er.name ='Sync Model Members'");
            sql.append(" ) ModelAssets");

            // The query filters on the same identifier that was chosen for the model asset above.
            if (lID > 0L) {
                sql.append(" where ModelAssetID = ").append(cursor.format(lID));
            } else {
                sql.append(" where ModelAssetUUID = ").append(cursor.format(lUUID));
            }

            // A member with no assethashes row yields null here and is kept. A member flagged
            // ARTIFACTSFID is left out of the result.
            sql.append("  AND AssetArtifactStatus is null");                         // Asset is NOT an artifact asset
            // A member is reported if any one condition holds: it is accepted, it was created by
            // someone else, or its source is not ALSync.
            sql.append("  AND ( AssetAcceptedStatus = 'ACCEPTED'");                 // Asset accepted 
            sql.append("     OR AssetCreatedbyid <> ").append(cursor.format(pUserId)); // User may not be asset creator
            sql.append("     OR AssetSource <> 'ALSync'");                           //  User may not be asset source
            sql.append("  )");

            if (cursor.doSelect(sql.toString()) == false) {
                throw new Exception("sql failed: " + sql.toString());
            }

            while (cursor.fetch()) {
                assetIDs.add(new Long(cursor.getLong("AssetID")));
            }
        } catch (Exception e) {
            sLog.error(e);
            throw e;
        } finally {
            if (cursor != null) {
                cursor.cleanup();
                cursor = null;
            }
        }
        return (Long[]) assetIDs.toArray(new Long[assetIDs.size()]);
    }

    // Given an Asset ID, build a SearchTermGroup to find the same
    public static SearchTermGroup buildAssetCriteriaByID(long pAssetID) {

        SearchTermGroup ret = new SearchTermGroup();

        SearchTerm st = new SearchTerm();
        st.setKey("id");
        st.setOperator("eq");
        // The ID is written as a decimal string. It is read back under the key "id" when the terms
        // are parsed into an ID.
        st.setValue(pAssetID + "");
        ret.setSearchTerms(new SearchTerm[]{st});

        return ret;
    }

    // Given a UUID, build a SearchTermGroup to find the Asset
    public static SearchTermGroup buildAssetCriteriaByUUID(String pUUID) {

        SearchTermGroup ret = new SearchTermGroup();

        SearchTerm st = new SearchTerm();
        // This key is one of the two UUID keys recognised when the search terms are parsed.
        st.setKey("/asset/mandatory-data/uuid");
        st.setOperator("eq");
        st.setValue(pUUID);
        ret.setSearchTerms(new SearchTerm[]{st});

        return ret;
    }
}
