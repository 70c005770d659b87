package com.oracle.artifact.subsystem;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.FileInfo;
import com.renrevik.cmee.entity.asset.FileType;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.databeans.RbacRegistrySecUserBean;
import com.renrevik.cmee.openapi.service.subsystem.ExtractionSubsystem;
import com.renrevik.cmee.openapi.service.subsystem.SubsystemBase;
import com.renrevik.cmee.rbac.AssetChecker;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.framework.exception.OpenAPIException;
import com.oracle.artifact.ArtifactCollectionFactory;
import com.oracle.artifact.download.ArtifactDownloader;
import com.oracle.artifact.retrieve.ArtifactRecord;
import com.renrevik.cmee.openapi.messages.OAPIMessages;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * These methods provide access to the Artifact Collection.
 */
public class ArtifactCollectionSubsystem extends SubsystemBase {
	
	/**
	 * Holds the one shared instance, created on first use by getInstance.
	 */
	protected static ArtifactCollectionSubsystem mInstance = null;
	
	// Default relationship type names used to find the endpoint and interface
	// assets related to an abstract service.
	public static final String SERVICE_TO_ENDPOINT_RELATIONSHIP = "Deployment-Deployed";
	public static final String SERVICE_TO_INTERFACE_RELATIONSHIP = "Service-Interface";

	/**
	 * After the first call, every call returns the same instance.
	 */
	public static synchronized ArtifactCollectionSubsystem getInstance() {
		if (mInstance == null) {
			mInstance = new ArtifactCollectionSubsystem();
		}
		return mInstance;
	}

	/**
	 * This method will retrieve the root artifacts of an Abstract Asset that
	 * are available to download.
	 * 
	 * @param pAuthToken contains a valid user id and password
	 * @param pAbstractAssetId id of the Abstract Asset
	 * @return root artifact assets available to download
	 * @throws OpenAPIException
	 */
	public Asset[] retrieveRootArtifacts(AuthTokenBean pAuthToken, long pAbstractAssetId) throws OpenAPIException {

		// validate auth token
		validateAuthToken(pAuthToken);
		// The token is validated and the user resolved before the try block, so a failure here
		// never reaches the connection cleanup.
		ISecUser lUser = getUser(pAuthToken);

		Asset[] lRoots = null;
		DBconnection lConn = null;
		try {
			// open connection
			lConn = getConnection(pAuthToken);

			// Roots are looked up for the resolved user's id, not taken from the token directly.
			List<ArtifactRecord> lRootList = ArtifactCollectionFactory.getInstance().getRootsAvailableToDownload(lConn, lUser.getID(),
					pAbstractAssetId);

			// The array matches the list size, so when there are no roots it has length zero. It
			// is never null on success.
			lRoots = new Asset[lRootList.size()];
			for (int i = 0; i < lRootList.size(); i++) {
				lRoots[i] = (lRootList.get(i)).getAsset();
			}
			return lRoots;

		} catch (OpenAPIException e) {
			throw e;
		} catch (Exception e) {
			throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
		} finally {
			// close connection
			cleanupConnection(lConn);
		}
	}

    /**
     * This method will retrieve the root artifacts of an Abstract Asset that
     * are available to download.
     *
     * @param pAuthToken contains a valid user id and password
     * @param pAbstractAssetId id of the Abstract Asset
     * @param pDefineRelationshipTypeName custom relationship type name for defines relationship
     * @return root artifact assets available to download
     * @throws OpenAPIException
     */
    public Asset[] retrieveRootArtifacts(AuthTokenBean pAuthToken, long pAbstractAssetId,
                                         String pDefineRelationshipTypeName)
            throws OpenAPIException {

        // validate auth token
        validateAuthToken(pAuthToken);
        ISecUser lUser = getUser(pAuthToken);

        Asset[] lRoots = null;
        DBconnection lConn = null;
        try {
            // open connection
            lConn = getConnection(pAuthToken);

            // This is the same as the two-argument form, except that the defines relationship name
            // is passed through to the root lookup.
            List<ArtifactRecord> lRootList = ArtifactCollectionFactory.getInstance().getRootsAvailableToDownload(lConn,
                    lUser.getID(), pAbstractAssetId, pDefineRelationshipTypeName);

            lRoots = new Asset[lRootList.size()];
            for (int i = 0; i < lRootList.size(); i++) {
                lRoots[i] = (lRootList.get(i)).getAsset();
            }
            return lRoots;

        } catch (OpenAPIException e) {
            throw e;
        } catch (Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        } finally {
            // close connection
            cleanupConnection(lConn);
        }
    }

