package com.renrevik.cmee.openapi.service.subsystem;

import com.renrevik.cmee.entity.systemconfig.RepositoryHost;
import com.renrevik.cmee.entity.systemconfig.RepositoryType;
import com.renrevik.cmee.factory.RepositoryFactory;
import com.renrevik.cmee.openapi.databeans.ArtifactStoreBean;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.cmee.openapi.query.ArtifactStoreCriteria;
import com.renrevik.cmee.rbac.CMEEChecker;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.framework.exception.APIValidationException;
import com.renrevik.framework.exception.OpenAPIException;
import com.renrevik.util.Results;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This subsystem provides methods for manipulation Artifact Store objects via the
 * OpenAPI.
 *
 *  
 */
public class ArtifactStoreSubsystem extends SubsystemBase {

	protected static ArtifactStoreSubsystem mInstance = null;
	private static final String ALER_CMF = "ALER_CMF";
	private static final String RAW_SCM = "RAW_SCM";
	private static final long RAW_SCM_ID = 112;
	
	/**
	 * Singleton pattern access point
	 * @return the singleton
	 */
	public static synchronized ArtifactStoreSubsystem getInstance() {
		if ( mInstance == null ) {
			mInstance = new ArtifactStoreSubsystem();
		}
        return mInstance;

	}
	
	/**
	 * Validate the ArtifactStoreCriteria passed
	 * @param pArtifactStoreBean criteria to validate
	 * @return errors for blank host or basepath criteria
	 */
	private Results validateCriteria(ArtifactStoreCriteria pArtifactStoreBean) {
		// Both checks run so the caller sees every blank field at once; null and empty both count
		// as blank.
		Results lResults = new Results();
		
		if ( pArtifactStoreBean.getHostCriteria() == null ||
				pArtifactStoreBean.getHostCriteria().length() == 0) {
			lResults.addError("Host Critera", "Host Criteria cannot be blank");
		}
		if ( pArtifactStoreBean.getBasepathCriteria() == null ||
				pArtifactStoreBean.getBasepathCriteria().length() == 0) {
			lResults.addError("Basepath Critera", "Basepath Criteria cannot be blank");
		}
		
		
		return lResults;
		
	}
	
	/**
	 * Generate the name for the new ArtifactStore
	 * @param pName initial name
	 * @return name of format <initialname>-<currentmilliseconds>     
	 */
	private String createRepositoryHostName(String pName) {
		String lName = null;
		// For example "build01" becomes "build01-1234567890123". Two calls in the same millisecond
		// give the same name.
		lName = pName + "-" + System.currentTimeMillis();
		return lName;
	}
	/**
	 * This method is used to create and save a new instance of the RepositoryHost object based on 
	 * values passed in the ArtifactStoreCriteria.
	 *  
	 * @param pConn
	 * @param pArtifactStoreCriteria
	 * @return the saved RepositoryHost, null when the type ID is -1 (no such type)
	 */
	private RepositoryHost createNewRepositoryHost(DBconnection pConn, ArtifactStoreCriteria pArtifactStoreCriteria, long pTypeID) {
		RepositoryHost lRepositoryHost=null;
		if (pTypeID == -1) {
			return null;
		}
		try {
			long id = 0;
			long type = pTypeID;
			String hostname = pArtifactStoreCriteria.getHostCriteria();
			String path= pArtifactStoreCriteria.getBasepathCriteria();
			String username=null;
			String password=null;
			boolean useProxy=false;
			String lDownloadBasepath=null;
			String lVersionSpecifier=null;
			
			String name = createRepositoryHostName(hostname);
			lRepositoryHost = new RepositoryHost(id, name, type, 0, null, hostname, path, username, password, null, useProxy);
			lDownloadBasepath = pArtifactStoreCriteria.getDownloadBasepathCriteria();
			// An empty string rather than null is stored when no download base path is given.
			if (lDownloadBasepath !=null && lDownloadBasepath.length() > 0) {
				lRepositoryHost.setDownloadBasePath(lDownloadBasepath);
			} else {
				lRepositoryHost.setDownloadBasePath("");
			}
			lVersionSpecifier = pArtifactStoreCriteria.getVersionSpecifier();
			// The child type URI is set only for a non-empty version specifier.
			if ( lVersionSpecifier !=null && lVersionSpecifier.length() > 0) {
				lRepositoryHost.setChildTypeURI(lVersionSpecifier);
			}
			RepositoryFactory.getInstance().saveRepositoryHost(pConn,lRepositoryHost);
			
		} catch (Exception e) {
			// Any failure, including the save, becomes a RuntimeException carrying only the
			// message; artifactStoreQuery's generic catch turns it into error 100.
			throw new RuntimeException("ArtifactStoreSubsystem::createNewRepositoryHost - Unable to create new artifact store :" +  e.getMessage());
		}
		
		return lRepositoryHost;
		
	}
	
