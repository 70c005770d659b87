package com.renrevik.cmee.openapi.service.subsystem;

import com.renrevik.cmee.entity.EntityID;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.AssetUsage;
import com.renrevik.cmee.entity.asset.AssetUsageType;
import com.renrevik.cmee.entity.asset.FileInfo;
import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.entity.extraction.Extraction;
import com.renrevik.cmee.entity.extraction.ExtractionDownload;
import com.renrevik.cmee.entity.project.Project;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.entity.survey.CMEESurveyTaken;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.factory.CMEESurveyTakenFactory;
import com.renrevik.cmee.factory.CategorizationFactory;
import com.renrevik.cmee.factory.ExtractionFactory;
import com.renrevik.cmee.factory.ProjectFactory;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.databeans.IExtractionBean;
import com.renrevik.cmee.openapi.databeans.RbacRegistrySecUserBean;
import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.cmee.rbac.AssetChecker;
import com.renrevik.cmee.rbac.ProjectChecker;
import com.renrevik.cmee.secureuser.CMEESecUser;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.authentication.LoginContextFactory;
import com.renrevik.enterprise.authentication.exception.AuthenticationException;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.exception.LoggableException;
import com.renrevik.framework.exception.OpenAPIException;
import com.renrevik.survey.entity.Answer;
import com.renrevik.survey.entity.SurveyTaken;
import com.renrevik.survey.factory.SurveyFactory;
import com.renrevik.survey.factory.SurveyTakenFactory;
import com.renrevik.util.Results;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ExtractionSubsystem extends SubsystemBase {

	ProjectFactory projectFactory = null;
	AssetFactory assetFactory = null;
	CategorizationFactory categorizationFactory = null;
	ExtractionFactory extractionFactory = null;
	SurveyTakenFactory surveyTakenFactory = null;
	
	private static ExtractionSubsystem mInstance = null;
	
	public static final long REJECTION_REASON_CAT_TYPE = 102;
	public static final long DEFAULTSURVEYID = 100;
	public static final String CAN_VIEW_ASSETS = "CAN_VIEW_ASSETS";
	public static final String CAN_VIEW = "CAN_VIEW";
	public static final String CAN_EXTRACT = "CAN_EXTRACT";
	public static final String CAN_EXTRACT_FILE = "CAN_EXTRACT_FILE";
	public static final String CAN_EDIT_PROJECT = "CAN_EDIT_PROJECT";
	
	
	/**
	 * get the singleton instance of this subsystem
	 * @return instance
	 */
	public static synchronized ExtractionSubsystem getInstance()
	{
		if (mInstance == null){
			mInstance = new ExtractionSubsystem();
		}

		return mInstance;
	}
	
	private ExtractionSubsystem(){
		projectFactory = ProjectFactory.getInstance();
		assetFactory = AssetFactory.getInstance();
		categorizationFactory = CategorizationFactory.getInstance();
		extractionFactory = ExtractionFactory.getInstance();
		surveyTakenFactory = SurveyTakenFactory.getInstance();
	}
	
	private void validateAuthorization(AuthTokenBean pAuthToken) throws OpenAPIException{
		
		ISecUser lUser=null;

		if (pAuthToken == null) {
			throw new OpenAPIException(OAPIMessages.ERR_AUTH_AUTHTOKEN_NULL);
		}

		try {
			lUser = LoginContextFactory.getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT).authenticateToken(pAuthToken.getToken());
		} catch (LoggableException o){
			o.log();
			throw new OpenAPIException(OAPIMessages.ERR_AUTH_AUTHENTICATING_USER,o);
		} catch (AuthenticationException ae){
			// If we get an AuthenticationException here, the token must be invalid...
			throw new OpenAPIException(OAPIMessages.ERR_AUTH_AUTHENTICATING_USER,ae);
		}
		
		if (lUser == null){
			throw new OpenAPIException(OAPIMessages.ERR_AUTH_UNABLE_TO_RETRIEVE_USER);
		} else {
			return;
		}
	}
	
	/**
	 * A generic way to check user privileges for a particular permission.
	 * 
	 * @param pConn
	 * @param pAuthToken
	 * @param pPermission
	 * @param pAsset
	 * @param ID used for projectID (for Project) or elementID (for File)
	 * @return
	 * @throws OpenAPIException
	 */
	private boolean validateAuthorization(DBconnection pConn, AuthTokenBean pAuthToken, String pPermission, Asset pAsset, long ID) throws OpenAPIException
	{
		boolean permission = false;
		
		if (pPermission.equalsIgnoreCase(CAN_VIEW_ASSETS)){
			try{
				if (AssetChecker.getInstance().canView(pConn, getSecUser(pAuthToken))){
					permission = true;
				} else {
					permission = false;
				}
			} catch (Exception e){
				OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_ASSET_CANNOT_GET, e);
				throw lExc;
			}
		}
			

		if (pPermission.equalsIgnoreCase(CAN_VIEW)){
			try{
				if (AssetChecker.getInstance().canView(pConn, getSecUser(pAuthToken), pAsset)){
					permission = true;
				} else {
					permission = false;
				}
			} catch (Exception e){
				OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_ASSET_CANNOT_GET, e);
				throw lExc;
			}
		}
			
		if (pPermission.equalsIgnoreCase(CAN_EXTRACT)){
			try{
				if (AssetChecker.getInstance().canExtract(pConn, getSecUser(pAuthToken), pAsset)){
					permission = true;
				} else {
					permission = false;
				}
			} catch (Exception e){
				OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_ASSET_CANNOT_GET, e);
				throw lExc;
			}
		}
		
		if (pPermission.equalsIgnoreCase(CAN_EXTRACT_FILE)){
			try{
				if (AssetChecker.getInstance().canDownload(pConn, getSecUser(pAuthToken).getID(), pAsset.getID(), ID)){
					permission = true;
				} else {
					permission = false;
				}
			} catch (Exception e){
				OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_ASSET_CANNOT_GET, e);
				throw lExc;
			}
		}
		
		if (pPermission.equalsIgnoreCase(CAN_EDIT_PROJECT)){
			try{
                if (ProjectChecker.canEdit(pConn, getSecUser(pAuthToken).getID(), ID)){
					permission = true;
                } else {
                	permission = false;
                }
			} catch (Exception e){
				OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_PROJECT_UNABLE_TO_EDIT_PROJECT, e);
				throw lExc;
			}
		}
		
		return permission;
	}

	/**
	 * extract assets for a project from the local repository for the logged in user.
	 * 
	 * @param pAuthToken
	 * @param pProjectID
	 * @param pAssetIDs
	 * @exception OpenAPIException is thrown if the project is not found or the user is not a user of it;
	 * if any of the specified assets are not available or cannot be extracted by the user;
	 * or any other unexpected condition that cannot be handled.
	 */
	public ExtractionDownload[] extractionCreate(AuthTokenBean pAuthToken, long pProjectID, long[] pAssetIDs) throws OpenAPIException
	{
		return extractionCreate(pAuthToken, pProjectID, pAssetIDs, null);
	}
	
	
	/**
	 * Get the list of users who's hidden assets are attached to a project.
	 * @param pAuthToken
	 * @param pProjectID
	 * @throws OpenAPIException
	 * @return RbacRegistrySecUserBean[] 
	 */
	public RbacRegistrySecUserBean[] extractionGetHiddenAssetUsers(AuthTokenBean pAuthToken, long pProjectID) throws OpenAPIException
	{
		List lList = new ArrayList();
		List lUsers = new ArrayList();
		
		DBconnection lConn = null;

		try{
			validateAuthToken(pAuthToken);
		} catch (OpenAPIException e){
			DebugLog.getInstance().printStackTrace(e);
			throw e;
		}
        
		try{
			lConn = getConnection(pAuthToken);
			
			lList = ExtractionFactory.getInstance().getHiddenUsages(lConn, pAuthToken._getUserID(), pProjectID);

			for(int i = 0; i < lList.size(); i++)
			{
				Extraction lEx = (Extraction)lList.get(i);
				
				lEx.getPermittedUserIDs();
				
				for(int j = 0; j < lEx.getPermittedUserIDs().length; j++)
				{
					String lID = lEx.getPermittedUserIDs()[j];

					CMEESecUser lCmeeSecUser = null;
					RbacRegistrySecUserBean lRbacRegistrySecUserBean = null;

					lCmeeSecUser = CMEESecUserFactory.getInstance().load(lConn, Long.parseLong(lID), false);
					
					if(lCmeeSecUser != null)
					{
						lRbacRegistrySecUserBean = new RbacRegistrySecUserBean(lCmeeSecUser);
					}
					if (lRbacRegistrySecUserBean != null && !lUsers.contains(lRbacRegistrySecUserBean))
					{
						lUsers.add(lRbacRegistrySecUserBean);
					}
				}
			}

		} catch (Exception e){
			throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
		} finally {
			cleanupConnection(lConn);
		}

		return (RbacRegistrySecUserBean[])lUsers.toArray(new RbacRegistrySecUserBean[0]);
	}
	
	/**
	 * <p>extract assets for a project from the local repository. This version of extractionCreate is 
	 * used when an authorized user wants to create an extraction on behalf of another user.</p>
	 * @param pAuthToken
	 * @param pProjectID
	 * @param pAssetIDs
	 * @param pRbacRegistrySecUserBean
	 * @exception OpenAPIException is thrown if the project is not found or the user is not a user of it;
	 * if any of the specified assets are not available or cannot be extracted by the user;
	 * or any other unexpected condition that cannot be handled.
	 */
	public ExtractionDownload[] extractionCreate(AuthTokenBean pAuthToken
												,long pProjectID
												,long[] pAssetIDs
												,RbacRegistrySecUserBean pRbacRegistrySecUserBean) throws OpenAPIException
	{

		DBconnection lConn = null;
		
		try {

			lConn = this.getConnection(pAuthToken);

			try{
				validateAuthToken(pAuthToken);
			} catch (OpenAPIException e){
				DebugLog.getInstance().printStackTrace(e);
				throw e;
			}
            
			// Get preliminary objects using CMEE calls (user, project, and assets)
			// do this before txn. begins 

			CMEESecUser user=null;
			long userID;

			if(pRbacRegistrySecUserBean == null){
				userID = pAuthToken._getUserID();
			}
			else{
				userID = Long.parseLong((String)pRbacRegistrySecUserBean.getValue("ID"));
			}
			
			// Load the user
			user = CMEESecUserFactory.getInstance().load(lConn, userID);

			Project project = null;
			try{
				// Load the project
				project = projectFactory.getProject(lConn, pProjectID);
			} catch (NullPointerException e){
				throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_GET);
			}
			// Validate that the project is populated with underlying objects
			Results results = projectFactory.validate(lConn, project, false);
			if (!results.isSuccess()){
				throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_GET);
			}

			if (userID != pAuthToken._getUserID() && !validateAuthorization(lConn, pAuthToken, CAN_EDIT_PROJECT, null, pProjectID))
			{
				throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UNABLE_TO_EDIT_PROJECT);
			}

			// Validate the user is a legitimiate user of the project
			List projectUsers = projectFactory.getProjectUsers(lConn, pProjectID);
			if (projectUsers.isEmpty()){
				throw new OpenAPIException(OAPIMessages.ERR_EXTRACTION_USER_NOT_IN_PROJ);
			}
			for (int i = 0; i < projectUsers.size(); i++){
				ISecUser projectUser = (ISecUser)projectUsers.get(i);
				if (projectUser.getID() == user.getID()){
					break;
				}
				if (i == projectUsers.size()-1){
					throw new OpenAPIException(OAPIMessages.ERR_EXTRACTION_USER_NOT_IN_PROJ);
				}
			}

			List extractionDownloadList = new ArrayList();
			
			// Verify authorization for each asset separately
			List  assetIDs = new ArrayList();
			Asset asset = null;
			for (int i = 0; i < pAssetIDs.length; i++)
			{
				try{
					asset = assetFactory.get(lConn, pAssetIDs[i]);
				} catch (Exception e){
					OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_ASSET_CANNOT_GET, e);
					throw lExc;
				}
				
				if(!validateAuthorization(lConn, pAuthToken, CAN_EXTRACT, asset, 0))
				{
					throw new OpenAPIException(OAPIMessages.ERR_EXTRACTION_USER_DOES_NOT_HAVE_PERM);
				}
					
				assetIDs.add(new Long(pAssetIDs[i]));
			}

	 		beginTransaction(lConn); 			

			// extract the assets passed for that user/project combo
			extractionDownloadList = projectFactory.extractAssetsForUserForProject(lConn, user.getID(), pProjectID, assetIDs);

	 		commit(lConn);

			ExtractionDownload[] extractionDownloads = new ExtractionDownload[extractionDownloadList.size()];
			
			for (int i = 0; i < extractionDownloadList.size(); i++){
				extractionDownloads[i] = (ExtractionDownload)extractionDownloadList.get(i);
			}

			return extractionDownloads;
			
		} catch (OpenAPIException e){
			throw e;
		} catch (Exception e){
			DebugLog.getInstance().printStackTrace(e);
			OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
			throw lExc;
		} finally {
			cleanupConnection(lConn);
		}
		
	}

	/**
	 * change the extraction state of this extraction to the accepted state
	 * @param pAuthToken
	 * @return Extraction with new state
	 * @exception OpenAPIException thrown when the extraction is invalid, or the user may not 
	 * extract the asset or edit this project. 
	 */
	public Extraction extractionTentativelyAccept(AuthTokenBean pAuthToken, Extraction pExtraction) throws OpenAPIException
	{
		DBconnection lConn = null;
		
		try {
			lConn = getConnection(pAuthToken);

			try{
				validateAuthToken(pAuthToken);
			} catch (OpenAPIException e){
				DebugLog.getInstance().printStackTrace(e);
				throw e;
			}
            
			// Validate the extraction (correctly populated)
			Results results = extractionFactory.validate(lConn, pExtraction, false);
			if (!results.isSuccess()){
				throw new OpenAPIException(OAPIMessages.ERR_EXTRACTION_DOES_NOT_EXIST);
			}

			// validate the new state is one of the valid states configured.
			IExtractionBean lExtractionBean = new IExtractionBean();
			String lState = lExtractionBean.getAccepted();
			String[] stateList = lExtractionBean.getStates();
			for (int i=0; i<stateList.length; i++){
				if (lExtractionBean.getInProcess().equals(lState) ||
					lExtractionBean.getAccepted().equals(lState)){
					break;
				}
				if (i==stateList.length-1){
					throw new OpenAPIException(OAPIMessages.ERR_EXTRACTION_INVALID_STATE);
				}
			}

			Asset asset = assetFactory.get(lConn, pExtraction.getAssetID());

			if(!validateAuthorization(lConn, pAuthToken, CAN_EXTRACT, asset, 0))
			{
				throw new OpenAPIException(OAPIMessages.ERR_EXTRACTION_USER_DOES_NOT_HAVE_PERM);
			}

			if(!validateAuthorization(lConn, pAuthToken, CAN_EDIT_PROJECT, null, pExtraction.getProjectID()))
			{
				throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UNABLE_TO_EDIT_PROJECT);
			}

			beginTransaction(lConn);

			// If the pExtraction passes validation against the user then proceed to change the state of the extraction.
			pExtraction = extractionFactory.setExtractionState(lConn, pExtraction, lState);

	 		commit(lConn);

			return pExtraction;
			
		} catch (OpenAPIException e){
			throw e;
		} catch (Exception e){
			DebugLog.getInstance().printStackTrace(e);
			OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
			throw lExc;
		} finally {
			cleanupConnection(lConn);
		}
	}
	
	/**
	 * change the extraction state of this extraction to the in process state
	 * @param pAuthToken
	 * @return Extraction with new state
	 * @exception OpenAPIException thrown when the extraction is invalid, or the user may not 
	 * extract the asset or edit this project. 
	 */
	public Extraction extractionStillEvaluating(AuthTokenBean pAuthToken, Extraction pExtraction) throws OpenAPIException
	{
		DBconnection lConn = null;
		
		try {
			lConn = getConnection(pAuthToken);
            
			try{
				validateAuthToken(pAuthToken);
			} catch (OpenAPIException e){
				DebugLog.getInstance().printStackTrace(e);
				throw e;
			}
            
			// Validate the extraction (correctly populated)
			Results results = extractionFactory.validate(lConn, pExtraction, false);
			if (!results.isSuccess()){
				throw new OpenAPIException(OAPIMessages.ERR_EXTRACTION_DOES_NOT_EXIST);
			}

			// validate the new state is one of the valid states configured.
			IExtractionBean lExtractionBean = new IExtractionBean();
			String lState = lExtractionBean.getInProcess();
			String[] stateList = lExtractionBean.getStates();
			for (int i=0; i<stateList.length; i++){
				if (lExtractionBean.getInProcess().equals(lState) ||
					lExtractionBean.getAccepted().equals(lState)){
					break;
				}
				if (i==stateList.length-1){
					throw new OpenAPIException(OAPIMessages.ERR_EXTRACTION_INVALID_STATE);
				}
			}

			Asset asset = assetFactory.get(lConn, pExtraction.getAssetID());
			if(!validateAuthorization(lConn, pAuthToken, CAN_EXTRACT, asset, 0))
			{
				throw new OpenAPIException(OAPIMessages.ERR_EXTRACTION_USER_DOES_NOT_HAVE_PERM);
			}
			if(!validateAuthorization(lConn, pAuthToken, CAN_EDIT_PROJECT, null, pExtraction.getProjectID()))
			{
				throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UNABLE_TO_EDIT_PROJECT);
			}
			
			beginTransaction(lConn);

			// If the pExtraction passes validation against the user then proceed to change the state of the extraction.
			pExtraction = extractionFactory.setExtractionState(lConn, pExtraction, lState);

	 		commit(lConn);

			return pExtraction;
			
		} catch (OpenAPIException e){
			throw e;
		} catch (Exception e){
			DebugLog.getInstance().printStackTrace(e);
			OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
			throw lExc;
		} finally {
			cleanupConnection(lConn);
		}
	}

	/**
	 * change the extraction state of this extraction to the rejected state
	 * @param pAuthToken
	 * @return Extraction with new state
	 * @exception OpenAPIException thrown when the extraction is invalid, or the user may not 
	 * extract the asset or edit this project; this exception
	 * will also be thrown if there are missing required fields for the extraction, i.e.
	 * if no valid rejectionReason is specified or if rejectionComments are null or empty.
	 */
	public Extraction extractionReject(AuthTokenBean pAuthToken, Extraction pExtraction, Categorization pRejectionReason, String pRejectionComments) throws OpenAPIException
	{
		DBconnection lConn = null;
		
		try {
			lConn = getConnection(pAuthToken);
            
			try{
				validateAuthToken(pAuthToken);
			} catch (OpenAPIException e){
				DebugLog.getInstance().printStackTrace(e);
				throw e;
			}
            
			// Validate the extraction (correctly populated)
			Results results = extractionFactory.validate(lConn, pExtraction, false);
			if (!results.isSuccess()){
				throw new OpenAPIException(OAPIMessages.ERR_EXTRACTION_DOES_NOT_EXIST);
			}

			// validate the new state is one of the valid states configured.
			IExtractionBean lExtractionBean = new IExtractionBean();
			String lState = lExtractionBean.getRejected();
			String[] stateList = lExtractionBean.getStates();
			for (int i=0; i<stateList.length; i++){
				if (lExtractionBean.getRejected().equals(lState)){
					break;
				}
				if (i==stateList.length-1){
					throw new OpenAPIException(OAPIMessages.ERR_EXTRACTION_INVALID_STATE);
				}
			}

			// validate the rejection reason
			results = categorizationFactory.validateCategorization(lConn, pRejectionReason, false);
			if (!results.isSuccess()){
				throw new OpenAPIException(OAPIMessages.ERR_EXTRACTION_INVALID_REJECTION_REASON);
			}
			CategorizationType categorizationType = categorizationFactory.getCategorizationType(lConn, pRejectionReason.getTypeID());
			if (categorizationType.getID() != REJECTION_REASON_CAT_TYPE){
				throw new OpenAPIException(OAPIMessages.ERR_EXTRACTION_INVALID_REJECTION_REASON);
			}

			// validate rejectionComments
			if (pRejectionComments == null || pRejectionComments.equals("")){
				throw new OpenAPIException(OAPIMessages.ERR_EXTRACTION_NULL_REJECTION_COMMENTS);
			}

			Asset asset = assetFactory.get(lConn, pExtraction.getAssetID());
			if(!validateAuthorization(lConn, pAuthToken, CAN_EXTRACT, asset, 0))
			{
				throw new OpenAPIException(OAPIMessages.ERR_EXTRACTION_USER_DOES_NOT_HAVE_PERM);
			}

			if(!validateAuthorization(lConn, pAuthToken, CAN_EDIT_PROJECT, null, pExtraction.getProjectID()))
			{
				throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UNABLE_TO_EDIT_PROJECT);
			}

			beginTransaction(lConn);

			// If the pExtraction passes validation then proceed to change the state of the extraction.
			pExtraction = extractionFactory.setExtractionState(lConn, pExtraction, lState, pRejectionReason, pRejectionComments);

	 		commit(lConn);

			return pExtraction;
			
		} catch (OpenAPIException e){
			throw e;
		} catch (Exception e){
			DebugLog.getInstance().printStackTrace(e);
			OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
			throw lExc;
		} finally {
			cleanupConnection(lConn);
		}
	}
	
	/**
	 * update the survey for an extraction
	 * @param pAuthToken
	 * @param pExtraction to update the survey for
	 * @param pSurveyTaken to store on the extraction (asset) for this user's survey
	 * @return Extraction the updated extraction
	 * @exception OpenAPIException thrown when the user may not extract the asset or the extraction is invalid
	 */
	public Extraction extractionUpdateSurvey(AuthTokenBean pAuthToken, Extraction pExtraction, SurveyTaken pSurveyTaken) throws OpenAPIException
	{
		return extractionUpdateSurveyForUser(pAuthToken, pExtraction, pSurveyTaken, null);
	}

	/**
	 * update the survey for an extraction for the given user
	 * @param pAuthToken
	 * @param pExtraction to update the survey for
	 * @param pSurveyTaken to store on the extraction (asset) for this user's survey
	 * @param pRbacRegistrySecUserBean the user for whom this operation is being performed. Must be the same id as the extraction's user id. 
	 * @return Extraction the updated extraction
	 * @exception OpenAPIException thrown when the user may not extract the asset or the extraction is invalid
	 */
	public Extraction extractionUpdateSurveyForUser(AuthTokenBean pAuthToken, Extraction pExtraction, SurveyTaken pSurveyTaken, RbacRegistrySecUserBean pRbacRegistrySecUserBean) throws OpenAPIException
	{
		DBconnection lConn = null;
		
		try {
			lConn = getConnection(pAuthToken);

			try{
				validateAuthToken(pAuthToken);
			} catch (OpenAPIException e){
				DebugLog.getInstance().printStackTrace(e);
				throw e;
			}
            
			// get user, whose ID we believe to already be as on the associated extraction.
			CMEESecUser user=null;
			long userID;

			if(pRbacRegistrySecUserBean == null){
				userID = pAuthToken._getUserID();
			}
			else{
				userID = Long.parseLong((String)pRbacRegistrySecUserBean.getValue("ID"));
			}
			
			// Load the user
			user = CMEESecUserFactory.getInstance().load(lConn, userID);

			if (userID != pAuthToken._getUserID() && !validateAuthorization(lConn, pAuthToken, CAN_EDIT_PROJECT, null, pExtraction.getProjectID()))
			{
				throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UNABLE_TO_EDIT_PROJECT);
			}

			// validate user passed is same as the one on the extraction
			if (user.getID() != pExtraction.getUserID()){
				throw new OpenAPIException(OAPIMessages.ERR_EXTRACTION_USER_DOES_NOT_HAVE_PERM);
			}
			
			// Validate the extraction (correctly populated)
			Results results = extractionFactory.validate(lConn, pExtraction, false);
			if (!results.isSuccess()){
				throw new OpenAPIException(OAPIMessages.ERR_EXTRACTION_DOES_NOT_EXIST);
			}

			// ensure caller has a non-null pSurveyTaken objects to add to the extraction
			if (pSurveyTaken == null){
				throw new OpenAPIException(OAPIMessages.ERR_SURVEYTAKEN_DOES_NOT_EXIST);
			}

			Asset asset = assetFactory.get(lConn, pExtraction.getAssetID());
			if(!validateAuthorization(lConn, pAuthToken, CAN_EXTRACT, asset, 0))
			{
				throw new OpenAPIException(OAPIMessages.ERR_EXTRACTION_USER_DOES_NOT_HAVE_PERM);
			}

			// ensure the pSurveyTaken uses the default survey as its Survey
			pSurveyTaken.setSurvey(com.renrevik.survey.factory.SurveyFactory.getInstance().getSurvey(lConn, DEFAULTSURVEYID));

			Answer[] answers;
	 		beginTransaction(lConn); 			

			// Check for new surveys and if so store them
			if (pSurveyTaken.getId() <= 0){
				pSurveyTaken.setTakenTime(new Date());
				answers = new Answer[0];
				pSurveyTaken.setAnswers(answers);
				surveyTakenFactory.saveSurveyTaken(lConn, pSurveyTaken);
			}
			
			// create a CMEESurveyTaken object associating this user's survey to the asset-in-project and store it.
			CMEESurveyTaken cmeeTaken = new CMEESurveyTaken(0, user, pSurveyTaken, new EntityID(pExtraction.getID(), "PROJECTSASSETS", "ID"));
			CMEESurveyTakenFactory.getInstance().saveCMEESurveyTaken(cmeeTaken,lConn);

			//Now, that we've updated the survey for the extraction, we register an Asset Usage of each usage type
			//for the asset in this project.
			List lUsageTypes = AssetFactory.getInstance().loadAssetUsageTypes(lConn);
			for (int j = 0; j < lUsageTypes.size(); j++){
				AssetUsageType lType = (AssetUsageType)lUsageTypes.get(j);	
				AssetUsage lAssetUsage = new AssetUsage();
				lAssetUsage.setProjectID(pExtraction.getProjectID());
				lAssetUsage.setAssetID(pExtraction.getAssetID());
				lAssetUsage.setUsageValue(0);
				lAssetUsage.setAssetUsageTypeID(lType.getID());
				lAssetUsage.setQuantity(0);
				lAssetUsage.setUpdatedDate(new Date());
	
				AssetFactory.getInstance().saveAssetUsage(lConn,lAssetUsage);
			}

	 		commit(lConn);

			return pExtraction;
			
		} catch (OpenAPIException e){
			throw e;
		} catch (Exception e){
			DebugLog.getInstance().printStackTrace(e);
			OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
			throw lExc;
		} finally {
			cleanupConnection(lConn);
		}
	}


	/**
	 * read an extraction for the given extraction ID.
	 * @param pAuthToken
	 * @param pExtractionID
	 * @return Extraction with the given ID
	 * @exception OpenAPIException thrown when user is not authorized to edit this project or view the asset; or if the extraction is invalid.
	 */
	public Extraction extractionRead(AuthTokenBean pAuthToken, long pExtractionID) throws OpenAPIException
	{
		DBconnection lConn = null;
		
		try {
			lConn = getConnection(pAuthToken);

			try{
				validateAuthToken(pAuthToken);
			} catch (OpenAPIException e){
				DebugLog.getInstance().printStackTrace(e);
				throw e;
			}
            
			// Load the extraction
			Extraction extraction = projectFactory.getExtraction(lConn, pExtractionID);
            
			Results results = extractionFactory.validate(lConn, extraction, false);
			if (!results.isSuccess()){
				throw new OpenAPIException(OAPIMessages.ERR_EXTRACTION_DOES_NOT_EXIST);
			}

			// Verify authorization for asset
			Asset asset = assetFactory.get(lConn, extraction.getAssetID());
			if(!validateAuthorization(lConn, pAuthToken, CAN_VIEW, asset, 0))
			{
				throw new OpenAPIException(OAPIMessages.ERR_EXTRACTION_USER_DOES_NOT_HAVE_PERM);
			}

			if(!validateAuthorization(lConn, pAuthToken, CAN_EDIT_PROJECT, null, extraction.getProjectID()))
			{
				throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UNABLE_TO_EDIT_PROJECT);
			}

			return extraction;
			
		} catch (OpenAPIException e){
			throw e;
		} catch (Exception e){
			DebugLog.getInstance().printStackTrace(e);
			OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
			throw lExc;
		} finally {
			cleanupConnection(lConn);
		}
	}

	/**
	 * read the logged in user's extraction for the given project and asset. If the user has no extraction 
	 * on the project/asset yet, an empty extraction is returned.
	 * @param pAuthToken
	 * @param pProjectID
	 * @param pAssetID
	 * @return Extraction for the given project and asset and user
	 * @exception OpenAPIException thrown when user is not authorized to view the asset; or if the project or asset is not found. 
	 */
	public Extraction extractionReadByProjectAndAsset(AuthTokenBean pAuthToken, long pProjectID, long pAssetID) throws OpenAPIException
	{
		DBconnection lConn = null;
		
		try {
			lConn = getConnection(pAuthToken);

			try{
				validateAuthToken(pAuthToken);
			} catch (OpenAPIException e){
				DebugLog.getInstance().printStackTrace(e);
				throw e;
			}

			// initialize and load the user
			ISecUser user = getSecUser(pAuthToken);
            
			// initialize and load the project
			Project           project = null;
			try{
				// Load the project
				project = projectFactory.getProject(lConn, pProjectID);
			} catch (NullPointerException e){
				throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_GET);
			}
			// Validate that the project is populated with underlying objects
			Results results = projectFactory.validate(lConn, project, false);
			if (!results.isSuccess()){
				throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_GET);
			}

			Asset asset = null;
			try{
				asset = assetFactory.get(lConn, pAssetID);
			} catch (Exception e){
				OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_ASSET_CANNOT_GET, e);
				throw lExc;
			}

			Extraction extraction = projectFactory.getExtraction(lConn, pProjectID, pAssetID, user.getID());
            
			// No extraction yet: use an empty one, without saving it.
			if (extraction == null){
				extraction = new Extraction();
			}

			results = extractionFactory.validate(lConn, extraction, false);
			if (!results.isSuccess()){
				throw new OpenAPIException(OAPIMessages.ERR_EXTRACTION_DOES_NOT_EXIST);
			}

			// Verify authorization
			if(!validateAuthorization(lConn, pAuthToken, CAN_VIEW, asset, 0))
			{
				throw new OpenAPIException(OAPIMessages.ERR_EXTRACTION_USER_DOES_NOT_HAVE_PERM);
			}

			return extraction;
			
		} catch (OpenAPIException e){
			throw e;
		} catch (Exception e){
			DebugLog.getInstance().printStackTrace(e);
			OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
			throw lExc;
		} finally {
			cleanupConnection(lConn);
		}
	}

	/**
	 * read the extractions of the logged in user.
	 * @param pAuthToken
	 * @param pActive if true, only active extractions are returned; otherwise all extractions of the user.
	 * @return Extraction[] the extractions of the logged in user
	 * @exception OpenAPIException thrown when user is not authorized to view assets. 
	 */
	public Extraction[] extractionReadUserExtractions(AuthTokenBean pAuthToken, boolean pActive) throws OpenAPIException
	{
		DBconnection lConn = null;
		
		try {
			lConn = getConnection(pAuthToken);

			try{
				validateAuthToken(pAuthToken);
			} catch (OpenAPIException e){
				DebugLog.getInstance().printStackTrace(e);
				throw e;
			}
            
			List		 	extractionList = new ArrayList();
			Extraction 	[] 	extractions;
			ISecUser 	user = getSecUser(pAuthToken);
			
			if(!validateAuthorization(lConn, pAuthToken, CAN_VIEW_ASSETS, null, 0))
			{
				throw new OpenAPIException(OAPIMessages.ERR_EXTRACTION_USER_DOES_NOT_HAVE_PERM);
			}

 			if (pActive){
 				extractionList = projectFactory.getExtractionsByUserActive(lConn, user.getID());
 			} else {
 				extractionList = projectFactory.getExtractionsByUser(lConn, user.getID());
 			}

 			extractions = new Extraction[extractionList.size()];
 			
 			for (int i = 0; i < extractionList.size(); i++){
 				extractions[i] = (Extraction)extractionList.get(i);
 			}
 			
 			return extractions;
			
		} catch (OpenAPIException e){
			throw e;
		} catch (Exception e){
			DebugLog.getInstance().printStackTrace(e);
			OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
			throw lExc;
		} finally {
			cleanupConnection(lConn);
		}
	}

	/**
	 * read extractions for the given asset in the given project. Empty array is returned if no extractions exist.
	 * @param pAuthToken
	 * @param pProjectID
	 * @param pAssetID
	 * @param pActive
	 * @return Extraction[] for the given asset and project
	 * @exception OpenAPIException thrown when user is not authorized to view the asset; or if the project or asset is not found. 
	 */
	public Extraction[] extractionReadAssetExtractions(AuthTokenBean pAuthToken, long pProjectID, long pAssetID, boolean pActive) throws OpenAPIException
	{
		DBconnection lConn = null;
		
		try {
			lConn = getConnection(pAuthToken);

			try{
				validateAuthToken(pAuthToken);
			} catch (OpenAPIException e){
				DebugLog.getInstance().printStackTrace(e);
				throw e;
			}

			Project project = null;
			try{
				// Load the project
				project = projectFactory.getProject(lConn, pProjectID);
			} catch (NullPointerException e){
				throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_GET);
			}
			// Validate that the project is populated with underlying objects
			Results results = projectFactory.validate(lConn, project, false);
			if (!results.isSuccess()){
				throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_GET);
			}

			Asset asset = null;
			try{
				asset = assetFactory.get(lConn, pAssetID);
			} catch (Exception e){
				OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_ASSET_CANNOT_GET, e);
				throw lExc;
			}
			results = assetFactory.validate(lConn, asset, false);
			if (!results.isSuccess()){
				throw new OpenAPIException(OAPIMessages.ERR_ASSET_CANNOT_GET);
			}

			List		 	extractionList = new ArrayList();
			Extraction 	[] 	extractions;

			if (pActive){
 				extractionList = projectFactory.getExtractionsByAsset(lConn, pProjectID, pAssetID, false);
 			} else {
 	 			extractionList = projectFactory.getExtractionsByAsset(lConn, pProjectID, pAssetID, true);
 			}

 			extractions = new Extraction[extractionList.size()];
 			
 			for (int i = 0; i < extractionList.size(); i++){
 				extractions[i] = (Extraction)extractionList.get(i);
 			}

 			if(!validateAuthorization(lConn, pAuthToken, CAN_VIEW, asset, 0))
			{
				throw new OpenAPIException(OAPIMessages.ERR_EXTRACTION_USER_DOES_NOT_HAVE_PERM);
			}

 			return extractions;
			
		} catch (OpenAPIException e){
			throw e;
		} catch (Exception e){
			DebugLog.getInstance().printStackTrace(e);
			OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
			throw lExc;
		} finally {
			cleanupConnection(lConn);
		}
	}

	/**
	 * read extractions for the given project if pActive is true; otherwise an empty array is returned.
	 * @param pAuthToken
	 * @param pProjectID
	 * @param pActive
	 * @return Extraction[] for the given project 
	 * @exception OpenAPIException when user is not authorized to view assets or the project is not found. 
	 */
	public Extraction[] extractionReadProjectExtractions(AuthTokenBean pAuthToken, long pProjectID, boolean pActive) throws OpenAPIException
	{
		DBconnection lConn = null;
		
		try {
			lConn = getConnection(pAuthToken);

			try{
				validateAuthToken(pAuthToken);
			} catch (OpenAPIException e){
				DebugLog.getInstance().printStackTrace(e);
				throw e;
			}
            
			if(!validateAuthorization(lConn, pAuthToken, CAN_VIEW_ASSETS, null, 0))
			{
				throw new OpenAPIException(OAPIMessages.ERR_EXTRACTION_USER_DOES_NOT_HAVE_PERM);
			}

			Project project = null;
			try{
				// Load the project
				project = projectFactory.getProject(lConn, pProjectID);
			} catch (NullPointerException e){
				throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_GET);
			}
			// Validate that the project is populated with underlying objects
			Results results = projectFactory.validate(lConn, project, false);
			if (!results.isSuccess()){
				throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_GET);
			}

			List		 	extractionList = new ArrayList();
			Extraction 	[] 	extractions;

			if (pActive){
 				extractionList = projectFactory.getExtractions(lConn, pProjectID);
 			}

 			extractions = new Extraction[extractionList.size()];
 			
 			for (int i = 0; i < extractionList.size(); i++){
 				extractions[i] = (Extraction)extractionList.get(i);
 			}

 			return extractions;
			
		} catch (OpenAPIException e){
			throw e;
		} catch (Exception e){
			DebugLog.getInstance().printStackTrace(e);
			OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
			throw lExc;
		} finally {
			cleanupConnection(lConn);
		}
	}

	/**
	 * read the extraction downloads for the specified extraction.
	 * @param pAuthToken
	 * @param pExtraction
	 * @return list of ExtractionDownloads for the given extraction (users and asset) that may be used to read out file downloads, etc
	 * @exception OpenAPIException when the extraction is invalid, the user is not authorized to view the asset or if any other general error occurs 
	 */
	public ExtractionDownload[] extractionReadExtractionDownloads(AuthTokenBean pAuthToken, Extraction pExtraction) throws OpenAPIException
	{
		DBconnection lConn = null;
		
		try {
			lConn = getConnection(pAuthToken);
            
			try{
				validateAuthToken(pAuthToken);
			} catch (OpenAPIException e){
				DebugLog.getInstance().printStackTrace(e);
				throw e;
			}
            
			Results results = extractionFactory.validate(lConn, pExtraction, false);
			if (!results.isSuccess()){
				throw new OpenAPIException(OAPIMessages.ERR_EXTRACTION_DOES_NOT_EXIST);
			}
            
			if (! AssetChecker.getInstance().canView(lConn, pAuthToken._getUserID(), pExtraction.getAssetID())){
				throw new OpenAPIException(OAPIMessages.ERR_ASSET_CANNOT_VIEW);
			}

			Asset asset = assetFactory.get(lConn, pExtraction.getAssetID());
			if(!validateAuthorization(lConn, pAuthToken, CAN_VIEW, asset, 0))
			{
				throw new OpenAPIException(OAPIMessages.ERR_EXTRACTION_USER_DOES_NOT_HAVE_PERM);
			}

			List assetList = new ArrayList();
			assetList.add(new Long(pExtraction.getAssetID()));
			
			List extractionDownloadList = new ArrayList();
			extractionDownloadList = projectFactory.extractAssetsForUserForProject(lConn, pExtraction.getUserID(), pExtraction.getProjectID(), assetList);
 			
			ExtractionDownload[] extractionDownloads = new ExtractionDownload[extractionDownloadList.size()];
			
			for (int i = 0; i < extractionDownloadList.size(); i++){
				extractionDownloads[i] = (ExtractionDownload)extractionDownloadList.get(i);
			}
			
			return extractionDownloads;
			
		} catch (OpenAPIException e){
			throw e;
		} catch (Exception e){
			DebugLog.getInstance().printStackTrace(e);
			OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
			throw lExc;
		} finally {
			cleanupConnection(lConn);
		}
	}


	/**
	 * read a list of the physical files of an extraction that the user may download
	 * @param pAuthToken
	 * @param pExtraction
	 * @return FileInfo[] for the given extraction with the files the user may download.
	 * @exception OpenAPIException when the token or the extraction is invalid. 
	 */
	public FileInfo[] extractionReadFileInfos(AuthTokenBean pAuthToken, Extraction pExtraction) throws OpenAPIException
	{
		DBconnection lConn = null;
		
		try {
			lConn = getConnection(pAuthToken);

			try{
				validateAuthorization(pAuthToken);
			} catch (OpenAPIException e){
				DebugLog.getInstance().printStackTrace(e);
				throw e;
			}
            
			Results results = extractionFactory.validate(lConn, pExtraction, false);
			if (!results.isSuccess()){
				throw new OpenAPIException(OAPIMessages.ERR_EXTRACTION_DOES_NOT_EXIST);
			}

			List assetList = new ArrayList();
			assetList.add(new Long(pExtraction.getAssetID()));
			
			List extractionDownloadList = new ArrayList();
			extractionDownloadList = projectFactory.extractAssetsForUserForProject(lConn, pExtraction.getUserID(), pExtraction.getProjectID(), assetList);
 			
			ExtractionDownload[] extractionDownloads = new ExtractionDownload[extractionDownloadList.size()];
			
			for (int i = 0; i < extractionDownloadList.size(); i++){
				extractionDownloads[i] = (ExtractionDownload)extractionDownloadList.get(i);
			}
			
			List fileInfos = new ArrayList();

			for (int i = 0; i < extractionDownloads.length; i++){
				List extractableFiles = extractionDownloads[i]._getExtractableFiles();
				Asset asset = assetFactory.get(lConn, extractionDownloads[i].getAssetID());
				for (int j = 0; j < extractableFiles.size(); j++){
					FileInfo file = (FileInfo)extractableFiles.get(j);
					if(validateAuthorization(lConn, pAuthToken, CAN_EXTRACT_FILE, asset, file.getID()))
					{
						fileInfos.add(file);
					}
				}
			}
			
			return (FileInfo[]) fileInfos.toArray(new FileInfo[0]);
			
		} catch (OpenAPIException e){
			throw e;
		} catch (Exception e){
			DebugLog.getInstance().printStackTrace(e);
			OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
			throw lExc;
		} finally {
			cleanupConnection(lConn);
		}
	}


	/**
	 * read a list of assets for all related assets to the asset that are extractable.
	 * @param pAuthToken
	 * @param pAssetID
	 * @return Asset[] for each related asset to the specified asset id that the user may view.
	 * @exception OpenAPIException when the asset is not found. 
	 */
	public Asset[] extractionReadRelatedAssets(AuthTokenBean pAuthToken, long pAssetID) throws OpenAPIException
	{
		DBconnection lConn = null;
		
		try {
			lConn = getConnection(pAuthToken);

			try{
				validateAuthorization(pAuthToken);
			} catch (OpenAPIException e){
				DebugLog.getInstance().printStackTrace(e);
				throw e;
			}
            
			Asset asset = null;
			try{
				asset = assetFactory.get(lConn, pAssetID);
			} catch (Exception e){
				OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_ASSET_CANNOT_GET, e);
				throw lExc;
			}
			Results results = assetFactory.validate(lConn, asset, false);
			if (!results.isSuccess()){
				throw new OpenAPIException(OAPIMessages.ERR_ASSET_CANNOT_GET);
			}

			List allAssets = new ArrayList();
			
			Collection relationshipTypes = asset._getRelationshipTypes(lConn).values();
			Iterator iterRelationshipTypes = relationshipTypes.iterator();
			
			while(iterRelationshipTypes.hasNext())
			{
				RelationshipType type = (RelationshipType)iterRelationshipTypes.next();
				if(type.isExtractable())
				{
					List assets = type._getSecondaryList(lConn);
					
					if(type.getDisplayPrimary().equals(type.getDisplaySecondary()))
					{
						assets.addAll(type._getPrimaryList(lConn));
					}
					allAssets.addAll(assets);
				}
			}
			List relatedAssets = new ArrayList();

			if(!allAssets.isEmpty())
			{
				int i = 0;
				for(Iterator iter = allAssets.iterator(); iter.hasNext(); i++)
				{
					Asset related = (Asset)iter.next();
					{
						if(validateAuthorization(lConn, pAuthToken, CAN_VIEW, related, 0))
						{
							relatedAssets.add(assetFactory.get(lConn, related.getID()));
						}
					}
				}
			}

			return (Asset[]) relatedAssets.toArray(new Asset[0]);
			
		} catch (OpenAPIException e){
			throw e;
		} catch (Exception e){
			DebugLog.getInstance().printStackTrace(e);
			OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
			throw lExc;
		} finally {
			cleanupConnection(lConn);
		}
	}

	/**
	 * read all the  rejection reasons for extractions
	 * @param pAuthToken
	 * @return Categorization[] list of rejection reasons as categorizations from the registry.
	 * @exception OpenAPIException when the token is invalid. 
	 */
	public Categorization[] extractionReadRejectionReasons(AuthTokenBean pAuthToken) throws OpenAPIException
	{
		DBconnection lConn = null;
		
		try {
			lConn = getConnection(pAuthToken);

			try{
				validateAuthorization(pAuthToken);
			} catch (OpenAPIException e){
				DebugLog.getInstance().printStackTrace(e);
				throw e;
			}

			Categorization[] categorizations = categorizationFactory.getAllCategorizations(lConn, REJECTION_REASON_CAT_TYPE, true);
			
			return categorizations;
		} catch (OpenAPIException e){
			throw e;
		} catch (Exception e){
			DebugLog.getInstance().printStackTrace(e);
			OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
			throw lExc;
		} finally {
			cleanupConnection(lConn);
		}
	}

	/**
	 * read the configured extraction states
	 * @param pAuthToken
	 * @return IExtractionBean containing all the configured extraction states. 
	 * @exception OpenAPIException when user is not authorized. 
	 */
	public IExtractionBean extractionReadExtractionStates(AuthTokenBean pAuthToken) throws OpenAPIException
	{

		DBconnection lConn = null;
		
		try {
			lConn = getConnection(pAuthToken);
            
			try{
				validateAuthorization(pAuthToken);
			} catch (OpenAPIException e){
				DebugLog.getInstance().printStackTrace(e);
				throw e;
			}

			IExtractionBean lExtractionBean = new IExtractionBean();
			
			return lExtractionBean;
		
		} catch (OpenAPIException e){
			throw e;
		} catch (Exception e){
			DebugLog.getInstance().printStackTrace(e);
			OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
			throw lExc;
		} finally {
			cleanupConnection(lConn);
		}
	}

	public void extractionResetDatabase() throws OpenAPIException {

		// A test method: closed (105) unless the test methods are enabled.
		UnitTestSubsystem.getInstance();

		try{
			DBcursorEx cursor	= null;
			DBconnection conn   = null;
			String lSql = "";

			try {
				
				conn = new DBconnection("extraction subsystem reset database to pretest conditions");
				conn.getNativeConnection().beginTransaction();
				cursor = conn.getNewCursor();

				lSql = "delete from ENTSURVEYANSWERS";
				cursor.doSQL(lSql);

				lSql = "delete from PROJECTSASSETS";
				cursor.doSQL(lSql);

				lSql = "delete from CMEESURVEYS";
				cursor.doSQL(lSql);

				lSql = "delete from ENTSURVEYSTAKEN";
				cursor.doSQL(lSql);
				
				lSql = "update IDLISTSTORAGE set id=50000 where tablename = 'CMEESURVEYS'";
				cursor.doSQL(lSql);
				
				lSql = "update IDLISTSTORAGE set id=50000 where tablename = 'ENTSURVEYANSWERS'";
				cursor.doSQL(lSql);
				
				lSql = "update IDLISTSTORAGE set id=50000 where tablename = 'ENTSURVEYSTAKEN'";
				cursor.doSQL(lSql);
				
				lSql = "update IDLISTSTORAGE set id=50000 where tablename = 'PROJECTSASSETS'";
				cursor.doSQL(lSql);
				
				conn.getNativeConnection().commit();
				
			} catch (Exception sqle){
				(new LoggableException(sqle)).log();
				if (conn != null)
				{
					conn.getNativeConnection().rollback();
				}
				// Wrap into an OpenAPIException 
				// which will be thrown below after cleanup.
				throw new OpenAPIException(OAPIMessages.ERR_USER_UNABLE_TO_RESET_DATABASE,sqle);
			} finally{
				if(cursor != null)
				{
					cursor.cleanup();
				}
				if(conn != null)
				{
					conn.cleanup();
				}
			}

		} catch (SQLException sqle){
			(new LoggableException(sqle)).log();
			throw new OpenAPIException(OAPIMessages.ERR_USER_UNABLE_TO_RESET_DATABASE,sqle);
		}
	}
	
	
}