	/**
	 * This method will retrieve the first root artifact of an Abstract Asset
	 * that is available to download.
	 * 
	 * @param pAuthToken contains a valid user id and password
	 * @param pAbstractAssetId id of the Abstract Asset
	 * @return root artifact asset available to download, or null if there is none
	 * @throws OpenAPIException
	 */
	public Asset retrieveLatestRootArtifact(AuthTokenBean pAuthToken, long pAbstractAssetId) throws OpenAPIException {
		// call method to get roots
		Asset[] lRetAsset = retrieveRootArtifacts(pAuthToken, pAbstractAssetId);
		// The first element is treated as the latest, so this depends on the order the factory
		// returns roots in. An empty result gives null instead of an exception.
		if (lRetAsset.length > 0) {
			return lRetAsset[0];
		} else {
			return null;
		}
	}
	
	/**
	 * This is shared by all DIME and SWA download methods, which differ only in the project id,
	 * the RBAC bean and the attachment argument they pass.
	 */
	protected InputStream retrieveArtifactCollection(AuthTokenBean pAuthToken, long pAbstractAssetId, 
			long pArtifactRootId, long pProjectId, RbacRegistrySecUserBean pRbacRegistrySecUserBean)  
		throws OpenAPIException {
		
		// validate auth token
		validateAuthToken(pAuthToken);
		ISecUser lUser = getUser(pAuthToken);
		
		DBconnection lConn = null;
		try {
			// open connection
			lConn = getConnection(pAuthToken);
			List<ArtifactRecord> lArtifactList = ArtifactCollectionFactory.getInstance()
					.getArtifactsAvailableToDownload(lConn, lUser.getID(),
							pAbstractAssetId, pArtifactRootId);
			// if the project exists, set up extraction
			if (pProjectId > 0) {
				// Each artifact's asset id is collected in list order. This runs only when
				// pProjectId is greater than 0, so a project id of 0 or below downloads without
				// recording usage.
				long[] lAssetIds = new long[lArtifactList.size()];
				int lCount = 0;
				for (ArtifactRecord lRecord : lArtifactList) {
					lAssetIds[lCount] = lRecord.getAssetID();
					lCount++;
				}
				// The extraction is created before the download stream is built, so if the
				// download step throws, the extraction created here is not undone by this method.
				ExtractionSubsystem.getInstance().extractionCreate(pAuthToken,
						pProjectId, lAssetIds, pRbacRegistrySecUserBean);
			}
			
			// This passes true to the downloader, while the single-root payload method passes
			// false.
			return (new ArtifactDownloader()).download(lConn, lArtifactList, true);
		} catch (OpenAPIException e) {
			throw e;
		} catch (Exception e) {
			throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
		} finally {
			// close connection
			cleanupConnection(lConn);
		}
	}

	/**
	 * This method will download the Artifact Collection into a zip file and put
	 * the resulting zip file in a DIME attachment.
	 * 
	 * @param pAuthToken contains a valid user id and password
	 * @param pAbstractAssetId id of the Abstract Asset
	 * @param pArtifactRootId id of the Root Artifact for download
	 * @throws OpenAPIException
	 */
	public void retrieveArtifactCollectionAsDIME(AuthTokenBean pAuthToken, long pAbstractAssetId, 
			long pArtifactRootId) throws OpenAPIException {
		// A project id of 0 and a null RBAC bean mean no extraction is recorded.
		InputStream lStream = retrieveArtifactCollection(pAuthToken, pAbstractAssetId, 
				pArtifactRootId, 0, null);
		// Every DIME method passes 0 here, and every SWA method passes 1.
		attachPayload(lStream, DIME);
		// note: do not cleanup the stream - the framework will do that
	}

