package com.renrevik.cmee.openapi.service.subsystem;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.AssetSummary;
import com.renrevik.cmee.entity.extraction.Extraction;
import com.renrevik.cmee.entity.sfid.SFIDCandidate;
import com.renrevik.cmee.entity.sfid.SFIDFactory;
import com.renrevik.cmee.entity.sfid.SFIDInfo;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.cmee.openapi.query.AssetCriteria;
import com.renrevik.cmee.rbac.AssetChecker;
import com.renrevik.cmee.rbac.ProjectChecker;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.authentication.LoginContextFactory;
import com.renrevik.enterprise.authentication.exception.AuthenticationException;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;
import com.renrevik.framework.exception.OpenAPIException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Subsystem providing the SFID services: usage tracking, SFID infos of assets,
 * SFID candidate harvesting and extraction of assets by SFID.
 */
public class SfidSubsystem extends SubsystemBase {
    
    protected static SfidSubsystem mInstance = null;
   
    /**
     * Creates if necessary and returns the SfidSubsystem instance
     *
     * @return SfidSubsystem
     *
     */
    public static synchronized SfidSubsystem getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new SfidSubsystem();
        }
        return mInstance;
    }
    

    /**
     * This method is to inform the server the file(s) that are used on a host, together with their SFID. 
	 * The server will create a new usage information row for each file.
     * 
     * @param   pAuthToken
     *          The user's authorization token.
     * @param   pHostIPAddr
     *          The IP address of the host where the files reside.
     * @param   pHostName
     *          The name of the host where the files reside.
     * @param   pContextPath
     *          The context path of the applications where the files are used in the host.
     * @param   pFileNames
     *          The file names
     * @param   pSfids
     *          The SFIDs of the files.
     * 
     * There is a 1-to-1 mapping between pFileNames and pSfids. 
     * The array lengths of pFileNames and pSfids should be equal.
     *
     * @throws  OpenAPIException
     * 
     */
    public void sfidUsageCreate(AuthTokenBean pAuthToken, String pHostIPAddr, String pHostName, String pContextPath, String[] pFileNames, String[] pSfids)
        throws OpenAPIException{
        // initialize connection and cursor objects
        DBconnection lConn = null;
        DBcursorEx lCursor = null;
        String lSqlInsert = "INSERT INTO SFIDUSAGE (ID, SFID, IPADDR, HOSTNAME, FILENAME, CONTEXTPATH, CREATEDDATE) VALUES(?, ?, ?, ?, ?, ?, {fn NOW()})";
        
        if (pFileNames.length != pSfids.length){
        	throw new OpenAPIException(OAPIMessages.ERR_SFID_NUM_FILES_DOES_NOT_MATCH_NUM_SFIDS);
        }
        
        try{
        	lConn = getConnection(pAuthToken);
        	
        	beginTransaction(lConn);
                        
            lCursor = lConn.getNativeConnection().prepareCursor(lSqlInsert);
            
            for (int i = 0; i < pFileNames.length; i ++) {
            	lCursor.setLong(1, lConn.getNextID("SFIDUSAGE"));
            	lCursor.setString(2, pSfids[i]);
            	lCursor.setString(3, pHostIPAddr);
            	lCursor.setString(4, pHostName);
            	lCursor.setString(5, pFileNames[i]);
            	lCursor.setString(6, pContextPath);
            	lCursor.doSQL();            	
            }
             
            commit(lConn);
        }
        catch (Exception e){
        	// Write an entry to the log file.
            LoggableException lExc = new LoggableException(e);
            throw lExc;
        }
        finally{
        	// Perform all cleanup tasks
            if (lCursor != null)
            {
                lCursor.cleanup();
            }
            cleanupConnection(lConn);
        }
        
    }
    
    
    /**
     * This method is to inform the server that the files of a host are no longer used. 
     *  The server will delete the usage information rows of the host.
     * 
     * @param   pAuthToken
     *          The user's authorization token.
     * @param   pHostIPAddr
     *          The IP address of the host where the file resides.
     * @param   pHostName
     *          The name of the host where the file resides.
     * @param   pContextPath
     *          The context path of the applications where the file is used in the host.
     * 
     * Only the host IP is used as criteria to remove the usage information.
     * 
     *
     * @throws  OpenAPIException
     * 
     */
    public void sfidUsageDelete(AuthTokenBean pAuthToken, String pHostIPAddr, String pHostName, String pContextPath)
        throws OpenAPIException{
        // initialize connection and cursor objects
        DBconnection lConn = null;
        DBcursorEx lCursor = null;
        String lSql = null;
        
        try{
        	lConn = getConnection(pAuthToken);
        	
        	lCursor = lConn.getNewCursor();
        	
        	beginTransaction(lConn);
        	lSql = "DELETE FROM SFIDUSAGE WHERE IPADDR = " + lCursor.format(pHostIPAddr); 
        	
        	lCursor.doSQL(lSql);
        	
            commit(lConn);
        }
        catch (Exception e){
        	// Write an entry to the log file.
            LoggableException lExc = new LoggableException(e);
            throw lExc;
        }
        finally{
        	// Perform all cleanup tasks
            if (lCursor != null)
            {
                lCursor.cleanup();
            }
            cleanupConnection(lConn);
        }
    }
    
    /**
     * Adds an SFIDInfo for an asset. 
     *
     * @param pAuthToken AuthTokenBean that contains a session token for the current session
     * @param pSFID the SFIDInfo to add
     * @param assetID of asset on which to set a SFIDInfo.
     */
    public void addSFIDInfoToAsset(AuthTokenBean pAuthToken, SFIDInfo pSFID, long assetID)
        throws Exception
    {
        DBconnection lConn = null;
        try
        {
            lConn = getConnection(pAuthToken);
            // check if sfid services are enabled.
            boolean lHashEnabled = SettingsBroker.getInstance().getBooleanSetting("cmee.usagedetection.enable");
            if (!lHashEnabled)
            {
                throw new OpenAPIException(OAPIMessages.ERR_FEATURE_NOT_ENABLED);
            }

            // Check that user is currently logged in
            // and has the session token in the session bean.
            try
            {
                validateAuthToken(pAuthToken);
            }
            catch (OpenAPIException e) {
            	DebugLog.getInstance().printStackTrace(e);

                // Session token no longer valid so throw exception.
                throw e;
            }

            beginTransaction(lConn);
            
            SFIDFactory.getInstance().addSFIDInfo(lConn, pSFID, assetID);
            
            commit(lConn);
        }
        catch (Exception e) {
        	DebugLog.getInstance().printStackTrace(e);
            OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
            throw lExc;
        }
        finally
        {
            // Perform all cleanup tasks
            cleanupConnection(lConn);
        }
    }

    /**
     * Returns the SFIDInfos for a given Asset. 
     *
     * @param pAuthToken
     *         AuthTokenBean that contains a session token for the current session
     * @param assetID
     *         assetID of desired asset 
     * @return  The SFIDInfos for this asset in a SFIDInfo array.
     * @throws OpenAPIException
     */
    public SFIDInfo[] getSFIDInfosByAsset(AuthTokenBean pAuthToken, long assetID)
        throws Exception
    {
    	DBconnection lConn = null;
        try
        {
            lConn = getConnection(pAuthToken);
            // check if sfid services are enabled.
            boolean lHashEnabled = SettingsBroker.getInstance().getBooleanSetting("cmee.usagedetection.enable");
            if (!lHashEnabled)
            {
                throw new OpenAPIException(OAPIMessages.ERR_FEATURE_NOT_ENABLED);
            }

            // Check that user is currently logged in
            // and has the session token in the session bean.
            try
            {
                validateAuthToken(pAuthToken);
            }
            catch (OpenAPIException e) {
            	DebugLog.getInstance().printStackTrace(e);

                // Session token no longer valid so throw exception.
                throw e;
            }

            List hashInfos = SFIDFactory.getInstance().getSFIDInfos(lConn, assetID);
            
            return (SFIDInfo[])hashInfos.toArray(new SFIDInfo[0]);
        }
        catch (Exception e) {
        	DebugLog.getInstance().printStackTrace(e);
            OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
            throw lExc;
        }
        finally
        {
            // Perform all cleanup tasks
            cleanupConnection(lConn);
        }
    }
    
    /**
     * Returns the SFID values for a given Asset. 
     *
     * @param pAuthToken
     *         AuthTokenBean that contains a session token for the current session
     * @param assetID
     *         assetID of desired asset 
     * @return  The SFIDs for this asset in a string array.
     * @throws OpenAPIException
     */
    public String[] getSFIDValuesByAsset(AuthTokenBean pAuthToken, long assetID)
        throws Exception
    {
    	DBconnection lConn = null;
        try
        {
            lConn = getConnection(pAuthToken);
            // check if sfid services are enabled.
            boolean lHashEnabled = SettingsBroker.getInstance().getBooleanSetting("cmee.usagedetection.enable");
            if (!lHashEnabled)
            {
                throw new OpenAPIException(OAPIMessages.ERR_FEATURE_NOT_ENABLED);
            }

            // Check that user is currently logged in
            // and has the session token in the session bean.
            try
            {
                validateAuthToken(pAuthToken);
            }
            catch (OpenAPIException e) {
            	DebugLog.getInstance().printStackTrace(e);

                // Session token no longer valid so throw exception.
                throw e;
            }

            List hashInfos = SFIDFactory.getInstance().getSFIDInfos(lConn, assetID);
            
            String[] hashValues = new String[hashInfos.size()];
            
            for (int i=0; i < hashInfos.size(); i++){
            	hashValues[i] = ((SFIDInfo)hashInfos.get(i)).getSFIDValue();
            }
            
            return hashValues;
        }
        catch (Exception e) {
        	DebugLog.getInstance().printStackTrace(e);
            OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
            throw lExc;
        }
        finally
        {
            // Perform all cleanup tasks
            cleanupConnection(lConn);
        }
    }

    /**
     * This method removes all SFIDs from an Asset.
     * @param pAuthToken The user's authorization token.
     * @param assetID of asset from which to remove SFIDs.
     */
    public void removeAllSFIDInfos(AuthTokenBean pAuthToken, long assetID)
        throws Exception
    {
    	DBconnection lConn = null;
        try
        {
            lConn = getConnection(pAuthToken);
            // check if sfid services are enabled.
            boolean lHashEnabled = SettingsBroker.getInstance().getBooleanSetting("cmee.usagedetection.enable");
            if (!lHashEnabled)
            {
                throw new OpenAPIException(OAPIMessages.ERR_FEATURE_NOT_ENABLED);
            }

            // Check that user is currently logged in
            // and has the session token in the session bean.
            try
            {
                validateAuthToken(pAuthToken);
            }
            catch (OpenAPIException e) {
            	DebugLog.getInstance().printStackTrace(e);

                // Session token no longer valid so throw exception.
                throw e;
            }

        	beginTransaction(lConn);
        	
            SFIDFactory.getInstance().removeAllSFIDs(lConn, assetID);
            
            commit(lConn);
        }
        catch (Exception e) {
        	DebugLog.getInstance().printStackTrace(e);
            OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
            throw lExc;
        }
        finally
        {
            // Perform all cleanup tasks
            cleanupConnection(lConn);
        }
    }
    
    /**
     * This method updates an asset's SFIDs.
     * 
     * Any previous SFIDs are removed.
     * 
     * @param pAuthToken
     *         AuthTokenBean that contains a session token for the current session
     * @param pSFIDs
     *         SFIDInfo array with the new SFIDs of the asset.
     * @param assetID
     *         assetID of desired asset.
     */
    public void updateAssetSFIDInfos(AuthTokenBean pAuthToken, SFIDInfo[] pSFIDs, long assetID)
        throws Exception
    {
    	DBconnection lConn = null;
        try
        {
            lConn = getConnection(pAuthToken);
            // check if sfid services are enabled.
            boolean lHashEnabled = SettingsBroker.getInstance().getBooleanSetting("cmee.usagedetection.enable");
            if (!lHashEnabled)
            {
                throw new OpenAPIException(OAPIMessages.ERR_FEATURE_NOT_ENABLED);
            }

            // Check that user is currently logged in
            // and has the session token in the session bean.
            try
            {
                validateAuthToken(pAuthToken);
            }
            catch (OpenAPIException e) {
            	DebugLog.getInstance().printStackTrace(e);

                // Session token no longer valid so throw exception.
                throw e;
            }
            
        	beginTransaction(lConn);
            
        	SFIDFactory.getInstance().removeAllSFIDs(lConn, assetID);
        	SFIDFactory.getInstance().addSFIDInfos(lConn, pSFIDs, assetID);
            
            commit(lConn);
        }
        catch (Exception e) {
        	DebugLog.getInstance().printStackTrace(e);
            OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
            throw lExc;
        }
        finally
        {
            // Perform all cleanup tasks
            cleanupConnection(lConn);
        }
    }
    
    /**
     * Returns the SFIDs for a given project. 
     *
     * The SFIDs of the assets of the project's extractions are collected.
     * 
     * @param pAuthToken
     *         AuthTokenBean that contains a session token for the current session
     * @param projectid
     *         projectID of desired project 
     * @return  The Sfids for this project in a string array.
     * @throws OpenAPIException
     */
    public String[] getSFIDValuesByProject(AuthTokenBean pAuthToken, long projectid)
        throws Exception
    {
    	Extraction[] extractions;
    	{ 
    		ExtractionSubsystem es = ExtractionSubsystem.getInstance();
    		extractions = es.extractionReadProjectExtractions(pAuthToken, projectid, true);
    	}
    	List hashValues = new ArrayList();
    	for (int i = 0; i < extractions.length; i++) {
    		long assetID = extractions[i].getAssetID();
    		String[] foundHashes = getSFIDValuesByAsset(pAuthToken, assetID);

    		// Copy the found hashes to the return list.
            hashValues.addAll(Arrays.asList(foundHashes));
    	}

    	// Create a String array to return the hashes in.
        String[] hashStrings = new String[hashValues.size()];
        // Copy the items into the return array.
        hashValues.toArray(hashStrings);

        return hashStrings;
    }
    
    /**
     * Returns the AssetSummaries for an array of SFIDs that match Asset level SFIDs. 
     *
     * The assets that match the SFID strings and can be extracted by the user are
     * extracted into the project.  The AssetSummaries of these assets are returned.
     * 
     * @param pAuthToken
     *         AuthTokenBean that contains a session token for the current session
     * @param projectid
     *         ID of the project into which the assets will be extracted. 
     * @param pSFIDs
     *         String[] that contains the SFID strings for which to find matches.
     * @return  An array of the AssetSummaries that match the input SFIDs
     * @throws OpenAPIException
     */
    public AssetSummary[] extractAssetsBySFIDValues(AuthTokenBean pAuthToken, long projectid, 
    		String[] pSFIDs)
        throws Exception
    {
    	Asset[] assets;
    	long[] assetIDs;
		List assetIDlist = new ArrayList();

		DBconnection lConn = null;
        try
        {
            lConn = getConnection(pAuthToken);
            
            // Check that user is currently logged in
            // and has the session token in the session bean.
            try
            {
                validateAuthorization(pAuthToken);
            }
            catch (OpenAPIException e) {
            	DebugLog.getInstance().printStackTrace(e);

                // Session token no longer valid so throw exception.
                throw e;
            }

			// Create the criteria object.
			AssetCriteria criteria = new AssetCriteria();

			criteria.setSFIDCriteria(pSFIDs);

			// Make the query, using the criteria.
			assets = AssetSubsystem.getInstance().assetQuery(pAuthToken, criteria);
			
			// Now, for each of the assets, see if the user can extract them.  If they can, then 
			// add their ID to the id list of assets to return.
			for (int i = 0 ; i < assets.length; i++) {
				// If the user can extract the asset.
				if(validateAuthorization(lConn, pAuthToken, "CAN_EXTRACT", assets[i], 0)){
					assetIDlist.add(new Long(assets[i].getID()));
				}
			}
			
			// Convert from List to long[], because that is what extractionCreate wants.
			assetIDs = new long[assetIDlist.size()];
			for (int i = 0; i < assetIDlist.size(); i++){
				assetIDs[i] = ((Long)assetIDlist.get(i)).longValue();
			}

			// Create a extraction with these assets in it.
	        ExtractionSubsystem extract = ExtractionSubsystem.getInstance();
	        extract.extractionCreate(pAuthToken, projectid, assetIDs);

	        // Create a summary for each returned asset
            AssetSummary[] keys = new AssetSummary[assetIDs.length];
            for (int i = 0; i < assetIDs.length; i++) {
                keys[i] = new AssetSummary(AssetFactory.getInstance().get(lConn, assetIDs[i]));
            }

    		return keys;			
        }   catch (OpenAPIException e) {
            throw e;
        }
        catch (Exception e) {
        	DebugLog.getInstance().printStackTrace(e);
            OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
            throw lExc;
        }
        finally
        {
            cleanupConnection(lConn);
        }
    }

    /**
     * This method is to ensure user is logged in to be allowed to do further
     * SfidSubsystem activities.
     * 
     * @param pAuthToken the token for this session
     * @throws OpenAPIException if the session can not be found or is not logged in
     */
    private void validateAuthorization(AuthTokenBean pAuthToken) throws OpenAPIException
    {
        ISecUser lUser = null;
        AuthTokenBean lRet = null;

        if (pAuthToken == null)
        {
            throw new OpenAPIException(OAPIMessages.ERR_AUTH_AUTHTOKEN_NULL);
        }
        try
        {
            lUser = LoginContextFactory
                    .getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT)
                    .authenticateToken(pAuthToken.getToken());
        }
        catch (LoggableException e)
        {
            e.log();
            throw new OpenAPIException(OAPIMessages.ERR_AUTH_AUTHENTICATING_USER, e);
        }
        catch (AuthenticationException ae)
        {
            throw new OpenAPIException(OAPIMessages.ERR_AUTH_AUTHENTICATING_USER, ae);
        }

        if (lUser == null)
        {
            throw new OpenAPIException(OAPIMessages.ERR_AUTH_UNABLE_TO_RETRIEVE_USER);
        }
    }
    
    /**
     * This method is to ensure user is logged in and has permission to effect the action
     * specified by pPermission. The pUser must be logged in
     * 
     * @param pConn
     *              Database connection
     *              pPermission The permission to be checked
     *              pAsset Asset for the transaction
     *              ID dependant on pPermission
     * @throws OpenAPIException if the session can not be found or is not logged in
     */
    private boolean validateAuthorization(DBconnection pConn, AuthTokenBean pAuthToken,
                                       String pPermission, Asset pAsset, long ID)
            throws OpenAPIException
    {
        boolean permission = false;
        
        if (pPermission.equalsIgnoreCase("CAN_VIEW"))
        {
            try {
                if (AssetChecker.getInstance().canView(pConn, getSecUser(pAuthToken),
                                                        pAsset))
                {
                    permission = true;
                } else {
                    permission = false;
                }
            } catch (Exception e)
            {
                OpenAPIException lExc = new OpenAPIException(
                        OAPIMessages.ERR_ASSET_CANNOT_GET, e);
                throw lExc;
            }
    	}
        if (pPermission.equalsIgnoreCase("CAN_EXTRACT"))
        {
        	Asset asset = null;
            try {
                if (AssetChecker.getInstance().canExtract(pConn, getSecUser(pAuthToken),
                        pAsset))
                {
                    permission = true;
                } else {
                    permission = false;
                }
            }
            catch (Exception e)
            {
                OpenAPIException lExc = new OpenAPIException(
                        OAPIMessages.ERR_ASSET_CANNOT_GET, e);
                throw lExc;
            }
        }
        if (pPermission.equalsIgnoreCase("CAN_EXTRACT_FILE"))
        {
        	try {
                if (AssetChecker.getInstance().canDownload(pConn, getSecUser(pAuthToken).getID(),
						pAsset.getID(), ID))
                {
                    permission = true;
                } else {
                    permission = false;
                }
            } catch (Exception e)
            {
                OpenAPIException lExc = new OpenAPIException(
                        OAPIMessages.ERR_ASSET_CANNOT_GET, e);
                throw lExc;
            }
        }

        if (pPermission.equalsIgnoreCase("CAN_EDIT_PROJECT")) {
        	try {
	            if (ProjectChecker.canEdit(pConn, getSecUser(pAuthToken).getID(), ID))
                {
	                permission = true;
                } else {
                    permission = false;
                }
	        } catch (Exception e)
            {
                OpenAPIException lExc = new OpenAPIException(
                    OAPIMessages.ERR_PROJECT_UNABLE_TO_EDIT_PROJECT, e);
                throw lExc;
            }
        }
        return permission;
    }

    /**
     * This method submits SFIDCandidates to the server for later
     * review and potential promotion into the official SFID Database.
     * 
     * The candidates that do not match existing SFIDs are saved.
     * 
     * @param   pAuthToken The authorization token for the session.
     *          SFIDCandidate[] pCandidates The SFIDCandidates being submitted.
     * @return  SFIDCandidate[] which contains those that were unmatched and saved.
     * 
     *
     * @exception     OpenAPIException If an error occurs.
     */
	public com.renrevik.cmee.entity.sfid.SFIDCandidate[] sfidCandidateSubmit(AuthTokenBean pAuthToken, com.renrevik.cmee.entity.sfid.SFIDCandidate[] pCandidates) 
			throws OpenAPIException
	{
		DBconnection lConn = null;
		try{
            lConn = getConnection(pAuthToken);
            
            // Check that user is currently logged in
            // and has the session token in the session bean.
            try
            {
                validateAuthorization(pAuthToken);
            }
            catch (OpenAPIException e) {
            	DebugLog.getInstance().printStackTrace(e);

                // Session token no longer valid so throw exception.
                throw e;
            }
            
        	beginTransaction(lConn);
            
            SFIDCandidate[] lCandidates = saveUnmatchedSFIDCandidates(lConn, pCandidates);
            
            commit(lConn);
            
            return lCandidates;
		}
        catch (OpenAPIException e) {
        	throw e;
        }
        catch (Exception e) {
        	DebugLog.getInstance().printStackTrace(e);
            OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
            throw lExc;
        }
        finally{
            cleanupConnection(lConn);
        }
	}
	
	/**
	 * The implementation of the method that saves the unmatched SFIDs.
	 * 
	 * @param pConn The connection to the database to use for this operation.
	 * 			 It is assumed that a Transaction has been started; the caller
	 *  			 performs the commit.
	 * @param pCandidates The candidates to be matched against existing SFIDs.
	 * @return The unmatched SFIDs saved to the database.
	 * @throws OpenAPIException With possible wrapped exceptions should 
     *         any one of the following occur:<br>
	 * 		 12002 Auto harvesting is disabled.<br>
	 * 		   100 An unknown error occurred.<br>
	 */
	private SFIDCandidate[] saveUnmatchedSFIDCandidates (DBconnection pConn, SFIDCandidate[] pCandidates)
	    throws OpenAPIException
	{
		SFIDCandidate[] ret = new SFIDCandidate[0];		
		SFIDCandidate[] lUnmatched;
		
		// It is assumed at this point that a transaction is available and
		// ready in the database connection.
		
		try
		{		
			// Check if the harvesting is enabled from the settings
			SettingsBroker broker = SettingsBroker.getInstance();
			boolean harvestingEnabled = broker.getBooleanSetting("cmee.sfid.harvesting.enable");

			if (!harvestingEnabled) {
				throw new OpenAPIException(OAPIMessages.ERR_SFID_HARVESTING_NOT_ENABLED);
			}
					    
			// Get the unmatched candidates back.
			lUnmatched = SFIDFactory.getInstance().findUnmatchedSFIDCandidates(pConn, pCandidates);
			
			for (int i = 0; i < lUnmatched.length; i++) {
				SFIDFactory.getInstance().saveSFIDCandidate(pConn, lUnmatched[i], true);
			}
		}
		catch (OpenAPIException e) {
			throw e; // We don't wrap OpenAPIExceptions.
		}
		catch (Exception e) {
			DebugLog.getInstance().printStackTrace(e);
			OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
            throw lExc;
		}
		
		ret = lUnmatched;
		
		return ret;
	}
	
	/**
	 * This method extracts assets with the given candidates. If the candidate does not
	 * match an existing SFID, it is saved, unless harvesting is disabled. All candidates
	 * are then used to extract the matching assets into the project.<br>
	 * <br>
	 * Throws:
	 * OpenAPIException - 1000: </br>
      * Authentication failed.</br>
	 * OpenAPIException - 1001: </br>
      * No user found for the authorization token.</br>
	 * OpenAPIException - 1002: </br>
      * Authentication token is null.</br>
	 * OpenAPIException - 7030: </br>
      * An unknown error has occurred trying to check access for this asset.</br>
	 * OpenAPIException - 12001: </br>
      * Error encountered while collecting the asset summaries.</br>
	 * OpenAPIException - 100: </br>
	 * 			An unknown error occurred.</br>
	 * 
	 * @param  pAuthToken - The AuthTokenBean who is making this
	 *         query request.
	 * @param  pProjectid - The project into which the assets are extracted.
	 * @param  pCandidates - The SFID candidates to query for.
	 * @param  pReturnAssetSummaries indicates if the method will 
	 *         return an array of AssetSummary, one for each asset 
	 *         returned by the extraction. If false, <b>null</b> is returned.
	 * @return The AssetSummaries of the extracted assets, or null
	 * @throws OpenAPIException if an error occurs.
	 */
	public AssetSummary[] extractAssetsBySFIDCandidates(AuthTokenBean pAuthToken, long pProjectid, 
			com.renrevik.cmee.entity.sfid.SFIDCandidate[] pCandidates, boolean pReturnAssetSummaries) 
			throws OpenAPIException {

		AssetSummary[] lAssetSummaries = null;
		DBconnection lConn = null;
			        
        try {
            // Check that user is currently logged in
            // and has the session token in the session bean.
            try {
                validateAuthorization(pAuthToken);                
            }
            catch (OpenAPIException e) {
            	DebugLog.getInstance().printStackTrace(e);

                // Session token no longer valid so throw exception.
                throw e;
            }

            lConn = getConnection(pAuthToken);
            
            // Save the unmatched candidates.
            try {
            	beginTransaction(lConn);
            	
            	saveUnmatchedSFIDCandidates(lConn, pCandidates);
            	
            	commit(lConn);
            }
            catch (OpenAPIException e) {
            	// Rethrow the exception unless the exception is the harvesting is disabled.
            	// In that case, the SFIDs are ignored and extraction continues for valid
            	// matches.
            	if (e.getServerErrorCode() != OAPIMessages.ERR_SFID_HARVESTING_NOT_ENABLED) {
            		throw e;
            	}
            }
            
            // Collect the SFID values of the candidates.
            String[] lSFIDValues = new String[pCandidates.length];
            
            for (int i = 0; i < lSFIDValues.length; i++) {
            	lSFIDValues[i] = pCandidates[i].getSFID();
            }
            
            lAssetSummaries = extractAssetsBySFIDValues(pAuthToken, pProjectid, lSFIDValues);
		}
		catch (OpenAPIException e) {
			throw e;
		}
        catch (Exception e) {
        	DebugLog.getInstance().printStackTrace(e);
            OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
            throw lExc;
        }
        finally {
            cleanupConnection(lConn);
        }
        
        if (pReturnAssetSummaries){
			// Collect the non-null asset summaries into the returned array.
			List lSummaries = new ArrayList();
			
			try {
				// Pick up the summaries.
				for (int i = 0; i < lAssetSummaries.length; i++) {
					if (lAssetSummaries[i] != null) {
						lSummaries.add(lAssetSummaries[i]);
					}
				}
			}
			catch (Exception e){
				throw new OpenAPIException(OAPIMessages.ERR_SFID_ERROR_CREATING_SUMMARIES, e);
			}
			
			return (AssetSummary[])lSummaries.toArray(new AssetSummary[0]);
        }else{
        	return null;
        }
	}
}
