package com.renrevik.cmee.openapi.service.subsystem;

import com.renrevik.cmee.entity.asset.AssetUsageType;
import com.renrevik.cmee.entity.extraction.ProjectAssetValue;
import com.renrevik.cmee.entity.extraction.ProjectAssetValueSummary;
import com.renrevik.cmee.entity.project.Project;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.factory.ExtractionFactory;
import com.renrevik.cmee.factory.IAssetFactory;
import com.renrevik.cmee.factory.ProjectAssetValueFactory;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.databeans.ProjectAssetValueSelectionBean;
import com.renrevik.cmee.openapi.databeans.RbacRegistrySecUserBean;
import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.cmee.secureuser.CMEESecUser;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.framework.exception.OpenAPIException;
import com.renrevik.util.Results;

import java.util.List;

/**
 * Singleton service for per-user project asset values. Every read and update here, except the
 * usage-type list, is limited to leaders of the project.
 */
public class ProjectAssetValueSubsystem extends SubsystemBase
{
	/**
	 * The factories are fetched once in the constructor and shared by every call on the singleton.
	 */
	IAssetFactory assetFactory = null;
	ProjectAssetValueFactory projectAssetValueFactory = null;
	ExtractionFactory extractionFactory = null;
	
    protected static ProjectAssetValueSubsystem mInstance = null;
    
    /**
     * @return an instance of this Subsystem object.
     */
    public static synchronized ProjectAssetValueSubsystem getInstance()
    {
        if (mInstance == null)
            mInstance = new ProjectAssetValueSubsystem();
        return mInstance;
    }
    
    private ProjectAssetValueSubsystem()
    {
        this.assetFactory = AssetFactory.getInstance();
        this.projectAssetValueFactory = ProjectAssetValueFactory.getInstance();
        this.extractionFactory = ExtractionFactory.getInstance();
    }

    /**
     * Checks whether the logged in user is one of the leaders of the given project.
     * 
     * @param pAuthToken the logged in user's authentication token
     * @param projectID the project to check
     * @return true if the user is a leader of the project
     * @throws OpenAPIException if the project or its leaders cannot be read
     */
    private boolean validateAuthorization(AuthTokenBean pAuthToken, long projectID) throws OpenAPIException {
    	boolean permission = false;
        CMEESecUser user = null;
        // The logged-in user's ID is compared, not the user whose value is being read or changed.
        long userID = pAuthToken._getUserID();
        RbacRegistrySecUserBean[] userBeans = null;
        try {
            // This loads the project and then its leaders, with no project-specific error code.
            // Any OpenAPIException from either call passes up unchanged.
            Project project = ProjectSubsystem.getInstance().projectRead(pAuthToken, projectID);
            userBeans = ProjectSubsystem.getInstance().projectReadLeaders(pAuthToken, project);
        }
        catch (OpenAPIException e) {
            throw e;
        }
        
        // Stops at the first matching leader. An empty leader array gives false, which callers
        // turn into error 4000.
        for (int i = 0; i < userBeans.length; i++) {
            if (userBeans[i].getID() == userID) {
                permission = true;
                break;
            }
        }
        return permission;
    }

    
    /**
     * Reads the ProjectAssetValue of one user for a project and asset.
     * 
     * @param pAuthToken -
     *            A valid authentication token
     * @param pProjectID -
     *            the project
     * @param pAssetID -
     *            the asset
     * @param pRbacRegistrySecUserBean
     *            the userInfo to filter valueResponse
     * @return the ProjectAssetValue for the supplied userInfo, projectId and
     *         assetId
     * @throws OpenAPIException
     *             on DB error, invalid user, or if the logged in user is not
     *             a leader of the project.
     */
    public ProjectAssetValue projectAssetValueReadForUser(AuthTokenBean pAuthToken, long pProjectID,
            long pAssetID, RbacRegistrySecUserBean pRbacRegistrySecUserBean) throws OpenAPIException
    {
        DBconnection lConn = null;
        try {
            // The connection is opened before the token is validated, so the finally block still
            // releases it when validation fails.
            lConn = getConnection(pAuthToken);
            try {
                validateAuthToken(pAuthToken);
            }
            catch (OpenAPIException e) {
                DebugLog.getInstance().printStackTrace(e);
                throw e;
            }

            // The ID is read as a string under the key "ID". A missing or non-numeric value throws
            // here and is reported as error 100.
            long userID = Long.parseLong((String)pRbacRegistrySecUserBean.getValue("ID"));
            
            //check if user passed in is valid
            ProjectAssetValue projectAssetValue = new ProjectAssetValue();
            projectAssetValue.setAssetID(pAssetID);
            projectAssetValue.setProjectID(pProjectID);
            projectAssetValue.setUserID(userID);
            // The project, asset and user combination is validated before the leader check, so an
            // invalid combination reports 9019 even to a non-leader.
            Results results = 
                this.projectAssetValueFactory.validate(lConn, projectAssetValue, false);
            if (!results.isSuccess()) {
                throw new OpenAPIException(OAPIMessages.ERR_PROJECTASSETVALUE_DOES_NOT_EXIST);
            }            
            
            if (!validateAuthorization(pAuthToken, pProjectID)) {
                throw new OpenAPIException(OAPIMessages.ERR_USER_NO_PERMISSION);
            }
            // The object built only for validation is replaced by the loaded one.
            projectAssetValue = this.projectAssetValueFactory.load(lConn, pProjectID, pAssetID, userID);

            return projectAssetValue;
        } catch (OpenAPIException e) {
            throw e;
        } catch (Exception e) {
            DebugLog.getInstance().printStackTrace(e);
            OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
            throw lExc;
        } finally {
            cleanupConnection(lConn);
        }
    }