	/**
	 * This method will download the Artifact Collection into a zip file and put
	 * the resulting zip file in a DIME attachment. The downloaded artifacts
	 * will be associated with the provided project. If no project is
	 * associated, supply a project id of 0.
	 * 
	 * @param pAuthToken contains a valid user id and password
	 * @param pAbstractAssetId id of the Abstract Asset
	 * @param pArtifactRootId id of the Root Artifact for download
	 * @param pProjectId if >0, then the artifacts downloaded will be recorded as
	 *        related to the provided project. Otherwise, the usage of these
	 *        artifacts will not be recorded.
     * @param pRbacRegistrySecUserBean optional, specifies the user and password for RBAC verification.
     *        can be null.
	 * @throws OpenAPIException
	 */
	public void retrieveAndRecordUsageOfArtifactCollectionAsDIME(AuthTokenBean pAuthToken, long pAbstractAssetId,
			long pArtifactRootId, long pProjectId, RbacRegistrySecUserBean pRbacRegistrySecUserBean) throws OpenAPIException {
		InputStream lStream = retrieveArtifactCollection(pAuthToken, pAbstractAssetId, 
				pArtifactRootId, pProjectId, pRbacRegistrySecUserBean);
		attachPayload(lStream, DIME);
		// note: do not cleanup the stream - the framework will do that
	}

	/**
	 * This method will download the Artifact Collection into a zip file and put
	 * the resulting zip file in a DIME attachment. The downloaded artifacts
	 * will be associated with the provided project. If no project is
	 * associated, supply a project id of 0.
	 * 
	 * @param pAuthToken contains a valid user id and password
	 * @param pAbstractAssetId id of the Abstract Asset
	 * @param pArtifactRootId id of the Root Artifact for download
	 * @param pProjectId if >0, then the artifacts downloaded will be recorded as
	 *        related to the provided project. Otherwise, the usage of these
	 *        artifacts will not be recorded.
	 * @throws OpenAPIException
	 */
	public void retrieveAndRecordUsageOfArtifactCollectionAsDIME(AuthTokenBean pAuthToken, long pAbstractAssetId,
			long pArtifactRootId, long pProjectId) throws OpenAPIException {
		InputStream lStream = retrieveArtifactCollection(pAuthToken, pAbstractAssetId, 
				pArtifactRootId, pProjectId, null);
		attachPayload(lStream, DIME);
		// note: do not cleanup the stream - the framework will do that
	}

	/**
	 * This method will download the Artifact Collection into a zip file and put
	 * the resulting zip file in a SWA attachment.
	 * 
	 * @param pAuthToken contains a valid user id and password
	 * @param pAbstractAssetId id of the Abstract Asset
	 * @param pArtifactRootId id of the Root Artifact for download
	 * @throws OpenAPIException
	 */
	public void retrieveArtifactCollectionAsSwa(AuthTokenBean pAuthToken, long pAbstractAssetId,
			long pArtifactRootId) throws OpenAPIException {
		InputStream lStream = retrieveArtifactCollection(pAuthToken, pAbstractAssetId, 
				pArtifactRootId, 0, null);
		// The returned stream is handed over without being closed.
		attachPayload(lStream, SWA);
		// note: do not cleanup the stream - the framework will do that
	}

	/**
	 * This method will download the Artifact Collection into a zip file and put
	 * the resulting zip file in a SWA attachment. The downloaded artifacts
	 * will be associated with the provided project. If no project is
	 * associated, supply a project id of 0.
	 * 
	 * @param pAuthToken contains a valid user id and password
	 * @param pAbstractAssetId id of the Abstract Asset
	 * @param pArtifactRootId id of the Root Artifact for download
	 * @param pProjectId if >0, then the artifacts downloaded will be recorded as
	 *        related to the provided project. Otherwise, the usage of these
	 *        artifacts will not be recorded.
	 * @throws OpenAPIException
	 */
	public void retrieveAndRecordUsageOfArtifactCollectionAsSwa(AuthTokenBean pAuthToken, long pAbstractAssetId,
			long pArtifactRootId, long pProjectId) throws OpenAPIException {
		InputStream lStream = retrieveArtifactCollection(pAuthToken, pAbstractAssetId, 
				pArtifactRootId, pProjectId, null);
		attachPayload(lStream, SWA);
		// note: do not cleanup the stream - the framework will do that
	}

