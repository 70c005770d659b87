/*
 * Serves the asset calls of the OpenAPI: reading, creating and changing assets, their submission
 * files, lifecycle states, tabs, applied policies, compliance templates and metadata entries. Most
 * public methods are thin wrappers that pass a lambda and an error code to execute, which turns
 * the token into a user and a connection, wraps writes in a transaction and maps every failure to
 * an OpenAPIException. Inside the lambda, readAsset loads the asset and checks the one right the
 * operation needs before anything changes. changeAsset and editAsset bundle that load-and-check
 * with the change, and editAsset also saves and re-reads the asset. The singleton holds only the
 * two factories, and per-request state comes from the Axis message context.
 */
package com.renrevik.cmee.openapi.service.subsystem;

import com.renrevik.cmee.entity.asset.ActiveStatus;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.AssetMetadataElement;
import com.renrevik.cmee.entity.asset.AssetSummary;
import com.renrevik.cmee.entity.asset.FileInfo;
import com.renrevik.cmee.entity.asset.LogEntry;
import com.renrevik.cmee.entity.asset.SubmissionFileInfo;
import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.entity.project.Project;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.factory.ArcheTypeFactory;
import com.renrevik.cmee.factory.AssetEvaluate;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.factory.AssetSearch;
import com.renrevik.cmee.factory.AssetTypeFactory;
import com.renrevik.cmee.factory.CategorizationFactory;
import com.renrevik.cmee.factory.PolicyHelper;
import com.renrevik.cmee.factory.ProjectFactory;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.databeans.TabBean;
import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.cmee.openapi.query.AssetCriteria;
import com.renrevik.cmee.rbac.AssetChecker;
import com.renrevik.cmee.rbac.PolicyChecker;
import com.renrevik.cmee.rbac.ProjectChecker;
import com.renrevik.cmee.secureuser.CMEESecUser;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.cmee.util.DownloadUtil;
import com.renrevik.cmee.util.RegistrarQueueUtil;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.metadata.MetadataEntrySummary;
import com.renrevik.enterprise.metadata.MetadataFactory;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.framework.exception.OpenAPIException;
import com.renrevik.geneva.entity.EntityTypeDefFactory;
import com.renrevik.geneva.errors.FactoryValidationException;
import com.renrevik.geneva.metadata.IMetadataEntry;
import com.renrevik.geneva.metadata.IMetadataFactory;
import com.renrevik.util.KeyValuePair;
import com.renrevik.util.XmlUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.soap.AttachmentPart;

import org.apache.axis.MessageContext;
import org.apache.axis.attachments.Attachments;
import org.jdom.Document;
import org.jdom.Element;

/**
 * The asset operations of the OpenAPI. Each call validates the token, works on the connection
 * bound to it (so a REX cross-call transaction sees the change), checks the user's right on the
 * asset through the rbac checkers and hands the work to AssetFactory or the factory that owns the
 * data; the factories write the audit log. Failures come back as OpenAPIException with the asset
 * codes of OAPIMessages, validation failures with the factory's results.
 */
public class AssetSubsystem extends SubsystemBase {

    /** The rights an operation needs on its asset; DENIED holds the code for each. */
    private static final int VIEW = 0, EDIT = 1, SUBMIT = 2, ACCEPT = 3, REGISTER = 4, APPROVE = 5, POLICY = 6;
    /**
     * Indexed by the right constants above, so its order must match them: DENIED[EDIT] is 7022 and
     * DENIED[SUBMIT] is 7027. A new right needs its code added at the same position, or readAsset
     * throws an ArrayIndexOutOfBoundsException when it refuses that right.
     */
    private static final int[] DENIED = { 7024, 7022, 7027, 7026, 7025, 7022, 7022 };

    /** The evaluation assetEvaluate runs: may ALSync overwrite the asset graph the criteria name? */
    public static final String EVALUATION_SYNC_UPDATE = "evaluateGraphForSyncUpdate";

    /**
     * Both factories are fetched once in the constructor and shared by every call through the
     * singleton.
     */
    AssetFactory assetFactory = null;
    IMetadataFactory metadataFactory = null;

    /**
     * Created on first use; getInstance is synchronized so concurrent first calls cannot build two
     * instances.
     */
    protected static AssetSubsystem mInstance = null;

    public static synchronized AssetSubsystem getInstance() {
        if (mInstance == null) {
            mInstance = new AssetSubsystem();
        }
        return mInstance;
    }

    /**
     * Private, so getInstance is the only way to obtain the subsystem.
     */
    private AssetSubsystem() {
        assetFactory = AssetFactory.getInstance();
        metadataFactory = MetadataFactory.getInstance();
    }

    /** One unit of work on the caller's connection. */
    private interface Work<T> {
        /**
         * Receives the connection and user that execute resolved from the token; the value
         * returned becomes execute's own result, null for changes.
         */
        T run(DBconnection pConn, ISecUser pUser) throws Exception;
    }

    /** A change to one asset that has been loaded and checked. */
    private interface Change {
        /**
         * pAsset is the whole cloned asset that readAsset loaded and checked; a change may modify
         * it in memory or work on the database directly through a factory.
         */
        void apply(DBconnection pConn, ISecUser pUser, Asset pAsset) throws Exception;
    }

    /**
     * Runs pWork for the token's user on the token's connection, a write inside a transaction that
     * is rolled back on failure. An OpenAPIException passes unchanged; a validation failure or any
     * other exception becomes pErrorCode.
     */
    private <T> T execute(AuthTokenBean pAuthToken, int pErrorCode, boolean pWrite, Work<T> pWork)
        throws OpenAPIException {
        // Both token steps run before the try, so a failing token check escapes before any
        // connection is opened and is not replaced by pErrorCode.
        validateAuthToken(pAuthToken);
        ISecUser lUser = getUser(pAuthToken);
        DBconnection lConn = null;
        try {
            // Obtained inside the try so that the finally block also runs when getting the
            // connection fails; lConn is then still null there.
            lConn = getConnection(pAuthToken);
            if (pWrite) {
                // Reads run without a transaction; only when pWrite is set are the begin, commit
                // and rollback calls made.
                beginTransaction(lConn);
            }
            T lRet = pWork.run(lConn, lUser);
            if (pWrite) {
                // Reached only when pWork returned normally, so anything pWork throws skips the
                // commit.
                commit(lConn);
            }
            return lRet;
        } catch (Exception e) {
            if (pWrite) {
                // Rolls back before the exception is translated, so no part of pWork's writes
                // survives any failure, including an OpenAPIException thrown on purpose by a
                // permission or argument check.
                rollback(lConn);
            }
            // Checks inside pWork throw their own specific codes, such as the readAsset refusals;
            // they must reach the caller as they are instead of being replaced by the method's
            // general code.
            if (e instanceof OpenAPIException) {
                throw (OpenAPIException) e;
            }
            DebugLog.getInstance().printStackTrace(e);
            // Validation failures keep the factory's results on the exception instead of only the
            // cause, so the client gets the details the factory gathered.
            if (e instanceof FactoryValidationException) {
                throw new OpenAPIException(pErrorCode, ((FactoryValidationException) e).getResults());
            }
            throw new OpenAPIException(pErrorCode, e);
        } finally {
            // Runs on every path, after commit or rollback, with lConn possibly null if it was
            // never obtained.
            cleanupConnection(lConn);
        }
    }