    /**
     * Reads all ProjectAssetValues for a project and asset.
     * 
     * @param pAuthToken -
     *            A valid authentication token
     * @param pProjectID -
     *            the project
     * @param pAssetID -
     *            the asset
     * @return the ProjectAssetValues for the projectId and assetId
     * @throws OpenAPIException
     *             on DB error, if the logged in user is not a leader of the
     *             project, or if no extraction exists for the project and asset.
     */
    public ProjectAssetValue[] projectAssetValueRead(AuthTokenBean pAuthToken, long pProjectID, long pAssetID)
            throws OpenAPIException
    {
        DBconnection lConn = null;
        try {
            lConn = getConnection(pAuthToken);
            try {
                validateAuthToken(pAuthToken);
            }
            catch (OpenAPIException e) {
                DebugLog.getInstance().printStackTrace(e);
                throw e;
            }

            // The leader check comes before the extraction lookup, so a non-leader gets 4000 even
            // when no extraction exists.
            if (!validateAuthorization(pAuthToken, pProjectID)) {
                throw new OpenAPIException(OAPIMessages.ERR_USER_NO_PERMISSION);
            }
            ProjectAssetValue[] projectAssetValues = null;
            try {
                // Called only for its failure. The result is discarded, and any OpenAPIException
                // from it becomes 3000, meaning no extraction exists for this project and asset.
                ExtractionSubsystem.getInstance().extractionReadByProjectAndAsset(pAuthToken, pProjectID, pAssetID);
            } catch (OpenAPIException e) {
                throw new OpenAPIException(OAPIMessages.ERR_EXTRACTION_DOES_NOT_EXIST);
            }
            projectAssetValues = this.projectAssetValueFactory.load(lConn, pProjectID, pAssetID);

            return projectAssetValues;
        } catch (OpenAPIException e) {
            throw e;
        } catch (Exception e) {
            DebugLog.getInstance().printStackTrace(e);
            OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
            throw lExc;
        } finally {
            cleanupConnection(lConn);
        }
    }

    /**
     * Returns the ProjectAssetValueSummary for a project and asset.
     * 
     * @param pAuthToken -
     *            A valid authentication token
     * @param pProjectID -
     *            the project
     * @param pAssetID -
     *            the asset
     * @return the ProjectAssetValueSummary for the projectId and assetId
     * @throws OpenAPIException
     *             on DB error, if the logged in user is not a leader of the
     *             project, or if no extraction exists for the project and asset.
     */
    public ProjectAssetValueSummary projectAssetValueReadSummary(AuthTokenBean pAuthToken, long pProjectID, long pAssetID)
            throws OpenAPIException
    	{
        DBconnection lConn = null;
        try {
	        lConn = getConnection(pAuthToken);
	        try {
	            validateAuthToken(pAuthToken);
	        }
	        catch (OpenAPIException e) {
	            DebugLog.getInstance().printStackTrace(e);
	            throw e;
	        }
	        if (!validateAuthorization(pAuthToken, pProjectID)) {
	            throw new OpenAPIException(OAPIMessages.ERR_USER_NO_PERMISSION);
	        }
	        // This placeholder is overwritten by loadSummary below.
	        ProjectAssetValueSummary projectAssetSummary = new ProjectAssetValueSummary();
	        try {
		      ExtractionSubsystem.getInstance().extractionReadByProjectAndAsset(pAuthToken, pProjectID, pAssetID);
		  	} catch (OpenAPIException e) {
		    	throw new OpenAPIException(OAPIMessages.ERR_EXTRACTION_DOES_NOT_EXIST);
			}
	        projectAssetSummary = this.projectAssetValueFactory.loadSummary(lConn, pProjectID, pAssetID);
            
	        return projectAssetSummary;
        } catch (OpenAPIException e) {
            throw e;
        } catch (Exception e) {
            DebugLog.getInstance().printStackTrace(e);
            OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
            throw lExc;
        } finally {
            cleanupConnection(lConn);
        }
    }