	/**
	 * Get the internal ALER CMF Artifact Store object
	 * @return RepositoryHost object named METADATAENTRY
	 */
	private RepositoryHost getInternalCMFRepositoryHost(DBconnection pConn, ArtifactStoreCriteria pArtifactStoreCriteria) {
		RepositoryHost lRepositoryHost = null;
		// Looked up by the fixed name METADATAENTRY; the criteria argument is not used.
		lRepositoryHost = RepositoryFactory.getInstance().getRepositoryHost(pConn, "METADATAENTRY");
		
		return lRepositoryHost;
	}
	/**
	 * This method will find the RepositoryHost objects that match the values
	 * passed in the ArtifactStoreCriteria and the type ID.
	 * @param pConn
	 * @param pArtifactStoreCriteria
	 * @return the matching RepositoryHost objects
	 */
	private List findRepositoryHosts(DBconnection pConn, ArtifactStoreCriteria pArtifactStoreCriteria, long pTypeID){
		List lListRepositoryHosts = null;
		RepositoryHost lTmpRepositoryHost = null;
		List lListMatchingRepositoryHosts = new LinkedList();
		// ALER_CMF ignores host, path and type ID and returns only the internal METADATAENTRY
		// host.
		if ( pArtifactStoreCriteria.getTypeCriteria() !=null && 
				pArtifactStoreCriteria.getTypeCriteria().equalsIgnoreCase(ALER_CMF) ) {
			lTmpRepositoryHost = this.getInternalCMFRepositoryHost(pConn, pArtifactStoreCriteria);
			lListMatchingRepositoryHosts.add(lTmpRepositoryHost);
		}else {
			lListRepositoryHosts = RepositoryFactory.getInstance().getRepositoryHosts(pConn);
			if ( lListRepositoryHosts !=null && lListRepositoryHosts.size() > 0 ) {
				for (int i=0; i<lListRepositoryHosts.size(); i++){
					lTmpRepositoryHost = (RepositoryHost)lListRepositoryHosts.get(i);
					// With exactly one search term and a type given, a host matches on type ID
					// alone; both inner branches apply that same test. Otherwise hostname
					// (ignoring case), path (exact) and type ID must all match.
					if ( pArtifactStoreCriteria.getSearchTerms().length == 1 && pArtifactStoreCriteria.getTypeCriteria() !=null) {
						if ( pArtifactStoreCriteria.getTypeCriteria().equalsIgnoreCase(RAW_SCM) && lTmpRepositoryHost.getType()==pTypeID) {
							// Skips a host already collected so the result holds each host once.
							if ( !lListMatchingRepositoryHosts.contains(lTmpRepositoryHost)){
								lListMatchingRepositoryHosts.add(lTmpRepositoryHost);
							}
						} else if ( lTmpRepositoryHost.getType()==pTypeID) {
							if ( !lListMatchingRepositoryHosts.contains(lTmpRepositoryHost)){
								lListMatchingRepositoryHosts.add(lTmpRepositoryHost);
							}
						}
					} else {
						if ( pArtifactStoreCriteria.getTypeCriteria() !=null && !pArtifactStoreCriteria.getTypeCriteria().equalsIgnoreCase(RAW_SCM) ) {
							// Whether or not the type is RAW_SCM, the host must match hostname
							// ignoring case, path exactly, and type ID.
							if ( lTmpRepositoryHost.getHostname().equalsIgnoreCase(pArtifactStoreCriteria.getHostCriteria()) &&
								lTmpRepositoryHost.getPath().equals(pArtifactStoreCriteria.getBasepathCriteria()) && 
								lTmpRepositoryHost.getType()==pTypeID){
								if ( !lListMatchingRepositoryHosts.contains(lTmpRepositoryHost)){
									lListMatchingRepositoryHosts.add(lTmpRepositoryHost);
								}
							}
						} else {
							if ( lTmpRepositoryHost.getHostname().equalsIgnoreCase(pArtifactStoreCriteria.getHostCriteria()) &&
									lTmpRepositoryHost.getPath().equals(pArtifactStoreCriteria.getBasepathCriteria()) && 
									lTmpRepositoryHost.getType()==pTypeID){
									if ( !lListMatchingRepositoryHosts.contains(lTmpRepositoryHost)){
										lListMatchingRepositoryHosts.add(lTmpRepositoryHost);
									}
								}
						}
					}
					
				}
			}
		}
		return lListMatchingRepositoryHosts;	
	}
	