	/**
	 * This method will download the Artifact Collection into a zip file and put
	 * the resulting zip file in a SWA attachment. The downloaded artifacts
	 * will be associated with the provided project. If no project is
	 * associated, supply a project id of 0.
	 * 
	 * @param pAuthToken contains a valid user id and password
	 * @param pAbstractAssetId id of the Abstract Asset
	 * @param pArtifactRootId id of the Root Artifact for download
	 * @param pProjectId if >0, then the artifacts downloaded will be recorded as
	 *        related to the provided project. Otherwise, the usage of these
	 *        artifacts will not be recorded.
     * @param pRbacRegistrySecUserBean optional, specifies the user and password for RBAC verification.
     *        can be null.
	 * @throws OpenAPIException
	 */
	public void retrieveAndRecordUsageOfArtifactCollectionAsSwa(AuthTokenBean pAuthToken, long pAbstractAssetId,
			long pArtifactRootId, long pProjectId, RbacRegistrySecUserBean pRbacRegistrySecUserBean) throws OpenAPIException {
		InputStream lStream = retrieveArtifactCollection(pAuthToken, pAbstractAssetId, 
				pArtifactRootId, pProjectId, pRbacRegistrySecUserBean);
		attachPayload(lStream, SWA);
		// note: do not cleanup the stream - the framework will do that
	}
	
	/**
	 * This method will download the most recent available root artifact as a
	 * DIME attachment.
	 * 
	 * @param pAuthToken contains a valid user id and password
	 * @param pAbstractAssetId id of the Abstract Asset
     * @return fileInfo for the retrieved payload
     * @throws OpenAPIException
	 */
	public FileInfo retrieveLatestRootArtifactPayloadAsDIME(AuthTokenBean pAuthToken, long pAbstractAssetId)
			throws OpenAPIException {
		
		// validate auth token
		validateAuthToken(pAuthToken);
		ISecUser lUser = getUser(pAuthToken);

		FileInfo lFileInfo = null;
		DBconnection lConn = null;
        // The downloader takes a list, so the single latest root record is wrapped in one.
        List<ArtifactRecord> lRootArtifactRecord = new ArrayList<ArtifactRecord>();

		try {
			// open connection
			lConn = getConnection(pAuthToken);

			ArtifactRecord lRecord = ArtifactCollectionFactory.getInstance().getLatestRootAvailableToDownload(lConn, lUser.getID(),
					pAbstractAssetId);
	
			lRootArtifactRecord.add(lRecord);

			InputStream lStream = (new ArtifactDownloader()).download(lConn, lRootArtifactRecord, false);
			// The FileInfo comes from the same record whose content is attached, so the returned
			// metadata describes that payload.
			lFileInfo = lRecord.getFileInfo();
			// This is attached with 0, like the other DIME methods.
			attachPayload(lStream, DIME);
			
			return lFileInfo;

		} catch (OpenAPIException e) {
			throw e;
		} catch (Exception e) {
			throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
		} finally {
			// close connection
			cleanupConnection(lConn);
		}
	}
	
    /**
     * Get latest available artifacts.
     * @param pAuthToken contains a valid user id and
     *          password.
     * @param pAbstractAssetId the asset ID for the Service or Process
     * @param pIsService true if querying on a Service, false if querying on a
     *          Process
     * @return FileInfo[] containing FileInfo object for each latest root
     * artifact of each related asset type
     * @throws OpenAPIException
     */
    public FileInfo[] getLatestArtifacts(AuthTokenBean pAuthToken,
            long pAbstractAssetId, boolean pIsService)
            		throws OpenAPIException {
    	// These defaults apply only through this overload. "Sync-Defines" is the defines
    	// relationship name it passes.
    	return getLatestArtifactsCustomRelationshipTypes(pAuthToken, pAbstractAssetId, pIsService, 
    			SERVICE_TO_ENDPOINT_RELATIONSHIP, SERVICE_TO_INTERFACE_RELATIONSHIP, 
    			"Sync-Defines");
    }