    /**
     * @return all asset usage types.
     */
    public AssetUsageType[] projectAssetValueReadTypes(AuthTokenBean pAuthToken) throws OpenAPIException
    {
        DBconnection lConn = null;
        try {
            lConn = getConnection(pAuthToken);
            try {
                // Only the token is checked. Usage types are not tied to a project, so there is no
                // leader check.
                validateAuthToken(pAuthToken);
            }
            catch (OpenAPIException e) {
                DebugLog.getInstance().printStackTrace(e);
                throw e;
            }
            List assetUsageTypeList = this.assetFactory.loadAssetUsageTypes(lConn);
            // Copied from the raw list one element at a time. An empty list gives a zero-length
            // array.
            AssetUsageType[] assetUsageTypes = new AssetUsageType[assetUsageTypeList.size()];
            for (int i=0; i<assetUsageTypeList.size(); i++) {
                assetUsageTypes[i] = (AssetUsageType)assetUsageTypeList.get(i);
            }
            return assetUsageTypes;
        } catch (OpenAPIException e) {
            throw e;
        } catch (Exception e) {
            DebugLog.getInstance().printStackTrace(e);
            OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
            throw lExc;
        } finally {
            cleanupConnection(lConn);
        }
    }

    /**
     * Sets the chosen value of a ProjectAssetValue and saves it.
     * 
     * @param pAuthToken -
     *            A valid authentication token
     * @param pProjectAssetValue - 
     *            a valid ProjectAssetValue 
     * @param pSelection
     *             PREDICTED - to set the chosen value to predicted value
     *             CONSUMER - to set the chosen value to consumer values
     *             LEADER - to set the chosen value to lead value
     * @return the ProjectAssetValue
     * @throws OpenAPIException
     *             on DB error, invalid selection, invalid user, missing
     *             consumer values, or if the logged in user is not a leader
     *             of the project.
     */
    public ProjectAssetValue projectAssetValueUpdate(AuthTokenBean pAuthToken, 
    		ProjectAssetValue pProjectAssetValue, String pSelection) throws OpenAPIException
    {
        DBconnection lConn = null;
        try {
            lConn = getConnection(pAuthToken);
            try {
                validateAuthToken(pAuthToken);
            }
            catch (OpenAPIException e) {
                DebugLog.getInstance().printStackTrace(e);
                throw e;
            }
            
            //verify the selection is valid
            ProjectAssetValueSelectionBean projectAssetValueBean = new ProjectAssetValueSelectionBean();
            String[] selectionList = projectAssetValueBean.getSelections();
            // Matching ignores case. The loop throws 9018 only after reaching the last entry with
            // no match, and it exits early on the first match.
            for (int i=0; i<selectionList.length; i++) {
                if (selectionList[i].equalsIgnoreCase(pSelection)) {
                    break;
                }
                if (i == selectionList.length - 1) {
                    throw new OpenAPIException(OAPIMessages.ERR_PROJECTASSETVALUE_SELECTION);
                }
            }
            
           //check if user passed in is valid
            Results results = 
                this.projectAssetValueFactory.validate(lConn, pProjectAssetValue, false);
            if (!results.isSuccess()) {
                throw new OpenAPIException(OAPIMessages.ERR_PROJECTASSETVALUE_DOES_NOT_EXIST);
            }            
            
            // The project ID comes from the caller's object, and it is validated just above before
            // the leader check uses it.
            if (!validateAuthorization(pAuthToken, pProjectAssetValue.getProjectID())) {
                throw new OpenAPIException(OAPIMessages.ERR_USER_NO_PERMISSION);
            }            
            // Attaches the details of the value's owning user, loaded by its user ID, to the
            // returned value.
            CMEESecUser secUser = CMEESecUserFactory.getInstance().load(lConn, pProjectAssetValue.getUserID());
            pProjectAssetValue.setUserInfo(new RbacRegistrySecUserBean(secUser));
            
            //determine which of the values was chosen by the project lead
            if (pSelection.equalsIgnoreCase(projectAssetValueBean.getPredicted())) {
                pProjectAssetValue = 
                    this.projectAssetValueFactory.SelectPredictedValue(lConn, pProjectAssetValue);
            }

            if (pSelection.equalsIgnoreCase(projectAssetValueBean.getConsumer())) {
                // Consumer data counts as absent when both the found value and the usage are "-"
                // and the value is 0. Choosing consumer in that case is refused with 9020.
                if (pProjectAssetValue.getConsumerFoundValue().equals("-") && 
                        pProjectAssetValue.getConsumerUsage().equals("-") && 
                        pProjectAssetValue.getConsumerValue() == 0) 
                {
                    throw new OpenAPIException(OAPIMessages.ERR_PROJECTASSETVALUE_CONSUMER_VALUE_DOES_NOT_EXIST);
                }
                pProjectAssetValue = this.projectAssetValueFactory.SelectConsumerValue(pProjectAssetValue);
            }
            
            if (pSelection.equalsIgnoreCase(projectAssetValueBean.getLeader())) {
                pProjectAssetValue = this.projectAssetValueFactory.SelectProjectLeadValue(pProjectAssetValue);
            }
            
            // Only the save runs inside the transaction. The validation and selection steps above
            // run outside it.
            beginTransaction(lConn);
            pProjectAssetValue = this.projectAssetValueFactory.saveProjectAssetValue(lConn, pProjectAssetValue);
            commit(lConn);

            return pProjectAssetValue;
        } catch (OpenAPIException e) {
            throw e;
        } catch (Exception e) {
            DebugLog.getInstance().printStackTrace(e);
            OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
            throw lExc;
        } finally {
            cleanupConnection(lConn);
        }
    }
    
    
}