    /** A read shows only the files the user may download; a change starts from the whole asset. */
    private Asset readAsset(DBconnection pConn, ISecUser pUser, long pAssetID, int pRight) throws Exception {
        // Example: a VIEW read by user 12 passes filter id 12, so files user 12 may not download
        // are left out; every other right passes -1 and starts from the complete asset.
        return readAsset(pConn, pUser, pAssetID, pRight, pRight == VIEW ? pUser.getID() : -1, true);
    }

    /**
     * Loads an active asset and checks the user's right on it: 7046 for an unknown or deleted
     * asset, 7020 when the check fails, the DENIED code when the right is missing.
     */
    private Asset readAsset(DBconnection pConn, ISecUser pUser, long pAssetID, int pRight, long pFilterUserID,
        boolean pClone) throws Exception {
        // Ids of 0 or below are refused without a query, and the existence check comes before get,
        // so an unknown id gives this code rather than an error from inside the factory.
        if (pAssetID <= 0 || !assetFactory.assetExists(pConn, pAssetID)) {
            throw new OpenAPIException(OAPIMessages.ERR_ASSET_INVALID_ID, "ERROR", String.valueOf(pAssetID));
        }
        // Loaded before the check because each rbac checker judges the asset object itself.
        Asset lAsset = assetFactory.get(pConn, pAssetID, pFilterUserID, pClone, true);
        AssetChecker lChecker = AssetChecker.getInstance();
        boolean lAllowed;
        try {
            // Each right maps to one checker call; VIEW and any unlisted value fall to canView.
            // ACCEPT and POLICY pass only the user id, the others the user object.
            switch (pRight) {
            case EDIT:     lAllowed = lChecker.canEdit(pConn, pUser, lAsset); break;
            case SUBMIT:   lAllowed = lChecker.canSubmit(pConn, pUser, lAsset); break;
            case ACCEPT:   lAllowed = lChecker.canAccept(pConn, pUser.getID(), lAsset); break;
            case REGISTER: lAllowed = lChecker.canRegister(pConn, pUser, lAsset); break;
            case APPROVE:  lAllowed = lChecker.canApproveTabs(pConn, pUser, lAsset); break;
            case POLICY:   lAllowed = PolicyChecker.canApplyPolicy(pConn, pUser.getID(), lAsset); break;
            default:       lAllowed = lChecker.canView(pConn, pUser, lAsset);
            }
        } catch (Exception e) {
            // Only a checker that throws lands here; a plain false answer is handled below with
            // the right's own code.
            throw new OpenAPIException(OAPIMessages.ERR_ASSET_CANNOT_CHECK_PERMISSIONS, e);
        }
        if (!lAllowed) {
            // Example: a refused SUBMIT throws DENIED[2], which is 7027.
            throw new OpenAPIException(DENIED[pRight]);
        }
        return lAsset;
    }

    /** Loads the whole asset, checks pRight and applies pChange in one transaction. */
    private void changeAsset(AuthTokenBean pAuthToken, long pAssetID, int pRight, int pErrorCode, Change pChange)
        throws OpenAPIException {
        // readAsset runs inside the same transaction as the change, so loading, checking and
        // changing share one connection and roll back together.
        execute(pAuthToken, pErrorCode, true, (c, u) -> {
            // Always the whole cloned asset, whatever the right, since the filter id is -1.
            pChange.apply(c, u, readAsset(c, u, pAssetID, pRight, -1, true));
            return null;
        });
    }

    /** As changeAsset, then saves the asset and returns it as the user may read it. */
    private Asset editAsset(AuthTokenBean pAuthToken, long pAssetID, int pRight, int pErrorCode, Change pChange)
        throws OpenAPIException {
        return execute(pAuthToken, pErrorCode, true, (c, u) -> {
            Asset lAsset = readAsset(c, u, pAssetID, pRight, -1, true);
            pChange.apply(c, u, lAsset);
            // The changed clone is saved under the caller's id before the result is read.
            assetFactory.saveAsset(c, lAsset, u.getID());
            // Re-read filtered for this user, so the result holds only the files the user may
            // download and reflects the saved state, not the in-memory clone.
            return assetFactory.get(c, pAssetID, u.getID());
        });
    }

    /** New assets need the edit right in the base context. */
    private void checkCanCreate(DBconnection pConn, ISecUser pUser) throws OpenAPIException {
        // Only the user id is checked, since there is no asset yet to check against.
        if (!AssetChecker.getInstance().canEdit(pConn, pUser.getID())) {
            throw new OpenAPIException(OAPIMessages.ERR_ASSET_CANNOT_EDIT);
        }
    }

    /** More assets than "cmee.extframework.assets.max" (0 = no limit) are refused with 7031. */
    private void checkMaximum(int pCount) throws OpenAPIException {
        int lMax = SettingsBroker.getInstance().getIntSetting("cmee.extframework.assets.max");
        // Example: with a limit of 50, reading 50 assets passes and 51 throws; a setting of 0
        // skips the check entirely.
        if (lMax != 0 && lMax < pCount) {
            throw new OpenAPIException(OAPIMessages.ERR_ASSET_MAXIMUM_EXCEEDED);
        }
    }

    // ---- create, read, update ----

    public Asset assetCreate(AuthTokenBean pAuthToken, String pName, String pVersion, long pAssetTypeId)
        throws OpenAPIException {
        // checkCanCreate runs inside the transaction, so a refusal returns its own code rather
        // than 7014.
        return execute(pAuthToken, 7014, true, (c, u) -> {
            checkCanCreate(c, u);
            return assetFactory.assetCreate(c, u.getID(), pName, pVersion, pAssetTypeId);
        });
    }

    public Asset assetCreateFromXML(AuthTokenBean pAuthToken, String pXML) throws OpenAPIException {
        return execute(pAuthToken, 7014, true, (c, u) -> {
            checkCanCreate(c, u);
            // The factory's XML variant takes the XML before the user id, unlike the
            // name-and-version variant above.
            return assetFactory.assetCreate(c, pXML, u.getID());
        });
    }

    public Asset assetRead(AuthTokenBean pAuthToken, long pId) throws OpenAPIException {
        return assetRead(pAuthToken, pId, true);
    }

    /**
     * With pClone false the factory's cached copy is returned as it is, for callers that only read
     * it (the export); a clone leaves out the files the user may not download.
     */
    public Asset assetRead(AuthTokenBean pAuthToken, long pId, boolean pClone) throws OpenAPIException {
        // Unlike the other reads this passes pClone through; the filter id is the user's either
        // way.
        return execute(pAuthToken, 7030, false, (c, u) -> readAsset(c, u, pId, VIEW, u.getID(), pClone));
    }

    public String assetReadXml(AuthTokenBean pAuthToken, long pId) throws OpenAPIException {
        // toXML needs the connection, so it has to run inside execute before the connection is
        // cleaned up.
        return execute(pAuthToken, 7030, false, (c, u) -> readAsset(c, u, pId, VIEW).toXML(c));
    }

    /** The text at pPath under the custom-data root, null when there is none. */
    public String assetReadCustomDataString(AuthTokenBean pAuthToken, long pId, String pPath)
        throws OpenAPIException {
        return execute(pAuthToken, 7030, false, (c, u) -> {
            Asset lAsset = readAsset(c, u, pId, VIEW);
            // An asset without custom data gives null instead of resolving the path against a
            // missing root.
            return lAsset.getCustomData() == null ? null : lAsset.getCustomDataXPath(pPath);
        });
    }