    /**
     * Get latest available artifacts.
     * @param pAuthToken contains a valid user id and
     *          password.
     * @param pAbstractAssetId the asset ID for the Service or Process
     * @param pIsService true if querying on a Service, false if querying on a
     *          Process
     * @param pEndpointRelType custom relationship type name for service to deployment relationship
     * @param pInterfaceRelType custom relationship type name for service to interface relationship
     * @param pDefineRelationshipTypeName custom relationship type name for defines relationship
     * @return FileInfo[] containing FileInfo object for each latest root
     * artifact of each related asset type
     * @throws OpenAPIException
     */
    public FileInfo[] getLatestArtifactsCustomRelationshipTypes(
    		AuthTokenBean pAuthToken, long pAbstractAssetId, boolean pIsService,
    		String pEndpointRelType, String pInterfaceRelType,
    		String pDefineRelationshipTypeName)
            throws OpenAPIException {

        validateAuthToken(pAuthToken);

        ISecUser lUser = getUser(pAuthToken);

        List<FileInfo> lFileInfos = new ArrayList<FileInfo>();
        DBconnection lConn = null;

        try {
            // open connection
            lConn = getConnection(pAuthToken);
            
            // verify the user is allowed to view the asset
            if (!AssetChecker.getInstance().canView(lConn, lUser, pAbstractAssetId)) {
                // This plain Exception is caught below and rethrown as an OpenAPIException with
                // code 100.
                throw new Exception("User unable to view asset " + pAbstractAssetId);
            }

            // if we're being asked for a Service.
            if (pIsService) {

                // The service path gathers root artifacts from related deployments and interfaces,
                // plus files from defining artifacts.
                Asset lServiceAsset = AssetFactory.getInstance().get(lConn, pAbstractAssetId);

                // Get the related Deployments and retrieve their files.
                List<Asset> lRelatedAssets =
                        lServiceAsset.getRelatedAssets(lConn, pEndpointRelType,
                                                       "PRIMARY");
                // Also include any Interfaces.
                lRelatedAssets.addAll(lServiceAsset.getRelatedAssets(lConn,
                                                                     pInterfaceRelType,
                                                                     "SECONDARY"));

                // Defining artifacts are read from the same service asset, on the SECONDARY side
                // of the defines relationship.
                List<Asset> lDefiningArtifacts = lServiceAsset.getRelatedAssets(lConn, pDefineRelationshipTypeName,
                                                                                "SECONDARY");
                for (Asset lAsset : lRelatedAssets) {
                    // Null entries are skipped, and each related asset gets its own view check,
                    // even though the service itself already passed one.
                    if (lAsset != null && AssetChecker.getInstance().canView(lConn, lUser, lAsset)) {
                        List<ArtifactRecord> lArtifacts = ArtifactCollectionFactory.getInstance().
                                    getRootsAvailableToDownload(lConn, lUser.getID(), lAsset.getID(), pDefineRelationshipTypeName);
                        for (ArtifactRecord lRecord : lArtifacts) {
                            FileInfo lInfo = lRecord.getFileInfo();
                            // The asset's type name is only a fallback. A file type already set on
                            // the FileInfo is left as it is.
                            FileType lType = new FileType();
                            lType.setType(lRecord.getAsset().getTypeName());
                            if (lInfo.getFileType() == null) {
                                lInfo.setFileType(lType);
                            }
                            lFileInfos.add(lInfo);
                        }
                    }

                }

                // Also include the files of each viewable defining artifact.
                for (Asset lAsset : lDefiningArtifacts) {
                    if (lAsset != null && AssetChecker.getInstance().canView(lConn, lUser, lAsset)) {

                        // Every file of a defining artifact is included, not just its root
                        // artifacts.
                        for (FileInfo lInfo : lAsset.getFiles()) {
                            if (lInfo.getFileType() == null) {
                                FileType lType = new FileType();
                                // This label is applied only when the file carries no type of its
                                // own.
                                lType.setType("Defining Artifact");
                                lInfo.setFileType(lType);
                            }

                            lFileInfos.add(lInfo);
                        }
                    }

                }
            }
            else {
                // we're being asked for a process
                ArtifactRecord lRecord =
                    ArtifactCollectionFactory.getInstance().getLatestRootAvailableToDownload(lConn, lUser.getID(),
                                                                                             pAbstractAssetId);
                // For a process, only the latest root of the abstract asset itself is returned,
                // and the relationship type arguments are not used.
                FileInfo lInfo = lRecord.getFileInfo();
                FileType lType = new FileType();
                lType.setType(lRecord.getAsset().getTypeName());
                if (lInfo.getFileType() == null) {
                    lInfo.setFileType(lType);
                }

                lFileInfos.add(lInfo);
            }

            // The result lists the files of the deployment assets first, then the interface
            // assets, then the defining artifacts. Duplicates are kept. If nothing is viewable,
            // the array has length zero rather than being null.
            return lFileInfos.toArray(new FileInfo[lFileInfos.size()]);
        } catch (OpenAPIException e) {
            throw e;

        } catch (Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);

        } finally {
            // close connection
            cleanupConnection(lConn);
        }
    }
	
}
