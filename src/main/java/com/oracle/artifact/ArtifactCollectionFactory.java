package com.oracle.artifact;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.rbac.AssetChecker;
import com.renrevik.db.DBconnection;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;
import com.oracle.artifact.retrieve.ArtifactRecord;
import com.oracle.artifact.retrieve.ArtifactRetriever;
import com.oracle.artifact.retrieve.IArtifactFilter;
import com.oracle.artifact.retrieve.IArtifactVisitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Local implementation of Remote api for Artifacts.
 */
public class ArtifactCollectionFactory {
    /**
     * Lazily created without synchronization. The class keeps no other state, so an extra instance
     * from a race behaves the same.
     */
    private static ArtifactCollectionFactory mInstance = null;

    public static ArtifactCollectionFactory getInstance() {
        if (mInstance == null) {
            mInstance = new ArtifactCollectionFactory();
        }
        return mInstance;
    }

    /**
     * Gets a list of artifacts that are able to be downloaded.  This consideres all artifacts under a root.
     *
     * @param pConn             Database connection.
     * @param pUserID           - The requesting user.
     * @param pAbstractAssetId  - The asset to which the artifact should be associated (need not be the root).
     * @param pArtifactRootId   - The root of the artifact.  If it equals pAbstractAssetId, that asset is used as the root.
     * @return A list of artifact records (empty if the asset does not exist); throws if an artifact is not downloadable.
     */

    public List<ArtifactRecord> getArtifactsAvailableToDownload(DBconnection pConn,
                                                                long pUserID, long pAbstractAssetId,
                                                                long pArtifactRootId) throws Exception {
        ArtifactRetriever lArtifactRetriever = new ArtifactRetriever();

        // A missing asset returns an empty list before any permission check. An existing asset the
        // user cannot view throws.
        Asset lAsset = AssetFactory.getInstance().get(pConn, pAbstractAssetId);
        if (lAsset == null) {
            return new ArrayList();
        } else if (!AssetChecker.getInstance().canView(pConn, pUserID, pAbstractAssetId)) {
            throw new Exception("User unable to view asset: " + pAbstractAssetId);
        }

        Set<ArtifactRecord> lRootAssets = null;

        // An asset that is an artifact (and the root of that artifact)
        if (pAbstractAssetId == pArtifactRootId) {
            ArtifactRecord record = lArtifactRetriever.createArtifactRecord(null, lAsset, true);
            lRootAssets = Collections.singleton(record);
        } else if (!lArtifactRetriever.isArtifactAsset(pConn, lAsset)) {
            // The asset can be relative to 1 or more asset bundles
            lRootAssets = lArtifactRetriever.getRootArtifacts(pConn, pUserID, pAbstractAssetId);
        }

        if (lRootAssets == null || lRootAssets.isEmpty()) {
            throw new Exception("Could not find an associated root artifact asset");
        }

        //Get all of the artifacts associated to the root requested

        List<ArtifactRecord> lArtifacts = new ArrayList<ArtifactRecord>();
        for (ArtifactRecord lRootArtifactRecord : lRootAssets) {
            // The visitor throws on the first non-downloadable record, which aborts the whole call
            // and discards records already gathered. An artifact under two roots is added twice.
            lArtifacts.addAll(lArtifactRetriever.getArtifacts(pConn, pUserID, lRootArtifactRecord, new IArtifactVisitor() {
                public void visit(DBconnection pConn, long pUserID, ArtifactRecord pRecord) throws Exception {
                    if (!pRecord.isDownloadable()) {
                        throw new Exception("Unable to download bundle for reason: " + pRecord.getDownloadableState());
                    }
                }
            }));
        }
        return lArtifacts;
    }


    public List<ArtifactRecord> getRootsAvailableToDownload(DBconnection pConn, long pUserID, long pAssetID) throws Exception {
            // A null relationship type name is passed to the root lookup.
            return getRootsAvailableToDownload(pConn,pUserID,pAssetID,null);
    }