    /** The element at pPath under the custom-data root as XML. */
    public String assetReadCustomDataNode(AuthTokenBean pAuthToken, long pId, String pPath)
        throws OpenAPIException {
        return execute(pAuthToken, 7030, false, (c, u) -> readAsset(c, u, pId, VIEW).getCustomDataNodeAsString(pPath));
    }

    public Asset[] assetReadArray(AuthTokenBean pAuthToken, long[] pIds) throws OpenAPIException {
        // The null check and the limit come before execute, so they fail without the token being
        // validated or a connection opened.
        if (pIds == null) {
            throw new OpenAPIException(OAPIMessages.ERR_NULL_ARG);
        }
        checkMaximum(pIds.length);
        return execute(pAuthToken, 7030, false, (c, u) -> {
            Asset[] lAssets = new Asset[pIds.length];
            // One id that fails to load or is refused aborts the whole call; no partial array is
            // returned.
            for (int i = 0; i < pIds.length; i++) {
                lAssets[i] = readAsset(c, u, pIds[i], VIEW);
            }
            return lAssets;
        });
    }

    public Asset[] assetReadArrayFromSummary(AuthTokenBean pAuthToken, AssetSummary[] pAssetSummaries)
        throws OpenAPIException {
        if (pAssetSummaries == null) {
            throw new OpenAPIException(OAPIMessages.ERR_NULL_ARG);
        }
        // Only the ids are taken from the summaries; each asset is read and checked afresh, so
        // holding a summary grants no access by itself.
        long[] lIds = new long[pAssetSummaries.length];
        for (int i = 0; i < lIds.length; i++) {
            lIds[i] = pAssetSummaries[i].getID();
        }
        return assetReadArray(pAuthToken, lIds);
    }

    public Asset assetUpdate(AuthTokenBean pAuthToken, Asset pAsset) throws OpenAPIException {
        if (pAsset == null) {
            throw new OpenAPIException(OAPIMessages.ERR_NULL_ARG);
        }
        return execute(pAuthToken, 7000, true, (c, u) -> {
            // The stored asset is read only to check the edit right; that copy is discarded, and
            // the client's pAsset is what gets saved.
            readAsset(c, u, pAsset.getID(), EDIT);
            assetFactory.saveAsset(c, pAsset, u.getID());
            // The caller gets the saved asset re-read for this user, not the object passed in.
            return assetFactory.get(c, pAsset.getID(), u.getID());
        });
    }

    /**
     * Adds the categorization of that name to the asset, first creating it in the type when the
     * type has none of that name. An exclusive type that already holds another categorization on
     * the asset is refused with 6008.
     */
    public Asset assetAddCategorization(AuthTokenBean pAuthToken, long pAssetId, String pCategorizationType,
        String pCategorizationName) throws OpenAPIException {
        // editAsset saves the asset after this change, so a newly created categorization and the
        // asset's link to it are written in the same transaction.
        return editAsset(pAuthToken, pAssetId, EDIT, 7000, (c, u, a) -> {
            CategorizationFactory lFactory = CategorizationFactory.getInstance();
            CategorizationType lType = lFactory.getCategorizationType(c, pCategorizationType);
            if (lType == null) {
                throw new OpenAPIException(OAPIMessages.ERR_CATEGORIZATION_TYPE_DOES_NOT_EXIST);
            }
            // The name is passed as a one-element array and looked up within the categorization
            // type only.
            Categorization lCat = lFactory.findCategorization(c, lType.getID(), new String[] { pCategorizationName });
            if (lCat == null) {
                // A missing categorization is created in the type with id 0 and an empty
                // description, and saved before it is added to the asset; a false save ends the
                // call and rolls everything back.
                lCat = new Categorization(0, pCategorizationName, "", 0, lType.getID());
                if (!lFactory.saveCategorization(c, lCat)) {
                    throw new OpenAPIException(OAPIMessages.ERR_CATEGORIZATION_UNKNOWN_ERROR);
                }
            }
            // An asset that already holds this categorization is left unchanged, so repeating the
            // call adds nothing.
            if (!a._hasCategorization(lCat.getID())) {
                // The asset's categorizations are keyed by type id; each value read here is the
                // list of that type's categorizations on the asset.
                List lHeld = (List) a._getCategorizations().get(Long.valueOf(lType.getID()));
                // Example: an exclusive type that already has one categorization on the asset
                // refuses a second one, while a non-exclusive type accepts it.
                if (lType.isExclusiveAssign() && lHeld != null && !lHeld.isEmpty()) {
                    throw new OpenAPIException(OAPIMessages.ERR_CATEGORIZATION_AREADY_EXISTS);
                }
                a.addCategorization(lCat);
            }
        });
    }

    public Asset assetUpdateCustomDataString(AuthTokenBean pAuthToken, long pAssetID, String pPath, String pValue)
        throws OpenAPIException {
        // Each custom data setter works on the loaded clone; editAsset then saves it and returns a
        // fresh read.
        return editAsset(pAuthToken, pAssetID, EDIT, 7000, (c, u, a) -> a.setCustomDataString(pPath, pValue));
    }

    public Asset assetUpdateCustomDataStringArray(AuthTokenBean pAuthToken, long pAssetID, String[] pPath,
        String[] pValue) throws OpenAPIException {
        return editAsset(pAuthToken, pAssetID, EDIT, 7000, (c, u, a) -> a.setCustomDataStringArray(pPath, pValue));
    }

    public Asset assetUpdateCustomDataNode(AuthTokenBean pAuthToken, long pAssetID, String pPath, String pValue)
        throws OpenAPIException {
        return editAsset(pAuthToken, pAssetID, EDIT, 7000, (c, u, a) -> a.setCustomDataNodeFromString(pPath, pValue));
    }

    public Asset assetUpdateCustomDataNodeArray(AuthTokenBean pAuthToken, long pAssetID, String[] pPath,
        String[] pValue) throws OpenAPIException {
        return editAsset(pAuthToken, pAssetID, EDIT, 7000,
            (c, u, a) -> a.setCustomDataNodeFromStringArray(pPath, pValue));
    }

    // ---- files ----

    /** The upload folder; 7049 unless both upload settings are made. */
    private String getUploadPath() throws OpenAPIException {
        SettingsBroker lSettings = SettingsBroker.getInstance();
        String lPath = lSettings.getStringSetting("cmee.server.paths.upload");
        String lRepository = lSettings.getStringSetting("cmee.server.paths.upload-repository");
        // Both settings must be non-empty even though only the upload path is returned; the
        // repository setting serves only as a gate here.
        if (lPath == null || lPath.length() == 0 || lRepository == null || lRepository.length() == 0) {
            throw new OpenAPIException(OAPIMessages.ERR_ASSET_UPLOAD_FILE_REPOSITORY_NOT_SETUP);
        }
        return lPath;
    }

    /** The files in the asset's submission folder that are not yet among its files. */
    public SubmissionFileInfo[] assetGetUnacceptedFiles(AuthTokenBean pAuthToken, long pAssetID)
        throws OpenAPIException {
        return execute(pAuthToken, 7030, false, (c, u) -> {
            List<SubmissionFileInfo> lFiles = new ArrayList<SubmissionFileInfo>();
            for (SubmissionFileInfo lFile : readAsset(c, u, pAssetID, VIEW).getSubmissionFiles()) {
                if (!lFile.isImported()) {
                    lFiles.add(lFile);
                }
            }
            return lFiles.toArray(new SubmissionFileInfo[lFiles.size()]);
        });
    }