	/**
	 * This method will attempt to find any ArtifactStore objects that contain the values
	 * passed in the ArtifactStoreCriteria and create one if it is not found based on the value for
	 * the pCreateIfMissing parameter.
	 * @param pAuthTokenBean
	 * @param pArtifactStoreCritera
	 * @param pCreateIfMissing
	 * @return the matching or newly created artifact stores
	 * @throws OpenAPIException
	 */
	public ArtifactStoreBean[] artifactStoreQuery(AuthTokenBean pAuthTokenBean, ArtifactStoreCriteria pArtifactStoreCritera, boolean pCreateIfMissing) throws OpenAPIException {
		validateAuthToken(pAuthTokenBean);
		Results lValidationResults = null;
		DBconnection lConn = null;
		ArtifactStoreBean lArtifactStoreBean =null;
		List lListRepositoryHosts = new LinkedList();
		List lListArtifactStoreBeans = new LinkedList();
		Iterator lIterator= null;
		RepositoryHost lRepositoryHost =null;
		long lTypeID;
		boolean lValidApplicationToken;
		try {
			try{
				// A rejected application token is not an error here; access then depends on the
				// user's permission to edit repository hosts.
				validateApplicationToken(pAuthTokenBean);
				lValidApplicationToken=true;
			} catch (Exception e) {
				lValidApplicationToken=false;   
			}
			lConn = getConnection(pAuthTokenBean);
			// Either a valid application token or edit permission is needed; anything else ends in
			// error 4000.
			if ( lValidApplicationToken || CMEEChecker.canEditRepositoryHosts(lConn, getSecUser(pAuthTokenBean))) {
				// A null or RAW_SCM type gives RAW_SCM_ID; an unknown name gives -1, which is
				// passed to the search, but no host is created with it.
				lTypeID = getTypeID(pArtifactStoreCritera.getTypeCriteria(),lConn);
				lListRepositoryHosts = findRepositoryHosts(lConn, pArtifactStoreCritera, lTypeID);
				//if repo hosts were found return them as beans
				if (lListRepositoryHosts !=null && lListRepositoryHosts.size() > 0) {
					lIterator = lListRepositoryHosts.iterator();
					while(lIterator.hasNext()) {
						lRepositoryHost = (RepositoryHost)lIterator.next();
						lArtifactStoreBean = new ArtifactStoreBean();
						lArtifactStoreBean.setId(lRepositoryHost.getID());
						lArtifactStoreBean.setName(lRepositoryHost.getName());
						lArtifactStoreBean.setHost(lRepositoryHost.getHostname());
						// The internal host always reports base path "/" whatever path it has
						// stored.
						if ( lRepositoryHost.getName().equals("METADATAENTRY")){
							lArtifactStoreBean.setBasePath("/");
						} else {
							lArtifactStoreBean.setBasePath(lRepositoryHost.getPath());
						}
						lArtifactStoreBean.setDownloadBasePath(lRepositoryHost.getDownloadBasePath());
						
						lListArtifactStoreBeans.add(lArtifactStoreBean);
					}
				} else {
					//might need to create the RepositoryHost of type if pCreateIfMissing is true
					if (pCreateIfMissing) {
						//first validate criteria
						lValidationResults = validateCriteria(pArtifactStoreCritera);
						if (lValidationResults.isSuccess() ) {
							lRepositoryHost = createNewRepositoryHost(lConn, pArtifactStoreCritera, lTypeID);
							if ( lRepositoryHost !=null ) {
								//set values on the artifact store bean and return it in the list
								lArtifactStoreBean = new ArtifactStoreBean();
								lArtifactStoreBean.setId(lRepositoryHost.getID());
								lArtifactStoreBean.setName(lRepositoryHost.getName());
								lArtifactStoreBean.setHost(lRepositoryHost.getHostname());
								lArtifactStoreBean.setBasePath(lRepositoryHost.getPath());
								lArtifactStoreBean.setDownloadBasePath(lRepositoryHost.getDownloadBasePath());
								lListArtifactStoreBeans.add(lArtifactStoreBean);
							} else {
								throw new OpenAPIException(OAPIMessages.ERR_ARTIFACTSTORE_UNABLE_TO_CREATE_NEW_ARTIFACT_STORE);
							}
						} else {
							// Criteria are checked only on the create path; a search with blank
							// host or path just finds nothing.
							throw new APIValidationException(13000, lValidationResults);
						}
					}
				}
				
			} else {
				throw new OpenAPIException(OAPIMessages.ERR_USER_NO_PERMISSION);
			}
		} catch ( OpenAPIException oex){
			throw oex;
		} catch (Exception ex) {
			DebugLog.getInstance().printStackTrace(ex);
			throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, ex);
		} finally {
			cleanupConnection(lConn);
		}
		// When nothing is found and pCreateIfMissing is false, the result is an empty array rather
		// than an error.
		return (ArtifactStoreBean[])lListArtifactStoreBeans.toArray(new ArtifactStoreBean[0]);
	}
	
	/**
	 * Resolve the repository type ID for the type name; a missing or RAW_SCM type
	 * maps to RAW_SCM_ID, an unknown name to -1
	 */
	private long getTypeID(String type, DBconnection pConn) {
		long typeID=-1;
		// A null type is treated the same as RAW_SCM.
		if ( type == null || type.equalsIgnoreCase(RAW_SCM)){
			typeID=RAW_SCM_ID;
		} else {
			List types = RepositoryFactory.getInstance().
				getRepositoryTypes(pConn);
			for (int i=0; i<types.size(); i++) {
				RepositoryType rt = (RepositoryType) types.get(i);
				// The first type whose name matches ignoring case wins.
				if ( rt.getName().equalsIgnoreCase(type) ) {
					typeID=rt.getID();
					break;
				}
			}
			
		}
		return typeID;
	}
}