    /**
     * Gets all roots, newest introspection date first.
     *
     * @param pConn         Database connection.
     * @param pUserID       User id.
     * @param pAssetID      Asset id.
     * @param pDefineRelationshipTypeName Relationship type name passed to the root lookup, may be null.
     * @return list of roots (empty if the asset does not exist or is itself an artifact asset).
     */
    public List<ArtifactRecord> getRootsAvailableToDownload(DBconnection pConn, long pUserID,
                                                            long pAssetID, final String pDefineRelationshipTypeName) throws Exception {
        // Find a root artifact asset associated with the provided asset.
        final ArtifactRetriever lRetriever = new ArtifactRetriever();
        Asset lAsset = AssetFactory.getInstance().get(pConn, pAssetID);

        // Missing assets and artifact assets both return an empty list before the permission
        // check.
        if (lAsset == null || lRetriever.isArtifactAsset(pConn, lAsset)) {
            return new ArrayList<ArtifactRecord>();
        }
        if (!AssetChecker.getInstance().canView(pConn, pUserID, pAssetID)) {
            throw new Exception("User unable to view asset: " + pAssetID);
        }

        final Set<ArtifactRecord> lRootArtifacts = lRetriever.getRootArtifacts(pConn, pUserID, pAssetID,
                new IArtifactFilter() {
                    // Returns true when the root holds any non-downloadable artifact, and false
                    // otherwise. Any other failure is wrapped in LoggableException.
                    public boolean filter(DBconnection pConn, long pUserID,
                                          ArtifactRecord pRecord) throws Exception {
                        try {
                            lRetriever.getArtifacts(pConn, pUserID, pRecord,
                                                    new IArtifactVisitor() {
                                public void visit(DBconnection pConn,
                                                  long pUserID,
                                                  ArtifactRecord pRecord) throws Exception {
                                    if (!pRecord.isDownloadable()) {
                                        // Thrown to stop the walk at the first failure; it is
                                        // caught just below.
                                        throw new ArtifactUnDownloadableException("Unable to download artifact..");
                                    }
                                }
                            });
                            return false;
                        } catch(ArtifactUnDownloadableException ex) {
                            return true;
                        } catch(Throwable t) {
                            throw new LoggableException(t);
                        }
                    }
                },pDefineRelationshipTypeName);

        List<ArtifactRecord> lAvailableRootsList =
                new ArrayList<ArtifactRecord>(lRootArtifacts);

        // Negating compareTo gives descending order: a newer o1 sorts before an older o2. A null
        // introspection date throws NullPointerException.
        Collections.sort(lAvailableRootsList, new Comparator<ArtifactRecord>(){
            public int compare(ArtifactRecord o1, ArtifactRecord o2) {
                return -1 * o1.getIntrospectionDate().compareTo(o2.getIntrospectionDate());
            }});


        return lAvailableRootsList;

    }


    /**
     * Get the most new bundle associated to this asset.
     *
     * @param pConn    - Database connection.
     * @param pUserID  - Id of the requestor.
     * @param pAssetID - Asset id of the base asset.
     * @return New bundle associated to the asset.
     */

    public ArtifactRecord getLatestRootAvailableToDownload(DBconnection pConn,
                                                           long pUserID, long pAssetID) throws Exception {
        // Index 0 is the newest root because of the sort. A missing asset, an artifact asset, or
        // no roots all produce the exception below.
        List<ArtifactRecord> lRoots = getRootsAvailableToDownload(pConn, pUserID, pAssetID);

        if (lRoots.size() == 0) {
            throw new Exception("There are no artifact bundles associated with this asset.");
        }
        return lRoots.get(0);
    }
    
    //get the download bundle path of the given asset as artifact root
    public String getArtifactDownloadURL(DBconnection pConn, long pAssetId, long pUserId)
    {
    	// The DownloadURLs cache is created on first use if it does not exist.
    	ICache lDownloadURICache = CacheFactory.getInstance().getExistingCache("DownloadURLs");
    	if (lDownloadURICache == null)
    	{
    		lDownloadURICache = CacheFactory.getInstance().getNewCache("DownloadURLs");
    	}
    	
    	ArtifactRetriever lRetr = new ArtifactRetriever();
    	
    	// Every failure path returns this empty string. No permission check is made here.
    	String lRet = "";
    	
    	Asset lArtAsset = null;
    	
    	try
    	{
    		lArtAsset = AssetFactory.getInstance().get(pConn,pAssetId);
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		return lRet;
    	}
    	
    	ArtifactRecord lRoot = new ArtifactRecord(lArtAsset);
    	
    	List<ArtifactRecord> lArtRecs = null;
    	
    	try
    	{
    		lArtRecs = lRetr.getArtifacts(pConn, pUserId, lRoot);
    		// The path is read from lRoot after getArtifacts has walked it.
    		lRet = lRoot.getDownloadBundlePath();
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		return lRet;
    	}
    	
    	return lRet;
    }
}