    /** Copies files of the upload folder into the asset's submission folder, where they wait to be accepted. */
    public void assetUploadFiles(AuthTokenBean pAuthToken, long pAssetID, String[] pAbsoluteFilenames)
        throws OpenAPIException {
        // An empty array is refused like null, before the token is checked.
        if (pAbsoluteFilenames == null || pAbsoluteFilenames.length == 0) {
            throw new OpenAPIException(OAPIMessages.ERR_NULL_ARG);
        }
        changeAsset(pAuthToken, pAssetID, EDIT, 7000, (c, u, a) -> {
            // The target folder is the upload folder's subfolder named after the asset id, e.g. a
            // folder named 42 for asset 42.
            File lFolder = new File(getUploadPath(), String.valueOf(pAssetID));
            // Canonical form with a trailing separator, so the prefix test below matches only
            // files inside the folder: with /data/up as the upload path, /data/upx/f does not
            // pass.
            String lUploadPath = new File(getUploadPath()).getCanonicalPath() + File.separator;
            // Creates the folder and any missing parents; an existing folder is left as it is.
            lFolder.mkdirs();
            for (String lName : pAbsoluteFilenames) {
                File lSource = new File(lName);
                // Each name must be an existing regular file whose canonical path lies under the
                // upload folder; links and '..' segments are resolved before the test.
                if (!lSource.isFile() || !lSource.getCanonicalPath().startsWith(lUploadPath)) {
                    throw new OpenAPIException(OAPIMessages.ERR_ASSET_UPLOAD_FILENAMES, "ERROR", lName);
                }
                // Only the file name is kept, so files with the same name from different
                // subfolders land on one target, and the later one wins; files copied before a
                // rejected name stay on disk, since only database work is rolled back.
                Files.copy(lSource.toPath(), new File(lFolder, lSource.getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            }
            // the cached asset lists the submission folder as it was
            assetFactory.removeFromCache(c, Long.valueOf(pAssetID));
        });
    }

    public void assetAcceptFiles(AuthTokenBean pAuthToken, long pAssetID, String[] pFilenames)
        throws OpenAPIException {
        markSubmissionFiles(pAuthToken, pAssetID, pFilenames, true);
    }

    public void assetDeleteFiles(AuthTokenBean pAuthToken, long pAssetID, String[] pFilenames)
        throws OpenAPIException {
        markSubmissionFiles(pAuthToken, pAssetID, pFilenames, false);
    }

    /**
     * Marks the named submission files for import (accept) or for deletion; the asset save adds or
     * removes them. A name that is no unaccepted submission file of the asset gives 7048.
     */
    private void markSubmissionFiles(AuthTokenBean pAuthToken, long pAssetID, String[] pFilenames, boolean pAccept)
        throws OpenAPIException {
        if (pFilenames == null || pFilenames.length == 0) {
            throw new OpenAPIException(OAPIMessages.ERR_NULL_ARG);
        }
        editAsset(pAuthToken, pAssetID, EDIT, 7000, (c, u, a) -> {
            // Called only for its check: without both upload settings, marking fails before any
            // file is touched.
            getUploadPath();
            for (String lName : pFilenames) {
                SubmissionFileInfo lMatch = null;
                for (SubmissionFileInfo lFile : a.getSubmissionFiles()) {
                    // When several submission files share a name, the last match is marked. When
                    // accepting, imported files are skipped; when deleting, any file of that name
                    // matches, imported or not.
                    if (lFile.getName().equals(lName) && !(pAccept && lFile.isImported())) {
                        lMatch = lFile;
                    }
                }
                if (lMatch == null) {
                    throw new OpenAPIException(OAPIMessages.ERR_ASSET_ACCEPT_FILENAMES, "ERROR", lName);
                }
                if (pAccept) {
                    lMatch._setMarkedForImport(true);
                } else {
                    lMatch._setMarkedForDelete(true);
                }
            }
        });
    }

    // ---- registrar notes and lifecycle ----

    public void assetAddRegistrarNote(AuthTokenBean pAuthToken, long pAssetID, String pRegistrarNote)
        throws OpenAPIException {
        // The factory writes the note under the asset id and the caller's id; the loaded asset
        // only serves the edit check.
        changeAsset(pAuthToken, pAssetID, EDIT, 7000,
            (c, u, a) -> assetFactory.addRegistrarNote(c, pAssetID, u.getID(), pRegistrarNote));
    }

    public LogEntry[] assetReadRegistrarNotes(AuthTokenBean pAuthToken, long pAssetID) throws OpenAPIException {
        return execute(pAuthToken, 7030, false, (c, u) -> {
            // Read only for the view check; the notes themselves come from the factory by id.
            readAsset(c, u, pAssetID, VIEW);
            return assetFactory.getRegistrarNotes(c, pAssetID);
        });
    }

    public void assetRegister(AuthTokenBean pAuthToken, long pAssetId) throws OpenAPIException {
        // Register and unregister both need the REGISTER right and differ in their error codes.
        changeAsset(pAuthToken, pAssetId, REGISTER, 7001, (c, u, a) -> assetFactory.register(c, pAssetId, u.getID()));
    }

    /** The user is recorded as the updater, so the factory audits the unregister. */
    public void assetUnRegister(AuthTokenBean pAuthToken, long pAssetID) throws OpenAPIException {
        changeAsset(pAuthToken, pAssetID, REGISTER, 7002,
            (c, u, a) -> assetFactory.register(c, pAssetID, 0, u.getID(), true));
    }

    public void assetAccept(AuthTokenBean pAuthToken, long pAssetID) throws OpenAPIException {
        // Accept and unaccept share the ACCEPT right, and submit and unsubmit the SUBMIT right;
        // each change happens inside the factory under the caller's id.
        changeAsset(pAuthToken, pAssetID, ACCEPT, 7003, (c, u, a) -> assetFactory.accept(c, pAssetID, u.getID()));
    }

    public void assetUnAccept(AuthTokenBean pAuthToken, long pAssetID) throws OpenAPIException {
        changeAsset(pAuthToken, pAssetID, ACCEPT, 7004,
            (c, u, a) -> assetFactory.unaccept(c, pAssetID, u.getID(), true));
    }

    public void assetSubmit(AuthTokenBean pAuthToken, long pAssetID) throws OpenAPIException {
        changeAsset(pAuthToken, pAssetID, SUBMIT, 7005, (c, u, a) -> assetFactory.submit(c, pAssetID, u.getID()));
    }

    public void assetUnSubmit(AuthTokenBean pAuthToken, long pAssetID) throws OpenAPIException {
        changeAsset(pAuthToken, pAssetID, SUBMIT, 7006, (c, u, a) -> assetFactory.unsubmit(c, pAssetID, u.getID()));
    }

    public void assetActivate(AuthTokenBean pAuthToken, long pAssetID) throws OpenAPIException {
        setStatus(pAuthToken, pAssetID, ActiveStatus.ACTIVE, 7009);
    }

    public void assetDeactivate(AuthTokenBean pAuthToken, long pAssetID) throws OpenAPIException {
        setStatus(pAuthToken, pAssetID, ActiveStatus.INACTIVE, 7010);
    }

    public void assetRetire(AuthTokenBean pAuthToken, long pAssetID) throws OpenAPIException {
        setStatus(pAuthToken, pAssetID, ActiveStatus.RETIRED, 7011);
    }

    /** Marks the asset deleted; the factory also drops its metadata. */
    public void assetDelete(AuthTokenBean pAuthToken, long pAssetID) throws OpenAPIException {
        setStatus(pAuthToken, pAssetID, ActiveStatus.DELETED, 7012);
    }

    /**
     * All four status changes need only the edit right and differ in the target status and the
     * error code.
     */
    private void setStatus(AuthTokenBean pAuthToken, long pAssetID, ActiveStatus pStatus, int pErrorCode)
        throws OpenAPIException {
        changeAsset(pAuthToken, pAssetID, EDIT, pErrorCode,
            (c, u, a) -> assetFactory.setStatus(c, pAssetID, pStatus, u.getID()));
    }

    // ---- tabs ----

    /**
     * The asset's registrar queue rows in tab order, all of them or those of one tab type (a
     * registrarqueuetypes id, as assetTypeTabsRead returns them).
     */
    private List<TabBean> readTabs(DBconnection pConn, long pAssetID, long pTabTypeID) throws Exception {
        List<TabBean> lTabs = new ArrayList<TabBean>();
        DBcursorEx lCursor = null;
        try {
            // The tab type filter is added to the SQL only for a positive id, and the second
            // parameter is bound only in that case; the placeholders and setLong calls must stay
            // in step.
            lCursor = pConn.getNativeConnection().prepareCursor(
                "select t.name, r.approvedbyid, r.approveddate from registrarqueues r, registrarqueuetypes t"
                    + " where t.id = r.queuetype and r.assetid = ?" + (pTabTypeID > 0 ? " and t.id = ?" : "")
                    + " order by t.sortorder");
            lCursor.setLong(1, pAssetID);
            if (pTabTypeID > 0) {
                lCursor.setLong(2, pTabTypeID);
            }
            // A false doSelect skips the loop, so the method returns an empty list.
            boolean lRc = lCursor.doSelect();
            while (lRc && lCursor.fetch()) {
                TabBean lTab = new TabBean();
                lTab.setTabname(lCursor.getString("name"));
                long lApprover = lCursor.getLong("approvedbyid");
                // An approver id of 0 or below marks an unapproved tab; its name and date then
                // stay unset.
                if (lApprover > 0) {
                    // One user load per approved row; an approver that no longer loads leaves the
                    // name null while the date is still set.
                    CMEESecUser lUser = CMEESecUserFactory.getInstance().load(pConn, lApprover, false);
                    lTab.setApprovedByName(lUser == null ? null : lUser.getDisplayName());
                    lTab.setApprovedDate(lCursor.getDate("approveddate"));
                }
                lTabs.add(lTab);
            }
        } finally {
            if (lCursor != null) {
                // Released in finally, so a failed query or user load does not leave the cursor
                // open.
                lCursor.cleanup();
            }
        }
        return lTabs;
    }

    public TabBean[] assetTabsRead(AuthTokenBean pAuthTokenBean, long pAssetId) throws OpenAPIException {
        return execute(pAuthTokenBean, 7018, false, (c, u) -> {
            readAsset(c, u, pAssetId, VIEW);
            // A type id of 0 makes readTabs return every tab of the asset.
            List<TabBean> lTabs = readTabs(c, pAssetId, 0);
            return lTabs.toArray(new TabBean[lTabs.size()]);
        });
    }

    public TabBean assetTabRead(AuthTokenBean pAuthTokenBean, long pAssetId, long pTabTypeBeanId)
        throws OpenAPIException {
        return execute(pAuthTokenBean, 7018, false, (c, u) -> {
            readAsset(c, u, pAssetId, VIEW);
            // A type id of 0 or below is not passed on, because readTabs would return all tabs; it
            // fails like an unknown tab.
            List<TabBean> lTabs = pTabTypeBeanId > 0 ? readTabs(c, pAssetId, pTabTypeBeanId) : null;
            if (lTabs == null || lTabs.isEmpty()) {
                throw new OpenAPIException(OAPIMessages.ERR_ASSET_TAB_UNABLE_TO_BE_READ);
            }
            // If the asset has several rows of that type, only the first in sort order is
            // returned.
            return lTabs.get(0);
        });
    }

    public void assetTabApprove(AuthTokenBean pAuthTokenBean, long pAssetId, long pTabId) throws OpenAPIException {
        approveTab(pAuthTokenBean, pAssetId, pTabId, true);
    }

    public void assetTabUnapprove(AuthTokenBean pAuthTokenBean, long pAssetId, long pTabId) throws OpenAPIException {
        approveTab(pAuthTokenBean, pAssetId, pTabId, false);
    }

    /** pTabTypeID names the tab by its type; an asset gets its tabs when it is accepted. */
    private void approveTab(AuthTokenBean pAuthToken, long pAssetID, long pTabTypeID, boolean pApprove)
        throws OpenAPIException {
        // Needs the approve right; pTabTypeID is matched against the queue type, not a queue row
        // id.
        changeAsset(pAuthToken, pAssetID, APPROVE, 7000, (c, u, a) -> {
            long lQueueID = 0;
            DBcursorEx lCursor = null;
            try {
                // Finds the asset's registrar queue row for that tab type; if there are several,
                // the first fetched is used.
                lCursor = c.getNativeConnection().prepareCursor(
                    "select id from registrarqueues where assetid = ? and queuetype = ?");
                lCursor.setLong(1, pAssetID);
                lCursor.setLong(2, pTabTypeID);
                if (lCursor.doSelect() && lCursor.fetch()) {
                    lQueueID = lCursor.getLong("id");
                }
            } finally {
                if (lCursor != null) {
                    lCursor.cleanup();
                }
            }
            // 0 means no row matched: the asset has no tab of that type.
            if (lQueueID == 0) {
                throw new OpenAPIException(OAPIMessages.ERR_ASSET_TAB_UNABLE_TO_BE_READ);
            }
            // Approving stores the caller as approver and unapproving stores 0; the last argument
            // is the caller in both cases.
            RegistrarQueueUtil.save(c, lQueueID, pApprove ? u.getID() : 0, u.getID());
        });
    }

    /**
     * One element for each field of the named tab of the asset type's editor layout, with its
     * value read from the asset XML at the field's xml-mapping: the text, or the XML of an element
     * that holds others.
     */
    public AssetMetadataElement[] assetReadTabMetadata(AuthTokenBean pAuthTokenBean, long pAssetId, String pTabName)
        throws OpenAPIException {
        return execute(pAuthTokenBean, 7018, false, (c, u) -> {
            Asset lAsset = readAsset(c, u, pAssetId, VIEW);
            // The editor layout of the asset's type supplies the tabs and their fields.
            Document lLayout = XmlUtil.createDocument(AssetTypeFactory.getInstance().get(c, lAsset.getTypeID()).getEditorXML());
            // The asset XML is wrapped in cmee and assets elements, so each field's xml-mapping is
            // evaluated under that root.
            Document lData = XmlUtil.createDocument("<cmee><assets>" + lAsset.toXML(c) + "</assets></cmee>");
            for (Object lTab : lLayout.getRootElement().getChild("tabs").getChildren("tab")) {
                // Tab names match exactly, case included, and the first match ends the call.
                if (!((Element) lTab).getAttributeValue("name").equals(pTabName)) {
                    continue;
                }
                List<AssetMetadataElement> lElements = new ArrayList<AssetMetadataElement>();
                for (Object lField : ((Element) lTab).getChildren()) {
                    String lMapping = ((Element) lField).getAttributeValue("xml-mapping");
                    // Children without an xml-mapping get no element in the result.
                    if (lMapping == null) {
                        continue;
                    }
                    AssetMetadataElement lElement = new AssetMetadataElement();
                    lElement.setDisplayName(((Element) lField).getAttributeValue("display-name"));
                    lElement.setXmlMapping(lMapping);
                    Element lValue = XmlUtil.findXPathExpr(lData, lMapping);
                    // A mapping that finds nothing leaves the value null, but the element is still
                    // returned with its display name and mapping.
                    if (lValue != null) {
                        // Example: <name>x</name> gives x, while <contact><mail>m</mail></contact>
                        // gives the XML of contact.
                        lElement.setValue(lValue.getChildren().isEmpty() ? lValue.getText() : XmlUtil.createXmlString(lValue));
                    }
                    lElements.add(lElement);
                }
                return lElements.toArray(new AssetMetadataElement[lElements.size()]);
            }
            // Reached only when no tab of that name exists in the layout.
            throw new OpenAPIException(OAPIMessages.ERR_ASSET_TAB_UNABLE_TO_BE_READ);
        });
    }

    // ---- queries and evaluation ----

    /** The assets matching the criteria that the user may see; 107 without criteria. */
    private List search(AuthTokenBean pAuthToken, AssetCriteria pCriteria) throws OpenAPIException {
        if (pCriteria == null) {
            throw new OpenAPIException(OAPIMessages.ERR_INVALID_CRITERIA);
        }
        // Runs as a read, without a transaction; the user id restricts the result to assets the
        // user may see.
        return execute(pAuthToken, 7015, false,
            (c, u) -> new AssetSearch().assetSearch(c, pCriteria, u.getID(), false));
    }

    public Asset[] assetQuery(AuthTokenBean pAuthToken, AssetCriteria pCriteria) throws OpenAPIException {
        List lAssets = search(pAuthToken, pCriteria);
        // The limit applies after the search has run, and only the full asset array is limited;
        // summaries and counts are not.
        checkMaximum(lAssets.size());
        return (Asset[]) lAssets.toArray(new Asset[lAssets.size()]);
    }

    public AssetSummary[] assetQuerySummary(AuthTokenBean pAuthToken, AssetCriteria pCriteria)
        throws OpenAPIException {
        List lAssets = search(pAuthToken, pCriteria);
        AssetSummary[] lSummaries = new AssetSummary[lAssets.size()];
        for (int i = 0; i < lSummaries.length; i++) {
            lSummaries[i] = new AssetSummary((Asset) lAssets.get(i));
        }
        return lSummaries;
    }

    public int assetQueryCount(AuthTokenBean pAuthToken, AssetCriteria pCriteria) throws OpenAPIException {
        // Counts by running the full search and taking the size of its result.
        return search(pAuthToken, pCriteria).size();
    }

    /**
     * Runs EVALUATION_SYNC_UPDATE (7052 for any other name) over the asset the criteria name by id
     * or uuid (7051 without criteria). The key is "true" when ALSync may overwrite the asset and its
     * model members, the value says why not.
     */
    public KeyValuePair assetEvaluate(AuthTokenBean pAuthToken, AssetCriteria pCriteria, String pEvaluationName)
        throws OpenAPIException {
        // Both checks run before execute, so they fail without the token being validated.
        if (pCriteria == null || pCriteria.getSearchTerms().length == 0) {
            throw new OpenAPIException(OAPIMessages.ERR_ASSET_EVALUATE_MISSING_CRITERIA);
        }
        // The name matches regardless of case; a null name fails and shows as "null" in the
        // message.
        if (!EVALUATION_SYNC_UPDATE.equalsIgnoreCase(pEvaluationName)) {
            throw new OpenAPIException(OAPIMessages.ERR_ASSET_EVALUATE_NOT_FOUND, "ERROR", String.valueOf(pEvaluationName));
        }
        return execute(pAuthToken, 7050, false, (c, u) -> {
            // One general evaluate right is checked, not a right on each asset.
            if (!AssetChecker.getInstance().canEvaluate(c, u)) {
                throw new OpenAPIException(OAPIMessages.ERR_USER_NO_PERMISSION);
            }
            // The ids of the assets ALSync may not overwrite; an empty array turns the key into
            // "true".
            Long[] lFrozen = AssetEvaluate.getAssetsSyncCannotOverwrite(c, u.getID(), pCriteria);
            // Example: two such ids give key "false" and an explanation built from those two ids;
            // none gives "true".
            return new KeyValuePair(String.valueOf(lFrozen.length == 0),
                AssetEvaluate.interpretAssetsForSyncUpdate(c, u.getID(), lFrozen));
        });
    }

    // ---- policies ----

    public Asset[] assetReadAppliedPolicies(AuthTokenBean pAuthToken, long pAssetID) throws OpenAPIException {
        return execute(pAuthToken, 7037, false, (c, u) -> {
            List lPolicies = readAsset(c, u, pAssetID, VIEW)._getAppliedPolicies(c);
            // A null list from the asset becomes an empty array.
            return lPolicies == null ? new Asset[0] : (Asset[]) lPolicies.toArray(new Asset[lPolicies.size()]);
        });
    }

    /**
     * Makes pPolicyIDs the primary side of the asset's "cmee.asset-policy.relationship"
     * relationship; 7037 when that relationship type is missing.
     */
    public Asset assetUpdateAppliedPolicies(AuthTokenBean pAuthToken, long pAssetID, long[] pPolicyIDs)
        throws OpenAPIException {
        return editAsset(pAuthToken, pAssetID, POLICY, 7000, (c, u, a) -> {
            // The relationship type's name comes from the settings, not from the code.
            String lName = SettingsBroker.getInstance().getStringSetting("cmee.asset-policy.relationship");
            Map lTypes = a._getRelationshipTypes(c);
            RelationshipType lType = null;
            for (Object lEach : lTypes.values()) {
                if (((RelationshipType) lEach).getName().equals(lName)) {
                    // Every type is scanned, so if several carry the name the last one wins; a
                    // clone is changed and then put back under its id, so the type object in the
                    // map is replaced rather than changed in place.
                    lType = (RelationshipType) ((RelationshipType) lEach).clone();
                }
            }
            if (lType == null) {
                throw new OpenAPIException(OAPIMessages.ERR_ASSET_UNABLE_TO_READ_APPLIED_POLICIES);
            }
            // A null array clears the primary side by setting it to an empty array.
            Long[] lIDs = new Long[pPolicyIDs == null ? 0 : pPolicyIDs.length];
            for (int i = 0; i < lIDs.length; i++) {
                lIDs[i] = Long.valueOf(pPolicyIDs[i]);
            }
            lType.setPrimaryIDs(lIDs);
            lTypes.put(Long.valueOf(lType.getID()), lType);
            // The map is set back on the asset, and editAsset saves it with the rest of the asset.
            a._setRelationshipTypes(lTypes);
        });
    }

    public String assetEvaluateAgainstAllPolicies(AuthTokenBean pAuthToken, long pAssetID) throws OpenAPIException {
        // Evaluation needs only the view right and runs without a transaction.
        return execute(pAuthToken, 7050, false, (c, u) -> PolicyHelper.evaluateAsset(c, readAsset(c, u, pAssetID, VIEW)));
    }

    public String assetEvaluateAgainstPolicy(AuthTokenBean pAuthToken, long pAssetID, long pPolicyAssetId)
        throws OpenAPIException {
        // Both the asset and the policy asset need the view right; whichever fails first ends the
        // call with its own code.
        return execute(pAuthToken, 7050, false, (c, u) -> PolicyHelper.evaluatePolicyAgainstAsset(
            readAsset(c, u, pAssetID, VIEW), readAsset(c, u, pPolicyAssetId, VIEW)));
    }

    // ---- compliance templates and projects ----

    /** The projects the compliance template pAsset is applied to. */
    public Project[] assetReadAppliedToProjects(AuthTokenBean pAuthToken, Asset pAsset) throws OpenAPIException {
        if (pAsset == null) {
            throw new OpenAPIException(OAPIMessages.ERR_NULL_ARG);
        }
        return execute(pAuthToken, 7034, false, (c, u) -> {
            List<Project> lProjects = new ArrayList<Project>();
            // Projects that no longer load are left out instead of failing the call.
            for (long lID : readAsset(c, u, pAsset.getID(), VIEW).getAppliedComplianceTemplateProjectsIDs()) {
                Project lProject = ProjectFactory.getInstance().getProject(c, lID);
                if (lProject != null) {
                    lProjects.add(lProject);
                }
            }
            return lProjects.toArray(new Project[lProjects.size()]);
        });
    }

    public void assetApplyToProjects(AuthTokenBean pAuthToken, String[] pProjectIDs, Asset pAsset)
        throws OpenAPIException {
        applyTemplate(pAuthToken, pProjectIDs, pAsset, true);
    }

    public void assetRemoveAppliedToProjects(AuthTokenBean pAuthToken, String[] pProjectIDs, Asset pAsset)
        throws OpenAPIException {
        applyTemplate(pAuthToken, pProjectIDs, pAsset, false);
    }

    /**
     * Applies the compliance template to the projects or takes it off them; 7036 when the asset is
     * no compliance template, 7035 for a project where the user may not apply templates.
     */
    private void applyTemplate(AuthTokenBean pAuthToken, String[] pProjectIDs, Asset pAsset, boolean pApply)
        throws OpenAPIException {
        if (pAsset == null || pProjectIDs == null) {
            throw new OpenAPIException(OAPIMessages.ERR_NULL_ARG);
        }
        // Only the view right is checked on the template itself; each project gets its own check
        // below. The error code depends on the direction: 7032 to apply, 7033 to remove.
        editAsset(pAuthToken, pAsset.getID(), VIEW, pApply ? 7032 : 7033, (c, u, a) -> {
            if (!a._hasArcheType(c, ArcheTypeFactory.COMPLIANCE_TEMPLATE_ID)) {
                throw new OpenAPIException(OAPIMessages.ERR_ASSET_NOT_A_COMPLIANCE_TEMPLATE);
            }
            // LinkedHashSet keeps the current order and drops duplicates, so applying an
            // already-applied project or removing one that is absent changes nothing.
            Set<Long> lIDs = new LinkedHashSet<Long>();
            for (long lID : a.getAppliedComplianceTemplateProjectsIDs()) {
                lIDs.add(Long.valueOf(lID));
            }
            for (String lProjectID : pProjectIDs) {
                // Ids are trimmed first; a non-numeric id throws NumberFormatException, which
                // execute reports under the call's error code.
                long lID = Long.parseLong(lProjectID.trim());
                // Each project is checked before the set changes, so one refused project rolls
                // back the whole call.
                if (!ProjectChecker.canApplyTemplate(c, u, lID)) {
                    throw new OpenAPIException(OAPIMessages.ERR_ASSET_CANNOT_APPLY_COMPLIANCE_TEMPLATES);
                }
                if (pApply) {
                    lIDs.add(Long.valueOf(lID));
                } else {
                    lIDs.remove(Long.valueOf(lID));
                }
            }
            // Example: applied {3, 5} with apply ["5", " 8"] gives {3, 5, 8}; removing ["3"]
            // instead gives {5}.
            long[] lApplied = new long[lIDs.size()];
            int i = 0;
            for (Long lID : lIDs) {
                lApplied[i++] = lID.longValue();
            }
            a.setAppliedComplianceTemplateProjectsIDs(lApplied);
        });
    }

    /** The download address of a repository file, carrying the caller's token where it needs one. */
    public String repositoryFileTranslator(AuthTokenBean pAuthToken, FileInfo pFileInfo) throws OpenAPIException {
        if (pFileInfo == null) {
            throw new OpenAPIException(OAPIMessages.ERR_NULL_ARG);
        }
        // The caller's token string is handed to the download path builder; failures are reported
        // under code 100.
        return execute(pAuthToken, 100, false,
            (c, u) -> DownloadUtil.getDownloadPath(c, pFileInfo.getURI(), pAuthToken.getToken()));
    }

    // ---- asset metadata ----

    public void assetMetadataCreateDIME(AuthTokenBean pAuthToken, MetadataEntrySummary pMetadataEntrySummary)
        throws OpenAPIException {
        // The encoding name is handed on to extractMetadataPayload with the new flag set; the
        // update variants below pass false.
        saveMetadata(pAuthToken, pMetadataEntrySummary, "DIME", true);
    }

    public void assetMetadataCreateSwA(AuthTokenBean pAuthToken, MetadataEntrySummary pMetadataEntrySummary)
        throws OpenAPIException {
        saveMetadata(pAuthToken, pMetadataEntrySummary, "SwA", true);
    }

    /** Updates the entry's description and keeps its payload. */
    public void assetMetadataUpdate(AuthTokenBean pAuthToken, MetadataEntrySummary pMetadataEntrySummary)
        throws OpenAPIException {
        // A null encoding makes saveMetadata reuse the stored blob instead of reading an
        // attachment.
        saveMetadata(pAuthToken, pMetadataEntrySummary, null, false);
    }

    public void assetMetadataUpdateDIME(AuthTokenBean pAuthToken, MetadataEntrySummary pMetadataEntrySummary)
        throws OpenAPIException {
        saveMetadata(pAuthToken, pMetadataEntrySummary, "DIME", false);
    }

    public void assetMetadataUpdateSwA(AuthTokenBean pAuthToken, MetadataEntrySummary pMetadataEntrySummary)
        throws OpenAPIException {
        saveMetadata(pAuthToken, pMetadataEntrySummary, "SwA", false);
    }

    /** A stored metadata entry that belongs to an asset, else pErrorCode. */
    private IMetadataEntry readAssetMetadata(DBconnection pConn, long pEntryID, int pErrorCode) throws OpenAPIException {
        IMetadataEntry lEntry = metadataFactory.getMetadataEntry(pConn, pEntryID);
        // An entry that is missing, has no entity type, or whose type is not the asset type is
        // treated as not found.
        if (lEntry == null || lEntry._getEntityTypeDef() == null
            || lEntry._getEntityTypeDef().getID() != EntityTypeDefFactory.ENTITY_TYPE_ASSET) {
            throw new OpenAPIException(pErrorCode);
        }
        return lEntry;
    }

    /**
     * Saves the entry on the asset its summary names (entity id), with the payload attached to the
     * request in pEncoding, or with the stored payload when pEncoding is null.
     */
    private void saveMetadata(AuthTokenBean pAuthToken, MetadataEntrySummary pSummary, String pEncoding, boolean pNew)
        throws OpenAPIException {
        if (pSummary == null) {
            throw new OpenAPIException(OAPIMessages.ERR_NULL_ARG);
        }
        // The summary's entity id names the target asset, so the edit right is checked there
        // before any entry is read.
        changeAsset(pAuthToken, pSummary.getEntityID(), EDIT, 7039, (c, u, a) -> {
            IMetadataEntry lStored = null;
            if (pNew) {
                // A new entry has its id cleared, so any id the client sent is ignored.
                pSummary.setID(0L);
            } else {
                lStored = readAssetMetadata(c, pSummary.getID(), 7039);
                // An update must target an entry already on this asset; an entry belonging to
                // another asset is refused.
                if (lStored.getEntityID() != a.getID()) {
                    throw new OpenAPIException(OAPIMessages.ERR_ASSET_UNABLE_TO_SAVE_METADATA);
                }
            }
            // The entity type is forced to asset whatever the summary carried.
            pSummary.setEntityTypeDef("asset");
            IMetadataEntry lEntry = pSummary.createEntry();
            TempStreamHolder lPayload = null;
            try {
                if (pEncoding != null) {
                    lPayload = extractMetadataPayload(pEncoding);
                    lEntry.setBlob(lPayload.getInputStream());
                } else {
                    // lStored is set here, because the callers pass a null encoding only together
                    // with pNew false.
                    lEntry.setBlob(lStored.getBlob());
                }
                metadataFactory.saveMetadataEntry(c, lEntry);
            } finally {
                // Runs after the save has read the stream, whether the save succeeded or not.
                cleanupTempStream(lPayload);
            }
        });
    }

    public MetadataEntrySummary[] assetMetadataRead(AuthTokenBean pAuthToken, long pAssetID) throws OpenAPIException {
        // -1 means summaries only, with no attachments.
        return readMetadata(pAuthToken, pAssetID, -1);
    }

    public MetadataEntrySummary[] assetMetadataReadDIME(AuthTokenBean pAuthToken, long pAssetID)
        throws OpenAPIException {
        return readMetadata(pAuthToken, pAssetID, DIME);
    }

    public MetadataEntrySummary[] assetMetadataReadSwA(AuthTokenBean pAuthToken, long pAssetID)
        throws OpenAPIException {
        return readMetadata(pAuthToken, pAssetID, SWA);
    }

    /** The asset's entries; with a protocol (DIME or SWA) each payload is attached to the response in order. */
    private MetadataEntrySummary[] readMetadata(AuthTokenBean pAuthToken, long pAssetID, int pProtocol)
        throws OpenAPIException {
        return execute(pAuthToken, 8111, false, (c, u) -> {
            IMetadataEntry[] lEntries = metadataFactory.getMetadata(c, readAsset(c, u, pAssetID, VIEW));
            MetadataEntrySummary[] lSummaries = new MetadataEntrySummary[lEntries.length];
            for (int i = 0; i < lEntries.length; i++) {
                lSummaries[i] = (MetadataEntrySummary) lEntries[i].cloneSummary();
                // DIME and SWA attach each entry's blob in the same order as the summaries.
                if (pProtocol >= 0) {
                    try {
                        attachPayload(lEntries[i].getBlobStream(), pProtocol);
                    } catch (ImportExportException e) {
                        // Attachment failures are turned into their own code, which execute then
                        // passes on unchanged.
                        throw new OpenAPIException(OAPIMessages.ERR_UNABLE_TO_ATTACH_METADATA, e);
                    }
                }
            }
            return lSummaries;
        });
    }

    /** Deletes an entry of an asset; 7038 for an entry that belongs to no asset. */
    public void assetMetadataDelete(AuthTokenBean pAuthToken, long pMetadataEntryID) throws OpenAPIException {
        execute(pAuthToken, 7040, true, (c, u) -> {
            // The entry's own asset is looked up first and checked for the edit right before the
            // entry is deleted.
            readAsset(c, u, readAssetMetadata(c, pMetadataEntryID, 7038).getEntityID(), EDIT);
            metadataFactory.deleteMetadataEntry(c, pMetadataEntryID);
            return null;
        });
    }

    /**
     * Accepts a stored entry (by its id) onto the asset the summary names, moving it there with
     * its payload; the user needs the accept right on that asset.
     */
    public void assetMetadataAccept(AuthTokenBean pAuthToken, MetadataEntrySummary pMetadataEntrySummary)
        throws OpenAPIException {
        if (pMetadataEntrySummary == null) {
            throw new OpenAPIException(OAPIMessages.ERR_NULL_ARG);
        }
        // The right is checked on the destination asset that the summary names.
        changeAsset(pAuthToken, pMetadataEntrySummary.getEntityID(), ACCEPT, 7039, (c, u, a) -> {
            // Only the id and the target asset are taken from the summary; the stored entry keeps
            // its other fields and its payload.
            IMetadataEntry lEntry = metadataFactory.getMetadataEntry(c, pMetadataEntrySummary.getID());
            if (lEntry == null) {
                throw new OpenAPIException(OAPIMessages.ERR_ASSET_UNABLE_TO_SAVE_METADATA);
            }
            // The entry is re-typed as an asset entry and pointed at the destination before the
            // save.
            lEntry._setEntityTypeDef(EntityTypeDefFactory.getInstance().getEntityTypeDef("asset"));
            lEntry.setEntityID(a.getID());
            metadataFactory.saveMetadataEntry(c, lEntry);
        });
    }

    /**
     * Copies the first attachment of the current request into a temporary file and opens it; the
     * caller releases both with cleanupTempStream. pEncoding names the format the client attached
     * with (DIME or SwA); Axis decodes either. 7043 without an attachment, 7042 when it cannot be read.
     */
    public TempStreamHolder extractMetadataPayload(String pEncoding) throws OpenAPIException {
        // Reads the attachments of the request this thread is serving.
        Attachments lAttachments = getCurrentMessageContext().getRequestMessage().getAttachmentsImpl();
        if (lAttachments == null || lAttachments.getAttachmentCount() == 0) {
            throw new OpenAPIException(OAPIMessages.ERR_NO_METADATA_PAYLOAD_FOUND);
        }
        File lFile = null;
        try {
            // Only the first attachment is used; any others are ignored.
            AttachmentPart lPart = (AttachmentPart) lAttachments.getAttachments().iterator().next();
            // The file is also scheduled for deletion when the JVM exits.
            lFile = File.createTempFile("metadata", ".payload");
            lFile.deleteOnExit();
            OutputStream lOut = new BufferedOutputStream(new FileOutputStream(lFile));
            try {
                lPart.getDataHandler().writeTo(lOut);
            } finally {
                // Closed before the file is opened again, so the full payload is on disk before it
                // is read back.
                lOut.close();
            }
            // The holder owns both the open stream and the file, and cleanupTempStream releases
            // them.
            return new TempStreamHolder(new BufferedInputStream(new FileInputStream(lFile)), lFile);
        } catch (Exception e) {
            // On failure the partly written file is deleted at once.
            if (lFile != null) {
                lFile.delete();
            }
            throw new OpenAPIException(OAPIMessages.ERR_UNABLE_TO_DECODE_ATTACHED_METADATA, e);
        }
    }

    /** The Axis context of the request this thread serves. */
    public MessageContext getCurrentMessageContext() {
        // Axis binds this context to the thread that serves the request.
        return MessageContext.getCurrentContext();
    }
}
