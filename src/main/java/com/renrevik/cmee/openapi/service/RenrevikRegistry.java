package com.renrevik.cmee.openapi.service;

import com.renrevik.cmee.entity.acceptablevalue.AcceptableValue;
import com.renrevik.cmee.entity.acceptablevalue.AcceptableValueList;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.AssetMetadataElement;
import com.renrevik.cmee.entity.asset.AssetSummary;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.entity.asset.AssetUsageType;
import com.renrevik.cmee.entity.asset.Contact;
import com.renrevik.cmee.entity.asset.FileInfo;
import com.renrevik.cmee.entity.asset.LogEntry;
import com.renrevik.cmee.entity.asset.SubmissionFileInfo;
import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.entity.extraction.Extraction;
import com.renrevik.cmee.entity.extraction.ExtractionDownload;
import com.renrevik.cmee.entity.extraction.ProjectAssetValue;
import com.renrevik.cmee.entity.extraction.ProjectAssetValueSummary;
import com.renrevik.cmee.entity.portlets.ReuseDTO;
import com.renrevik.cmee.entity.project.Project;
import com.renrevik.cmee.entity.project.ProjectAsset;
import com.renrevik.cmee.entity.project.ProjectSummary;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.entity.sfid.SFIDCandidate;
import com.renrevik.cmee.entity.sfid.SFIDInfo;
import com.renrevik.cmee.entity.vendor.Vendor;
import com.renrevik.cmee.openapi.databeans.ArtifactStoreBean;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.databeans.IExtractionBean;
import com.renrevik.cmee.openapi.databeans.NameValue;
import com.renrevik.cmee.openapi.databeans.PermissionValue;
import com.renrevik.cmee.openapi.databeans.ProjectEntities;
import com.renrevik.cmee.openapi.databeans.ProjectUserTypeBean;
import com.renrevik.cmee.openapi.databeans.RbacRegistrySecUserBean;
import com.renrevik.cmee.openapi.databeans.RoleTypeBean;
import com.renrevik.cmee.openapi.databeans.TabBean;
import com.renrevik.cmee.openapi.databeans.TabTypeBean;
import com.renrevik.cmee.openapi.decision.ExtractionReassignmentDecision;
import com.renrevik.cmee.openapi.query.AcceptableValueListCriteria;
import com.renrevik.cmee.openapi.query.ArtifactStoreCriteria;
import com.renrevik.cmee.openapi.query.AssetCriteria;
import com.renrevik.cmee.openapi.query.AssetTypeCriteria;
import com.renrevik.cmee.openapi.query.CategorizationTypeCriteria;
import com.renrevik.cmee.openapi.query.ContactCriteria;
import com.renrevik.cmee.openapi.query.DepartmentCriteria;
import com.renrevik.cmee.openapi.query.MetadataEntryCriteria;
import com.renrevik.cmee.openapi.query.MetadataEntryTypeCriteria;
import com.renrevik.cmee.openapi.query.ProjectCriteria;
import com.renrevik.cmee.openapi.query.RelationshipTypeCriteria;
import com.renrevik.cmee.openapi.query.RoleCriteria;
import com.renrevik.cmee.openapi.query.SFIDCriteria;
import com.renrevik.cmee.openapi.query.SystemSettingsCriteria;
import com.renrevik.cmee.openapi.query.UserCriteria;
import com.renrevik.cmee.openapi.query.VendorCriteria;
import com.renrevik.cmee.openapi.service.subsystem.AcceptableValueListSubsystem;
import com.renrevik.cmee.openapi.service.subsystem.ArtifactStoreSubsystem;
import com.renrevik.cmee.openapi.service.subsystem.AssetSubsystem;
import com.renrevik.cmee.openapi.service.subsystem.AssetTypeSubsystem;
import com.renrevik.cmee.openapi.service.subsystem.AuthenticationSubsystem;
import com.renrevik.cmee.openapi.service.subsystem.CategorizationTypeSubsystem;
import com.renrevik.cmee.openapi.service.subsystem.ConfigurationSubsystem;
import com.renrevik.cmee.openapi.service.subsystem.ContactSubsystem;
import com.renrevik.cmee.openapi.service.subsystem.CustomAccessSettingSubsystem;
import com.renrevik.cmee.openapi.service.subsystem.DepartmentSubsystem;
import com.renrevik.cmee.openapi.service.subsystem.ExtractionSubsystem;
import com.renrevik.cmee.openapi.service.subsystem.MetadataSubsystem;
import com.renrevik.cmee.openapi.service.subsystem.NotificationSubsystem;
import com.renrevik.cmee.openapi.service.subsystem.PortletsSubsystem;
import com.renrevik.cmee.openapi.service.subsystem.ProjectAssetValueSubsystem;
import com.renrevik.cmee.openapi.service.subsystem.ProjectSubsystem;
import com.renrevik.cmee.openapi.service.subsystem.RelationshipTypeSubsystem;
import com.renrevik.cmee.openapi.service.subsystem.RoleSubsystem;
import com.renrevik.cmee.openapi.service.subsystem.SfidSubsystem;
import com.renrevik.cmee.openapi.service.subsystem.SubscriptionSubsystem;
import com.renrevik.cmee.openapi.service.subsystem.SurveySubsystem;
import com.renrevik.cmee.openapi.service.subsystem.SystemSettingsSubsystem;
import com.renrevik.cmee.openapi.service.subsystem.UnitTestSubsystem;
import com.renrevik.cmee.openapi.service.subsystem.UserSubsystem;
import com.renrevik.cmee.openapi.service.subsystem.VendorSubsystem;
import com.renrevik.cmee.openapi.service.subsystem.impexp.ImportExportSubsystem;
import com.renrevik.enterprise.audit.entity.AuditMsgBean;
import com.renrevik.enterprise.department.Department;
import com.renrevik.enterprise.metadata.MetadataEntrySummary;
import com.renrevik.enterprise.metadata.MetadataEntryTypeSummary;
import com.renrevik.enterprise.settings.SettingValue;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.APIValidationException;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.framework.exception.OpenAPIException;
import com.renrevik.geneva.entity.EntityUUID;
import com.renrevik.geneva.rbac.base.RoleContextType;
import com.renrevik.geneva.rbac.base.RoleContextTypes;
import com.renrevik.geneva.relationships.RelatedEntity;
import com.renrevik.survey.entity.Question;
import com.renrevik.survey.entity.SurveyTaken;
import com.renrevik.util.KeyValuePair;
import com.renrevik.util.Results;
import com.oracle.artifact.subsystem.ArtifactCollectionSubsystem;
import com.oracle.entity.entityartifact.EntityArtifactRule;
import com.renrevik.cmee.openapi.messages.OAPIMessages;

import java.util.Calendar;

/**
 * Implementation of the OpenAPI web service calls.
 * 
 * This class simply delegates all functionality to subsystems.  These
 * subsystems are grouped together based on functional areas (Asset,
 * Category, Project, People, etc...).
 */
public class RenrevikRegistry {

    /**
     * Read the requested tab metadata elements of an asset.
	 * @param pAuthToken
	 * @param pAssetId
	 * @param pTabName
	 * @return Asset metadata elements. 
	 * @throws OpenAPIException
     */
    public AssetMetadataElement[] assetReadTabMetadata(AuthTokenBean pAuthToken, long pAssetId, String pTabName) throws OpenAPIException {
        return AssetSubsystem.getInstance().assetReadTabMetadata(pAuthToken, pAssetId, pTabName);
    }

    public TabTypeBean[] assetTypeTabsRead(AuthTokenBean pAuthTokenBean, long pAssetTypeId) throws OpenAPIException {
        return AssetTypeSubsystem.getInstance().assetTypeTabsRead(pAuthTokenBean, pAssetTypeId);
    }
    
    public void assetTabApprove(AuthTokenBean pAuthToken, long pAssetId, long pTabId) throws OpenAPIException {
        AssetSubsystem.getInstance().assetTabApprove(pAuthToken, pAssetId, pTabId);
    }

    public void assetTabUnapprove(AuthTokenBean pAuthTokeBean, long pAssetId, long pTabId) throws OpenAPIException {
    	AssetSubsystem.getInstance().assetTabUnapprove(pAuthTokeBean, pAssetId, pTabId);
    }

    public void notificationCreate(AuthTokenBean pAuthTokenBean, String pTemplateType, String[] pRecipients, NameValue[] pSubstitutions) throws OpenAPIException {
        NotificationSubsystem.getInstance().notificationCreate(pAuthTokenBean, pTemplateType, pRecipients, pSubstitutions);
    }

    public String[] notificationSubstitutionsRead(AuthTokenBean pAuthTokenBean, String pTemplateType) throws OpenAPIException {
        return NotificationSubsystem.getInstance().notificationSubstitutionsRead(pAuthTokenBean, pTemplateType);
    }

    public ArtifactStoreBean[] artifactStoreQuery(AuthTokenBean pAuthTokenBean, ArtifactStoreCriteria pArtifactStoreCritera, boolean pCreateIfMissing) throws OpenAPIException {
        return ArtifactStoreSubsystem.getInstance().artifactStoreQuery(pAuthTokenBean, pArtifactStoreCritera, pCreateIfMissing);
    }
    
    // ------------------------------------------------------------------------
    // authToken
    // ------------------------------------------------------------------------

    /**
     * Get an authorized token for the given userID and credential (password).
     * 
     * @param userName is the user name of the user.
     * @param credential is the password of this user.
     * @return AuthTokenBean
     */
    public AuthTokenBean authTokenCreate(String userName, String credential) throws OpenAPIException {
        return AuthenticationSubsystem.getInstance().authTokenCreate(userName,credential);
    }

    /**
     * Get an authorized token for the given userID and credential (password),
     * using the supplied license.
     * 
     * @param userName is the user name of the user.
     * @param credential is the password of this user.
     * @param license for this request.
     * @return AuthTokenBean
     */
    public AuthTokenBean authTokenCreateWithLicense(String userName, String credential, String license) throws OpenAPIException {
        return AuthenticationSubsystem.getInstance().authTokenCreateWithLicense(
            userName,credential,license);
    }

    /**
     * Remove the authToken from the system once it is no longer needed.
     *
     * @param authToken is the AuthTokenBean object parameter.
     */
    public void authTokenDelete(AuthTokenBean authToken) throws OpenAPIException {
        AuthenticationSubsystem.getInstance().authTokenDelete(authToken);
    }
    
    /**
     * See if the authtoken is valid.
     *
     * @param authToken is the AuthTokenBean object parameter.
     */    
    public void authTokenValidate(AuthTokenBean authToken) throws OpenAPIException {
        AuthenticationSubsystem.getInstance().authTokenValidate(authToken);
    }
    
    // ------------------------------------------------------------------------
    // asset
    // ------------------------------------------------------------------------

    /**
     * Create a new asset on the server.
     * @param pAuthToken is the AuthTokenBean object parameter.
     * @param pName is the asset name.
     * @param pVersion is the version.
     * @param pAssetTypeID is the asset type id.
     */
    public Asset assetCreate(AuthTokenBean pAuthToken, String pName, String pVersion, 
        long pAssetTypeID) throws OpenAPIException{
        return AssetSubsystem.getInstance().assetCreate(pAuthToken, pName, pVersion, pAssetTypeID);
    }

    /**
     * Create an asset on the server from a valid asset xml document
     * @param assetXML is the xml of the asset
     */
    public Asset assetCreateFromXML(AuthTokenBean pAuthToken, String assetXML) throws OpenAPIException {
        return AssetSubsystem.getInstance().assetCreateFromXML(pAuthToken, assetXML);
    }

    /**
     * Select an asset by ID.
     * @param pAuthToken is the AuthTokenBean object parameter.
     * @param pId is the ID of the Asset to select.
     */
    public Asset assetRead(AuthTokenBean pAuthToken, long pId) throws OpenAPIException {
        return AssetSubsystem.getInstance().assetRead(pAuthToken, pId);
    }
    
    /**
     * Select an asset by ID and return it as an XML string
     * @param pAuthToken is the AuthTokenBean object parameter.
     * @param pId is the ID of the Asset to select.
     */
    public String assetReadXml(AuthTokenBean pAuthToken, long pId) throws OpenAPIException {
        return AssetSubsystem.getInstance().assetReadXml(pAuthToken, pId);
    }

    /**
     * Select a string node from the custom data part of an asset given the
     * asset id and xpath.
     * @param pAuthToken
     * @param pId
     * @param pPath
     * @return String of the requested node. 
     * @throws OpenAPIException
     */
    public String assetReadCustomDataString(AuthTokenBean pAuthToken, long pId, String pPath) throws OpenAPIException {
        return AssetSubsystem.getInstance().assetReadCustomDataString(pAuthToken, pId, pPath);
    }
    
    /**
     * Return a subtree in the custom data part of an 
     * asset (given the asset id and the path).
     * @param pAuthToken
     * @param pId
     * @param pPath
     * @return The asset cd subtree as a string. 
     * @throws OpenAPIException
     */
    public String assetReadCustomDataNode(AuthTokenBean pAuthToken, long pId, String pPath) throws OpenAPIException {
        return AssetSubsystem.getInstance().assetReadCustomDataNode(pAuthToken, pId, pPath);
    }
    
    /**
     * Select a number of assets.
     * @param pAuthToken is the AuthTokenBean object parameter.
     * @param pIds is an array of asset IDs to select.
     */
    public Asset[] assetReadArray(AuthTokenBean pAuthToken, long[] pIds) throws OpenAPIException {
        return AssetSubsystem.getInstance().assetReadArray(pAuthToken, pIds);
    }

    /**
     * Select a number of assets.
     * @param pAuthToken is the AuthTokenBean object parameter.
     * @param pAssetSummaries is an array of asset summaries to select.
     */
    public Asset[] assetReadArrayFromSummary(AuthTokenBean pAuthToken, AssetSummary[] pAssetSummaries) throws OpenAPIException {
        return AssetSubsystem.getInstance().assetReadArrayFromSummary(pAuthToken, pAssetSummaries);
    }

    /**
     * Update an asset on the server.
     * @param pAuthToken is the AuthTokenBean object parameter.
     * @param pAsset is a fully filled out Asset object to be updated.
     */
    public Asset assetUpdate(AuthTokenBean pAuthToken, Asset pAsset) throws OpenAPIException {
        return AssetSubsystem.getInstance().assetUpdate(pAuthToken, pAsset);
    }

    /**
     * Add the asset categorization to the specified asset.
     * @param pAuthToken is the AuthTokenBean object parameter.
     * @param pAssetID is the asset that's categorization is to be added to.
     * @param pCategorizationType is categorization type name parameter.
     * @param pCategorizationName is categorization name parameter.
     */
    public Asset assetAddCategorization(AuthTokenBean pAuthToken, long pAssetID, String pCategorizationType, String pCategorizationName) throws OpenAPIException {
        return AssetSubsystem.getInstance().assetAddCategorization(pAuthToken, pAssetID, pCategorizationType, pCategorizationName);
    }

    public SubmissionFileInfo[] assetGetUnacceptedFiles(AuthTokenBean pAuthToken, long pId) throws OpenAPIException {
        return AssetSubsystem.getInstance().assetGetUnacceptedFiles(pAuthToken, pId);
    }

    public void assetAcceptFiles(AuthTokenBean pAuthToken, long pId, String[] pFilenames) throws OpenAPIException {
        AssetSubsystem.getInstance().assetAcceptFiles(pAuthToken, pId, pFilenames);
    }

    public void assetDeleteFiles(AuthTokenBean pAuthToken, long pId, String[] pFilenames) throws OpenAPIException {
        AssetSubsystem.getInstance().assetDeleteFiles(pAuthToken, pId, pFilenames);
    }
    
    /**
     * Update a string at an xpath location in the asset cd.
     * @param pAuthToken
     * @param pAssetID
     * @param pPath
     * @param pValue
     * @return The updated asset. 
     * @throws OpenAPIException
     */
    public Asset assetUpdateCustomDataString(AuthTokenBean pAuthToken, long pAssetID, String pPath, String pValue) throws OpenAPIException {
        return AssetSubsystem.getInstance().assetUpdateCustomDataString(pAuthToken, pAssetID, pPath, pValue);
    }

    /**
     * Same as assetUpdateCustomDataString, but takes an array of xpaths and 
     * values.
     * @param pAuthToken
     * @param pAssetID
     * @param pPath
     * @param pValue
     * @return Updated asset. 
     * @throws OpenAPIException
     */
    public Asset assetUpdateCustomDataStringArray(AuthTokenBean pAuthToken, long pAssetID, String pPath[], String pValue[]) throws OpenAPIException {
        return AssetSubsystem.getInstance().assetUpdateCustomDataStringArray(pAuthToken, pAssetID, pPath, pValue);
    }         

    /**
     * Update a subtree by xpath in the cd part of the asset given an asset id. 
     * pValue should be a valid xml string.
     * @param pAuthToken
     * @param pAssetID 
     * @param pPath
     * @param pValue
     * @return Updated asset.
     * @throws OpenAPIException
     */
    public Asset assetUpdateCustomDataNode(AuthTokenBean pAuthToken, long pAssetID, String pPath, String pValue) throws OpenAPIException {
        return AssetSubsystem.getInstance().assetUpdateCustomDataNode(pAuthToken, pAssetID, pPath, pValue);
    }     

    /**
     * An array version of asset Update Custom Data Node.    
     * @param pAuthToken
     * @param pAssetID
     * @param pPath
     * @param pValue
     * @return Updated asset.
     * @throws OpenAPIException
     */
    public Asset assetUpdateCustomDataNodeFromStringArray(AuthTokenBean pAuthToken, long pAssetID, String pPath[], String pValue[]) throws OpenAPIException {
        return AssetSubsystem.getInstance().assetUpdateCustomDataNodeArray(pAuthToken, pAssetID, pPath, pValue);
    }    

    /**
     * Add the supplied files to this asset.
     * @param pAuthToken
     * @param pAssetID
     * @param pFilenames
     * @throws OpenAPIException
     */
    public void assetUploadFiles(AuthTokenBean pAuthToken, long pAssetID, String[] pFilenames) throws OpenAPIException {
        AssetSubsystem.getInstance().assetUploadFiles(pAuthToken, pAssetID, pFilenames);
    }

    /**
     * Create a note on this asset.
     * @param pAuthToken AuthTokenBean Object.
     * @param pId the ID of the asset.
     * @param pNotes are the notes for the reigstrar. 
     */
    public void assetAddRegistrarNote(AuthTokenBean pAuthToken, long pId, String pNotes) throws OpenAPIException {
        AssetSubsystem.getInstance().assetAddRegistrarNote(pAuthToken, pId, pNotes);
    }

    /**
     * Read the notes for a specific asset.
     * @param pAuthToken AuthTokenBean Object.
     * @param pId the ID of the asset.
     * @return LogEntry[].
     */
    public LogEntry[] assetReadRegistrarNotes(AuthTokenBean pAuthToken, long pId) throws OpenAPIException {
        return AssetSubsystem.getInstance().assetReadRegistrarNotes(pAuthToken, pId);
    }

    /**
     * Call the register method for this asset.
     * @param pAuthToken is the AuthTokenBean object parameter.
     * @param pID is the asset id of the asset to be registered.
     */
    public void assetRegister(AuthTokenBean pAuthToken, long pID) throws OpenAPIException {
        AssetSubsystem.getInstance().assetRegister(pAuthToken, pID);
    }

    /**
     * Call the UnRegister method for this asset.
     * @param pAuthToken is the AuthTokenBean object parameter.
     * @param pID is the asset id of the asset to be unregistered.
     */
    public void assetUnRegister(AuthTokenBean pAuthToken, long pID) throws OpenAPIException {
        AssetSubsystem.getInstance().assetUnRegister(pAuthToken, pID);
    }

    /**
     * Call the Accept method for this asset.
     * @param pAuthToken is the AuthTokenBean object parameter.
     * @param pID is the asset id of the asset to be Accepted.
     */
    public void assetAccept(AuthTokenBean pAuthToken, long pID) throws OpenAPIException {
        AssetSubsystem.getInstance().assetAccept(pAuthToken, pID);
    }

    /**
     * Call the UnAccept method for this asset.
     * @param pAuthToken is the AuthTokenBean object parameter.
     * @param pID is the asset id of the asset to be unaccepted.
     */
    public void assetUnAccept(AuthTokenBean pAuthToken, long pID) throws OpenAPIException {
        AssetSubsystem.getInstance().assetUnAccept(pAuthToken, pID);
    }

    /**
     * Call the Submit method for this asset.
     * @param pAuthToken is the AuthTokenBean object parameter.
     * @param pID is the asset id of the asset to be submitted.
     */
    public void assetSubmit(AuthTokenBean pAuthToken, long pID) throws OpenAPIException {
        AssetSubsystem.getInstance().assetSubmit(pAuthToken, pID);
    }

    /**
     * Call the UnSubmit method for this asset.
     * @param pAuthToken is the AuthTokenBean object parameter.
     * @param pID is the asset id of the asset to be unsubmitted.
     */
    public void assetUnSubmit(AuthTokenBean pAuthToken, long pID) throws OpenAPIException {
        AssetSubsystem.getInstance().assetUnSubmit(pAuthToken, pID);
    }

    /**
     * Call the activate method for this asset.
     * @param pAuthToken is the AuthTokenBean object parameter.
     * @param pAssetID asset id of the asset to be activated.
     */
    public void assetActivate(AuthTokenBean pAuthToken, long pAssetID) throws OpenAPIException {
        AssetSubsystem.getInstance().assetActivate(pAuthToken, pAssetID);
    }
    
    /**
     * Call the deactivate method for this asset.
     * @param pAuthToken is the AuthTokenBean object parameter.
     * @param pAssetID asset id of the asset to be deactivated.
     */
    public void assetDeactivate(AuthTokenBean pAuthToken, long pAssetID) throws OpenAPIException {
        AssetSubsystem.getInstance().assetDeactivate(pAuthToken, pAssetID);        
    }
    
    /**
     * Call the retire method for this asset.
     * @param pAuthToken is the AuthTokenBean object parameter.
     * @param pAssetID asset id of the asset to be retire.
     */
    public void assetRetire(AuthTokenBean pAuthToken, long pAssetID) throws OpenAPIException {
        AssetSubsystem.getInstance().assetRetire(pAuthToken, pAssetID);        
    }
    
    /**
     * Call the delete method for this asset.
     * @param pAuthToken is the AuthTokenBean object parameter.
     * @param pAssetID asset id of the asset to be deleted.
     */
    public void assetDelete(AuthTokenBean pAuthToken, long pAssetID) throws OpenAPIException {
        AssetSubsystem.getInstance().assetDelete(pAuthToken, pAssetID);        
    }

    public TabBean[] assetTabsRead(AuthTokenBean pAuthTokenBean, long pAssetId) throws OpenAPIException {
        return AssetSubsystem.getInstance().assetTabsRead(pAuthTokenBean, pAssetId);
    }

    public TabBean assetTabRead(AuthTokenBean pAuthTokenBean, long pAssetId, long pTabTypeBeanId) throws OpenAPIException {
        return AssetSubsystem.getInstance().assetTabRead(pAuthTokenBean, pAssetId, pTabTypeBeanId);
    }    
    
    // ------------------------------------------------------------------------
    // assetQuery
    // ------------------------------------------------------------------------
    /**
     * Query for assets on the server.
     * @param pAuthtoken is the AuthTokenBean object parameter.
     * @param pCriteria is the AssetCriteria object parameter.
     */
    public AssetSummary[] assetQuerySummary(AuthTokenBean pAuthtoken, AssetCriteria pCriteria) throws OpenAPIException {
        return AssetSubsystem.getInstance().assetQuerySummary(pAuthtoken, pCriteria);
    }  
    
    public Asset[] assetQuery(AuthTokenBean pAuthtoken, AssetCriteria pCriteria) throws OpenAPIException {
        return AssetSubsystem.getInstance().assetQuery(pAuthtoken, pCriteria);
    }   
    
    public int assetQueryCount(AuthTokenBean pAuthToken, AssetCriteria pCriteria) throws OpenAPIException {
        return AssetSubsystem.getInstance().assetQueryCount(pAuthToken, pCriteria);
    }
    

    // ------------------------------------------------------------------------
    // assetPolicySelector
    // ------------------------------------------------------------------------
    /**
     * Read the projects this asset is applied to.
     * @param pAuthToken is the AuthTokenBean object parameter.
     * @param pAsset is the asset whose projects are read.
     */
    public Project[] assetReadAppliedToProjects(AuthTokenBean pAuthToken, Asset pAsset) throws OpenAPIException{
        return AssetSubsystem.getInstance().assetReadAppliedToProjects(pAuthToken, pAsset);
    }        
    
    /**
     * Read the policies applied to this asset.
     * @param pAuthToken is the AuthTokenBean object parameter.
     * @param pAssetID is the asset whose policies are read.
     */
    public Asset[] assetReadAppliedPolicies(AuthTokenBean pAuthToken, long pAssetID) throws OpenAPIException {
        return AssetSubsystem.getInstance().assetReadAppliedPolicies(pAuthToken, pAssetID);
    }        
    
    /**
     * Update the policies applied to this asset.
     * @param pAuthToken is the AuthTokenBean object parameter.
     * @param pAssetID is the asset whose policies are updated.
     * @param pAppliedPolicies are the ids of the policies to apply.
     */
    public Asset assetUpdateAppliedPolicies(AuthTokenBean pAuthToken, long pAssetID, long[] pAppliedPolicies) throws  OpenAPIException {
        return AssetSubsystem.getInstance().assetUpdateAppliedPolicies(pAuthToken, pAssetID, pAppliedPolicies);
    }            
    

    // ------------------------------------------------------------------------
    // evaluate  (Evaluate an asset for a particular Project)
    // ------------------------------------------------------------------------

    /**
     * Evaluates the assets matching the criteria using the named evaluation.
     *
     * @throws OpenAPIException 
     */
    public KeyValuePair assetEvaluate(AuthTokenBean pAuthToken, AssetCriteria pCriteria, String pEvaluationName) throws OpenAPIException {
        return AssetSubsystem.getInstance().assetEvaluate(pAuthToken, pCriteria, pEvaluationName);
    }
    
    /**
     * Evaluates an asset against all policies.
     * @param pAuthToken
     * @param pAssetID
     * @throws OpenAPIException
     */
    public String assetEvaluateAgainstAllPolicies(AuthTokenBean pAuthToken, long pAssetID) throws OpenAPIException {
        return AssetSubsystem.getInstance().assetEvaluateAgainstAllPolicies(pAuthToken, pAssetID);
    }    

    
    /**
     * Evaluates an asset against a single policy.
     * @param pAuthToken
     * @param pAssetID
     * @param pPolicyID is the specific policy that this asset will be evaluated against. 
     * @throws OpenAPIException
     */    
    public String assetEvaluateAgainstPolicy(AuthTokenBean pAuthToken, long pAssetID, long pPolicyID) throws OpenAPIException {
        return AssetSubsystem.getInstance().assetEvaluateAgainstPolicy(pAuthToken, pAssetID, pPolicyID);
    }    
    
    // ------------------------------------------------------------------------
    // projectAssetSelector
    // ------------------------------------------------------------------------
    
    /**
     * Apply the Asset to the projects.
     *
     * @param pProjectIDs is an array of project ids that this asset is to be applied to.
     * @param pAsset to apply to the associated projects.
     */
    public void assetApplyToProjects(AuthTokenBean pAuthToken, String[] pProjectIDs, Asset pAsset) throws  OpenAPIException {
        AssetSubsystem.getInstance().assetApplyToProjects(pAuthToken, pProjectIDs, pAsset);
    }            
    
    /**
     * Remove the Asset from the projects.
     *
     * @param pProjectIDs is an array of project ids that this asset is to be removed from.
     * @param pAsset to remove from the associated projects.
     */
    public void assetRemoveAppliedToProjects(AuthTokenBean pAuthToken, String[] pProjectIDs, Asset pAsset) throws  OpenAPIException {
        AssetSubsystem.getInstance().assetRemoveAppliedToProjects(pAuthToken, pProjectIDs, pAsset);
    }            
    
    // ------------------------------------------------------------------------
    // assetTypeSelector
    // ------------------------------------------------------------------------
    /**
     * Read the repository file translator.
     * 
     * @throws OpenAPIException
     */
    public String repositoryFileTranslator(AuthTokenBean pAuthToken, FileInfo pFileInfo) throws OpenAPIException {
        return AssetSubsystem.getInstance().repositoryFileTranslator(pAuthToken, pFileInfo);
    }    
    

    // ------------------------------------------------------------------------
    // CategorizationType
    // ------------------------------------------------------------------------

    /**
     * Create a CategorizationType with the specified parameters.
     * @throws OpenAPIException 
     */
    public CategorizationType categorizationTypeCreate(AuthTokenBean pAuthToken, String pName, String pSingularDisplay,
                                                       String pPluralDisplay, boolean pExclusiveAssign,boolean pProjectAssign) throws OpenAPIException 
    {
        return CategorizationTypeSubsystem.getInstance().categorizationTypeCreate(pAuthToken, pName, pSingularDisplay, 
            pPluralDisplay, pExclusiveAssign,pProjectAssign);
    }

    /**
     * Read a CategorizationType with the specified ID.
     * @throws OpenAPIException 
     */
    public CategorizationType categorizationTypeRead(AuthTokenBean pAuthToken, long pCategorizationTypeID) throws OpenAPIException {
        return CategorizationTypeSubsystem.getInstance().categorizationTypeRead(pAuthToken, pCategorizationTypeID);
    }

    /**
     * Update a Categorization Type.
     * @throws OpenAPIException 
     */
    public CategorizationType categorizationTypeUpdate(AuthTokenBean pAuthToken, CategorizationType pType) throws OpenAPIException {
        return CategorizationTypeSubsystem.getInstance().categorizationTypeUpdate(pAuthToken, pType);
    }

    /**
     * Deletes a Categorization Type.
     * @throws OpenAPIException 
     */
    public void categorizationTypeDelete(AuthTokenBean pAuthToken, CategorizationType pCategorizationType) throws OpenAPIException {
        CategorizationTypeSubsystem.getInstance().categorizationTypeDelete(pAuthToken, pCategorizationType);
    }

    /**
     * Queries the system for the categorization types that match the given search criteria.  
     * @throws OpenAPIException 
     */
    public CategorizationType[] categorizationTypeQuery(AuthTokenBean pAuthToken, CategorizationTypeCriteria pCriteria) throws OpenAPIException {
        return CategorizationTypeSubsystem.getInstance().categorizationTypeQuery(pAuthToken, pCriteria);
    }    
    

    // ------------------------------------------------------------------------
    // Categorization
    // ------------------------------------------------------------------------

    /**
     * Creates a categorization for the supplied categorization type.
     * @throws OpenAPIException 
     */
    public Categorization categorizationCreate(AuthTokenBean pAuthToken, String pCategorizationName, CategorizationType pCategorizationType) throws OpenAPIException {
        return CategorizationTypeSubsystem.getInstance().categorizationCreate(pAuthToken, pCategorizationName, pCategorizationType);
    }

    /**
     * Creates a child for the supplied categorization type with the supplied super using
     * supplied categorization name.
     * @throws OpenAPIException 
     */
    public Categorization categorizationChildCreate(AuthTokenBean pAuthToken, String pCategorizationName, CategorizationType pCategorizationType, Categorization pSuper) throws OpenAPIException {
        return CategorizationTypeSubsystem.getInstance().categorizationChildCreate(pAuthToken, pCategorizationName, pCategorizationType, pSuper);
    }

    /**
     * Reads a categorization with the supplied ID.
     * @throws OpenAPIException 
     */
    public Categorization categorizationRead(AuthTokenBean pAuthToken, long pCategorizationID) throws OpenAPIException {
        return CategorizationTypeSubsystem.getInstance().categorizationRead(pAuthToken, pCategorizationID);
    }

    /**
     * Reads Categorization objects of the supplied CategorizationType object, selected by the
     * supplied boolean active parameter.  The boolean fullTree selects whether the full tree is read.
     * @throws OpenAPIException 
     */
    public Categorization[] categorizationReadByType(AuthTokenBean pAuthToken, CategorizationType pCategorizationType, boolean active, boolean fullTree) throws OpenAPIException {
        return CategorizationTypeSubsystem.getInstance().categorizationReadByType(pAuthToken, pCategorizationType, active, fullTree);
    }

    /**
     * Gets the children of the supplied categorization.
     * @throws OpenAPIException 
     */
    public Categorization[] categorizationChildRead(AuthTokenBean pAuthToken, CategorizationType pCategorizationType, Categorization pCategorization, boolean active) throws OpenAPIException {
        return CategorizationTypeSubsystem.getInstance().categorizationChildRead(pAuthToken, pCategorizationType, pCategorization, active);
    }

    /**
     * Update a Categorization.
     * @throws OpenAPIException 
     */
    public Categorization categorizationUpdate(AuthTokenBean pAuthToken, Categorization pCategorization, CategorizationType pCategorizationType) throws OpenAPIException {
        return CategorizationTypeSubsystem.getInstance().categorizationUpdate(pAuthToken, pCategorization, pCategorizationType);
    }

    /**
     * Update all of the supplied Categorization objects.
     * @throws OpenAPIException 
     */
    public Categorization[] categorizationUpdateArray(AuthTokenBean pAuthToken, Categorization[] pCategorizations, CategorizationType pCategorizationType) throws OpenAPIException {
        return CategorizationTypeSubsystem.getInstance().categorizationUpdateArray(pAuthToken, pCategorizations, pCategorizationType);
    }

    /**
     * Make the existing Categorization an Inactive Categorization.
     * @throws OpenAPIException 
     */
    public Categorization categorizationDeactivate(AuthTokenBean pAuthToken, Categorization pCategorization, CategorizationType pCategorizationType)throws OpenAPIException {
        return CategorizationTypeSubsystem.getInstance().categorizationDeactivate(pAuthToken, pCategorization, pCategorizationType);
    }

    /**
     * Make the existing Categorization an Active Categorization again.
     * @throws OpenAPIException 
     */
    public Categorization categorizationReactivate(AuthTokenBean pAuthToken, Categorization pCategorization, CategorizationType pCategorizationType) throws OpenAPIException {
        return CategorizationTypeSubsystem.getInstance().categorizationReactivate(pAuthToken, pCategorization, pCategorizationType);
    }

    // ------------------------------------------------------------------------
    // Contact
    // ------------------------------------------------------------------------

    /**
     * Creates a Contact object
     * @throws OpenAPIException 
     */
    public Contact contactCreate(AuthTokenBean pAuthToken, String pName) throws OpenAPIException {        
        return ContactSubsystem.getInstance().contactCreate(pAuthToken, pName);
    }    

    /**
     * Reads ContactInstance with the specified ID.
     * @throws OpenAPIException 
     */
    public Contact contactRead(AuthTokenBean pAuthToken, long pID) throws OpenAPIException {
        return ContactSubsystem.getInstance().contactRead(pAuthToken, pID);
    }

    /**
     * Update a ContactInstance.
     * @throws OpenAPIException 
     */
    public Contact contactUpdate(AuthTokenBean pAuthToken, Contact pContact) throws OpenAPIException {
        return ContactSubsystem.getInstance().contactUpdate(pAuthToken, pContact);
    }

    /**
     * Deletes a ContactInstance with the specified ID.
     * @throws OpenAPIException 
     */
    public void contactDelete(AuthTokenBean pAuthToken, long pID) throws OpenAPIException {
        ContactSubsystem.getInstance().contactDelete(pAuthToken, pID);
    }        

    /**
     * Finds Contact objects that meet the given search criteria.
     * @throws OpenAPIException 
     */
    public Contact[] contactQuery(AuthTokenBean pAuthToken, ContactCriteria pQuery) throws OpenAPIException {
        return ContactSubsystem.getInstance().contactQuery(pAuthToken, pQuery);
    }    
    
    // ------------------------------------------------------------------------
    // extraction
    // ------------------------------------------------------------------------

    public ExtractionDownload[] extractionCreate(AuthTokenBean pAuthToken, long pProjectId, long[] pAssetIDs) throws OpenAPIException {
        return ExtractionSubsystem.getInstance().extractionCreate(pAuthToken, pProjectId, pAssetIDs);
    }
    
    public RbacRegistrySecUserBean[] extractionGetHiddenAssetUsers(AuthTokenBean pAuthToken, long pProjectID) throws OpenAPIException {
        return ExtractionSubsystem.getInstance().extractionGetHiddenAssetUsers(pAuthToken, pProjectID);    
    }
    
    public ExtractionDownload[] extractionCreateForUser(AuthTokenBean pAuthToken, long pProjectID, long[] pAssetIDs, RbacRegistrySecUserBean pRbacRegistrySecUserBean) throws OpenAPIException {
        return ExtractionSubsystem.getInstance().extractionCreate(pAuthToken, pProjectID, pAssetIDs, pRbacRegistrySecUserBean);    
    }
    
    public Extraction extractionTentativelyAccept(AuthTokenBean pAuthToken, Extraction pExtraction) throws OpenAPIException {
        return ExtractionSubsystem.getInstance().extractionTentativelyAccept(pAuthToken, pExtraction);
    }

    public Extraction extractionStillEvaluating(AuthTokenBean pAuthToken, Extraction pExtraction) throws OpenAPIException {
        return ExtractionSubsystem.getInstance().extractionStillEvaluating(pAuthToken, pExtraction);
    }

    public Extraction extractionReject(AuthTokenBean pAuthToken, Extraction pExtraction, Categorization pCategorization, String pComments) throws OpenAPIException {
        return ExtractionSubsystem.getInstance().extractionReject(pAuthToken, pExtraction, pCategorization, pComments);
    }

    
   // ------------------------------------------------------------------------
   // extractionSurvey
   // ------------------------------------------------------------------------

    public Extraction extractionUpdateSurvey(AuthTokenBean pAuthToken, Extraction pExtraction, SurveyTaken pSurveyTaken) throws OpenAPIException {
        return ExtractionSubsystem.getInstance().extractionUpdateSurvey(pAuthToken, pExtraction, pSurveyTaken);
    }
    
    /**
     * This emulates the extractionUpdateSurvey, but for the supplied user.
     * @param pAuthToken
     * @param pExtraction
     * @param pSurveyTaken
     * @param pRbacRegistrySecUserBean
     * @return the Updated Extraction
     * @throws OpenAPIException
     */
     public Extraction extractionUpdateSurveyForUser(AuthTokenBean pAuthToken, Extraction pExtraction, SurveyTaken pSurveyTaken, RbacRegistrySecUserBean pRbacRegistrySecUserBean) throws OpenAPIException {
        return ExtractionSubsystem.getInstance().extractionUpdateSurveyForUser(pAuthToken, pExtraction, pSurveyTaken, pRbacRegistrySecUserBean);
     }     

   /* ************************************************************************
    * Extraction Reads
    * ***********************************************************************/
    
    /**
     * Reads the Extraction with the specified ID.
     */
    public Extraction extractionRead(AuthTokenBean pAuthToken, long pExtractionID) throws OpenAPIException {
        return ExtractionSubsystem.getInstance().extractionRead(pAuthToken, pExtractionID);
    }
    
    /**
     * Gets the Extraction given a project ID and asset ID
     * @param pProjectID
     * @param pAssetID
     * @throws OpenAPIException
     */
    public Extraction extractionReadByProjectAndAsset(AuthTokenBean pAuthToken, long pProjectID, long pAssetID) throws OpenAPIException {
        return ExtractionSubsystem.getInstance().extractionReadByProjectAndAsset(pAuthToken, pProjectID, pAssetID);
    }        
    
        
    /**
     * Gets the extractions of the user.
     * @param pActive
     * @throws OpenAPIException
     */
    public Extraction[] extractionReadUserExtractions(AuthTokenBean pAuthToken, boolean pActive) throws OpenAPIException {        
        return ExtractionSubsystem.getInstance().extractionReadUserExtractions(pAuthToken, pActive);
    }

    /**
     * Gets the extractions of an asset
     * @param pProjectID
     * @param pAssetID
     * @param pActive
     * @throws OpenAPIException on error
     */
    public Extraction[] extractionReadAssetExtractions(AuthTokenBean pAuthToken, long pProjectID, long pAssetID,boolean pActive) throws OpenAPIException {        
        return ExtractionSubsystem.getInstance().extractionReadAssetExtractions(pAuthToken, pProjectID, pAssetID, pActive);
    }


    public Extraction[] extractionReadProjectExtractions(AuthTokenBean pAuthToken, long pProjectID,boolean pActive) throws OpenAPIException {        
        return ExtractionSubsystem.getInstance().extractionReadProjectExtractions(pAuthToken, pProjectID, pActive);
    }
    
    
    /**
     * Reads the ExtractionDownloads for an Extraction 
     * @param pExtraction
     * @return Array of ExtractionDownloads
     */
    public ExtractionDownload[] extractionReadExtractionDownloads(AuthTokenBean pAuthToken, Extraction pExtraction) throws OpenAPIException {
        return ExtractionSubsystem.getInstance().extractionReadExtractionDownloads(pAuthToken, pExtraction);
    }
    
    /**
     * Returns the fileinfos of an extraction
     * @param pExtraction
     * @throws OpenAPIException
     */
    public FileInfo[] extractionReadFileInfos(AuthTokenBean pAuthToken, Extraction pExtraction) throws OpenAPIException {
        return ExtractionSubsystem.getInstance().extractionReadFileInfos(pAuthToken, pExtraction);
    }
    
    /**
     * Returns the assets related to the asset being extracted
     * @param pAssetID
     * @throws OpenAPIException
     */
    public Asset[] extractionReadRelatedAssets(AuthTokenBean pAuthToken, long pAssetID) throws OpenAPIException {
        return ExtractionSubsystem.getInstance().extractionReadRelatedAssets(pAuthToken, pAssetID);
    }
    
    
    /**
     * Reads the possible rejection reasons
     */
    public Categorization[] extractionReadRejectionReasons(AuthTokenBean pAuthToken) throws OpenAPIException {
        return ExtractionSubsystem.getInstance().extractionReadRejectionReasons(pAuthToken);
    }
    
    /**
     * Reads the possible states of an extraction.
     */
    public IExtractionBean extractionReadExtractionStates(AuthTokenBean pAuthToken) throws OpenAPIException {
        return ExtractionSubsystem.getInstance().extractionReadExtractionStates(pAuthToken);
    }
    
   public void extractionResetDatabase() throws OpenAPIException {
       ExtractionSubsystem.getInstance().extractionResetDatabase();
   }

    
    
    // ------------------------------------------------------------------------
    // ProjectAssetValue
    // ------------------------------------------------------------------------

    /**
     * Reads the ProjectAssetValue for a particular project, asset and user
     * @throws OpenAPIException 
     */
    public ProjectAssetValue projectAssetValueReadForUser(AuthTokenBean pAuthToken, long pProjectID, long pAssetID, RbacRegistrySecUserBean pRbacRegistrySecUserBean) throws OpenAPIException {
        return ProjectAssetValueSubsystem.getInstance().projectAssetValueReadForUser(pAuthToken, pProjectID, pAssetID, pRbacRegistrySecUserBean);
    }

    /**
     * Reads the ProjectAssetValues for a particular project and asset
     * @throws OpenAPIException 
     */
    public ProjectAssetValue[] projectAssetValueRead(AuthTokenBean pAuthToken, long pProjectID, long pAssetID) throws OpenAPIException {
        return ProjectAssetValueSubsystem.getInstance().projectAssetValueRead(pAuthToken, pProjectID, pAssetID);
    }

    /**
     * Reads the ProjectAssetValue summary for a particular project and asset
     * @throws OpenAPIException 
     */
    public ProjectAssetValueSummary projectAssetValueReadSummary(AuthTokenBean pAuthToken, long pProjectID, long pAssetID) throws OpenAPIException {
        return ProjectAssetValueSubsystem.getInstance().projectAssetValueReadSummary(pAuthToken, pProjectID, pAssetID);
    }

    /**
     * Gets the asset usage types
     * @throws OpenAPIException 
     */
    public AssetUsageType[] projectAssetValueReadTypes(AuthTokenBean pAuthToken) throws OpenAPIException {
        return ProjectAssetValueSubsystem.getInstance().projectAssetValueReadTypes(pAuthToken);
    }

    /**
     * Updates the ProjectAssetValue to the given selection
     * @throws OpenAPIException 
     */
    public ProjectAssetValue projectAssetValueUpdate(AuthTokenBean pAuthToken, ProjectAssetValue pProjectAssetValue, String pSelection) throws OpenAPIException {
        return ProjectAssetValueSubsystem.getInstance().projectAssetValueUpdate(pAuthToken, pProjectAssetValue, pSelection);
    }

    
    // ------------------------------------------------------------------------
    // Project
    // ------------------------------------------------------------------------

    /**
     * 
     * @throws APIValidationException
     * @throws OpenAPIException 
     */
    public Project projectCreate(AuthTokenBean pAuthToken, Project pProject, ProjectEntities pProjectEntities) throws APIValidationException, OpenAPIException {
        return ProjectSubsystem.getInstance().projectCreate(pAuthToken, pProject, pProjectEntities);
    }

    public Project projectRead(AuthTokenBean pAuthToken, long pId) throws OpenAPIException {
        return ProjectSubsystem.getInstance().projectRead(pAuthToken, pId);
    }

    public Project[] projectReadArray(AuthTokenBean pAuthToken, long[] pIds) throws OpenAPIException {
        return ProjectSubsystem.getInstance().projectReadArray(pAuthToken, pIds);
    }

    /**
     * Retrieve the full Project objects from Project summaries.
     * @param pAuthToken
     * @param pProjectSummaries
     * @return project[] full project objects.
     * @throws OpenAPIException
     */
    public Project[] projectReadArrayFromSummary(AuthTokenBean pAuthToken, ProjectSummary[] pProjectSummaries) throws OpenAPIException {
        return ProjectSubsystem.getInstance().projectReadArrayFromSummary(pAuthToken, pProjectSummaries);
    }
    
    /**
     * 
     * @throws APIValidationException
     * @throws OpenAPIException 
     */
    public Project projectUpdate(AuthTokenBean pAuthToken, Project pProject, ProjectEntities pProjectEntities) throws APIValidationException, OpenAPIException, Exception {
        return ProjectSubsystem.getInstance().projectUpdate(pAuthToken, pProject, pProjectEntities);
    }

    public RbacRegistrySecUserBean[] projectReadMembers(AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException {
        return ProjectSubsystem.getInstance().projectReadMembers(pAuthToken, pProject);
    }

    public String[] projectReadMemberIDs(AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException {
        return ProjectSubsystem.getInstance().projectReadMemberIDs(pAuthToken, pProject);
    }

    public RbacRegistrySecUserBean[] projectReadLeaders(AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException {
        return ProjectSubsystem.getInstance().projectReadLeaders(pAuthToken, pProject);
    }

    public String[] projectReadLeaderIDs(AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException {
        return ProjectSubsystem.getInstance().projectReadLeaderIDs(pAuthToken, pProject);
    }
    
    public void projectReassignExtractions(AuthTokenBean pAuthToken, Project pProject, ExtractionReassignmentDecision[] pReassignIDs)  throws OpenAPIException {
        ProjectSubsystem.getInstance().projectReassignExtractions(pAuthToken, pProject, pReassignIDs);
    }
    
    public void projectReassignUsers(AuthTokenBean pAuthToken, Project pProject, ExtractionReassignmentDecision[] pReassignIDs) throws OpenAPIException {
        ProjectSubsystem.getInstance().projectReassignUsers(pAuthToken, pProject, pReassignIDs);
    }
    

	public ProjectUserTypeBean projectReadUserTypes(AuthTokenBean pAuthToken) throws OpenAPIException {
		return ProjectSubsystem.getInstance().projectReadUserTypes(pAuthToken);		
	}
    
    public Project[] projectReadParentProjects(AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException {
        return ProjectSubsystem.getInstance().projectReadParentProjects(pAuthToken, pProject);
    }    

    public String[] projectReadParentProjectIDs(AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException {
        return ProjectSubsystem.getInstance().projectReadParentProjectIDs(pAuthToken, pProject);
    }    

    public Project[] projectReadChildProjects(AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException {
        return ProjectSubsystem.getInstance().projectReadChildProjects(pAuthToken, pProject);
    }    

    public String[] projectReadChildProjectIDs(AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException {
        return ProjectSubsystem.getInstance().projectReadChildProjectIDs(pAuthToken, pProject);
    }    

    public Extraction[] projectReadExtractions(AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException {
        return ProjectSubsystem.getInstance().projectReadExtractions(pAuthToken, pProject);
    }    

    public String[] projectReadExtractionAssetIDs(AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException {
        return ProjectSubsystem.getInstance().projectReadExtractionAssetIDs(pAuthToken, pProject);
    }

    public ProjectAsset[] projectReadAssets(AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException {
        return ProjectSubsystem.getInstance().projectReadAssets(pAuthToken, pProject);
    }
    
    public Asset[] projectReadPrescribedAssets(AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException {
        return ProjectSubsystem.getInstance().projectReadPrescribedAssets(pAuthToken, pProject);
    }
    
    public RelatedEntity[] projectReadAppliedComplianceTemplates(AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException {
        return ProjectSubsystem.getInstance().projectReadAppliedComplianceTemplates(pAuthToken, pProject);
    }

    public Asset[] projectReadProducedAssets(AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException {
        return ProjectSubsystem.getInstance().projectReadProducedAssets(pAuthToken, pProject);
    }

    public String[] projectReadProducedAssetIDs(AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException {
        return ProjectSubsystem.getInstance().projectReadProducedAssetIDs(pAuthToken, pProject);
    }

    public Project[] projectQuery(AuthTokenBean pAuthToken, ProjectCriteria pQuery) throws OpenAPIException {
        return ProjectSubsystem.getInstance().projectQuery(pAuthToken, pQuery);
    }

    public ProjectSummary[] projectQuerySummary(AuthTokenBean pAuthToken, ProjectCriteria pQuery) throws OpenAPIException {
        return ProjectSubsystem.getInstance().projectQuerySummary(pAuthToken, pQuery);
    }    
    
    /**
     * 
     * Returns the Results of the Validation
     * 
     * @throws OpenAPIException 
     */
    public Results projectValidate(AuthTokenBean pAuthToken, Project pProject, ProjectEntities pProjectEntities) throws OpenAPIException {
        return ProjectSubsystem.getInstance().projectValidate(pAuthToken, pProject, pProjectEntities);
    }

    // ------------------------------------------------------------------------
    // Department
    // ------------------------------------------------------------------------

    public Department departmentCreate(AuthTokenBean pAuthToken, String pName, String pDescription) throws APIValidationException, OpenAPIException {
        return DepartmentSubsystem.getInstance().departmentCreate(pAuthToken, pName, pDescription); 
    }     
    
    public Department departmentRead(AuthTokenBean pAuthToken, String pKey) throws APIValidationException, OpenAPIException {
        return DepartmentSubsystem.getInstance().departmentRead(pAuthToken, pKey);
    }

    public Department departmentUpdate(AuthTokenBean pAuthToken, Department pDepartment) throws APIValidationException, OpenAPIException {
        return DepartmentSubsystem.getInstance().departmentUpdate(pAuthToken, pDepartment);
    }        
    
    public Department[] departmentQuery(AuthTokenBean pAuthToken, DepartmentCriteria pCriteria) throws APIValidationException, OpenAPIException {
        return DepartmentSubsystem.getInstance().departmentQuery(pAuthToken, pCriteria);
    }
    

    
    // ------------------------------------------------------------------------
    // AcceptableValueList OpenAPI Methods
    // ------------------------------------------------------------------------

    public AcceptableValueList acceptableValueListCreate(AuthTokenBean pAuthToken, String pListName, AcceptableValue[] pValues) throws OpenAPIException {
       return AcceptableValueListSubsystem.getInstance().create(pAuthToken, pListName, pValues); 
    }     
    
    public AcceptableValueList acceptableValueListRead(AuthTokenBean pAuthToken, long pId) throws OpenAPIException {
         return AcceptableValueListSubsystem.getInstance().read(pAuthToken, pId);
    }
    
    public AcceptableValueList acceptableValueListUpdate(AuthTokenBean pAuthToken, AcceptableValueList pList) throws OpenAPIException {
        return AcceptableValueListSubsystem.getInstance().acceptableValueListUpdate(pAuthToken, pList);
    }    
    
    public AcceptableValueList[] acceptableValueListQuery(AuthTokenBean pAuthToken, AcceptableValueListCriteria pCriteria) throws OpenAPIException {
        return AcceptableValueListSubsystem.getInstance().query(pAuthToken, pCriteria);
    }    
        
    // ------------------------------------------------------------------------
    // AssetType OpenAPI Methods
    // ------------------------------------------------------------------------
    
    /**
     * Creates a copy of an existing Asset Type, sorta like a copy and paste
     * @throws OpenAPIException 
     */
    public AssetType assetTypeCreateClone(AuthTokenBean pAuthToken, long pBaseAssetTypeID, String pName) throws OpenAPIException {
      return AssetTypeSubsystem.getInstance().assetTypeCreateClone(pAuthToken, pBaseAssetTypeID, pName);  
    }
        
    /**
     * Creates an Asset Type
     * @throws OpenAPIException 
     */
    public AssetType assetTypeCreate(AuthTokenBean pAuthToken, String pName) throws OpenAPIException {
      return AssetTypeSubsystem.getInstance().assetTypeCreate(pAuthToken, pName);  
    }

    /**
     * Creates a "Compliance Template" Asset Type
     * @throws OpenAPIException 
     */
    public AssetType assetTypeCreateComplianceTemplate(AuthTokenBean pAuthToken, String pName) throws OpenAPIException {
      return AssetTypeSubsystem.getInstance().assetTypeCreateComplianceTemplate(pAuthToken, pName);  
    }
    
    /**
     * Read AssetTypeInstance by ID.
     * @throws OpenAPIException 
     */
    public AssetType assetTypeRead(AuthTokenBean pAuthToken, long pId) throws OpenAPIException{
        return AssetTypeSubsystem.getInstance().assetTypeRead(pAuthToken, pId);
    }

    /**
     * Read the entity artifact rules of an AssetType by ID.
     * @throws OpenAPIException 
     */
    public EntityArtifactRule[] assetTypeGetEntityArtifactRules(AuthTokenBean pAuthTokenBean, long pAssetTypeId) throws OpenAPIException{
        return AssetTypeSubsystem.getInstance().assetTypeGetEntityArtifactRules(pAuthTokenBean, pAssetTypeId);
    }
    
    /**
     * Update an AssetType.
     * @throws OpenAPIException 
     */
    public AssetType assetTypeUpdate(AuthTokenBean pAuthToken, AssetType pAssetType) throws OpenAPIException {
        return AssetTypeSubsystem.getInstance().assetTypeUpdate(pAuthToken, pAssetType);
    }    

    /**
     * Deletes an AssetType with the specified ID.
     * @throws OpenAPIException 
     */
    public void assetTypeDelete(AuthTokenBean pAuthToken, long pId) throws OpenAPIException {
        AssetTypeSubsystem.getInstance().assetTypeDelete(pAuthToken, pId);
    }    

    /**
     * Queries the system for assetTypes that match the given search criteria
     * @throws OpenAPIException 
     */
    public AssetType[] assetTypeQuery(AuthTokenBean pAuthToken, AssetTypeCriteria pCriteria) throws OpenAPIException {
        return AssetTypeSubsystem.getInstance().assetTypeQuery(pAuthToken, pCriteria);
    }    
    
    /**
     * Reads the schema in string form for the given AssetType
     * @throws OpenAPIException 
     */    
    public String assetTypeSchemaRead(AuthTokenBean pAuthToken, long pId) throws OpenAPIException {
        return AssetTypeSubsystem.getInstance().assetTypeSchemaRead(pAuthToken, pId);
    }

    
    // ------------------------------------------------------------------------
    // Configuration OpenAPI Methods
    // ------------------------------------------------------------------------

    public String configGetWebResourcePath() {
        return ConfigurationSubsystem.getInstance().configGetWebResourcePath();
    }
        
    // ------------------------------------------------------------------------
    // SystemSettings OpenAPI Methods
    // ------------------------------------------------------------------------

    public void systemSettingsAddBundle(AuthTokenBean pAuthToken, String pXml) throws OpenAPIException {
        SystemSettingsSubsystem.getInstance().systemSettingsAddBundle(pAuthToken, pXml);
    }

    public SettingValue[] systemSettingsQuery(AuthTokenBean pAuthToken, SystemSettingsCriteria pCriteria) throws OpenAPIException {
        return SystemSettingsSubsystem.getInstance().systemSettingsQuery(pAuthToken, pCriteria);
    }
    

    // ------------------------------------------------------------------------
    // User OpenAPI Methods
    // ------------------------------------------------------------------------
    
    /**
     * Create new user records to the registry.
     * @throws OpenAPIException 
     */
    public RbacRegistrySecUserBean userCreate(AuthTokenBean pAuthToken, 
                                   String pUserName, 
                                   String pFirstName,
                                   String pLastName,
                                   String pEmail,
                                   String pPassword,
                                   boolean pMustChangePassword,
                                   boolean pPasswordNeverExpires,
                                   boolean pAssignDefaultRoles) throws OpenAPIException
    {    
        return UserSubsystem.getInstance().userCreate(pAuthToken, pUserName,
                                         pFirstName, pLastName, pEmail, pPassword, pMustChangePassword,
                                         pPasswordNeverExpires, pAssignDefaultRoles); 
    }

    /**
     * Read user from the registry.
     * @throws OpenAPIException 
     */
    public RbacRegistrySecUserBean userRead(AuthTokenBean pAuthToken, long pId) throws OpenAPIException {
        return UserSubsystem.getInstance().userRead(pAuthToken, pId);
    }    
    
    /**
     * Read the user of an AuthToken.
     * @throws OpenAPIException 
     */
    public RbacRegistrySecUserBean userReadByAuthToken(AuthTokenBean pAuthToken) throws OpenAPIException {
        return UserSubsystem.getInstance().userReadByAuthToken(pAuthToken);
    }
    
    /**
     * Update user to the registry.
     * @throws OpenAPIException 
     */
    public RbacRegistrySecUserBean userUpdate(AuthTokenBean pAuthToken, RbacRegistrySecUserBean pRbacRegistrySecUserBean) throws OpenAPIException {
        return UserSubsystem.getInstance().userUpdate(pAuthToken, pRbacRegistrySecUserBean); 
    }

    /**
     * Activate a inactive user.
     * @throws OpenAPIException 
     */
    public RbacRegistrySecUserBean userActivate(AuthTokenBean pAuthToken, long pId) throws OpenAPIException {
        return UserSubsystem.getInstance().userActivate(pAuthToken, pId);
    }
    
    /**
     * Deactivates a user for login.
     * @throws OpenAPIException 
     */
    public RbacRegistrySecUserBean userDeactivate(AuthTokenBean pAuthToken, long pId) throws OpenAPIException {
        return UserSubsystem.getInstance().userDeactivate(pAuthToken, pId);
    }
    
    /**
     * Locks a user out for login.
     * @throws OpenAPIException 
     */
    public RbacRegistrySecUserBean userLockout(AuthTokenBean pAuthToken, long pId) throws OpenAPIException {
        return UserSubsystem.getInstance().userLockout(pAuthToken, pId);
    }
    
    /**
     * Unapproves a user for login.
     * @throws OpenAPIException 
     */
    public RbacRegistrySecUserBean userUnapprove(AuthTokenBean pAuthToken, long pId) throws OpenAPIException {
        return UserSubsystem.getInstance().userUnapprove(pAuthToken, pId);
    }
    
    /**
     * Read users from the registry.
     * @throws OpenAPIException 
     */
    public RbacRegistrySecUserBean[] userQuery(AuthTokenBean pAuthToken, UserCriteria pCriteria) throws OpenAPIException {
        return UserSubsystem.getInstance().userQuery(pAuthToken, pCriteria); 
    }

    /**
     * Assign a role to this user.
     * @throws OpenAPIException 
     */
    public RbacRegistrySecUserBean userAddRole(AuthTokenBean pAuthToken, long pId, String pRoleName) throws OpenAPIException {
        return UserSubsystem.getInstance().userAddRole(pAuthToken, pId, pRoleName);
    }

    /**
     * Unassign a role from this user.
     * @throws OpenAPIException 
     */
    public RbacRegistrySecUserBean userRemoveRole(AuthTokenBean pAuthToken, long pId, String pRoleName) throws OpenAPIException {
        return UserSubsystem.getInstance().userRemoveRole(pAuthToken, pId, pRoleName);  
    }

    // --------------------------------------------------------------------------
    // Test methods for the user and role subsystem tests.
    // --------------------------------------------------------------------------
    
    public void unitTestUserResetDatabase() throws OpenAPIException {
        UnitTestSubsystem.getInstance().testResetDatabaseForUserAndRoleSubsystemTests();
    }

    /**
     * Get name of Each Custom Access Setting.
     * @throws OpenAPIException 
     */
    public String[] customAccessSettingNamesGet(AuthTokenBean pAuthToken, String pType) throws OpenAPIException {
        return CustomAccessSettingSubsystem.getInstance().getCustomAccessSettingNames(pAuthToken, pType);
    }
    
    /**
     * Gets the default Custom Access Settings
     * @throws OpenAPIException 
     */
    public String[] customAccessSettingDefaultNamesGet(AuthTokenBean pAuthToken, String pType) throws OpenAPIException {
        return CustomAccessSettingSubsystem.getInstance().getDefaultCustomAccessSettingNames(pAuthToken, pType);
    }    
    
    /**
     * Gets the custom access setting types.
     * @throws OpenAPIException 
     */
    public String[] customAccessSettingTypesGet(AuthTokenBean pAuthToken) throws OpenAPIException {
        return CustomAccessSettingSubsystem.getInstance().getCustomAccessSettingTypes(pAuthToken);
    }
    
    // -------------------------------------------------------------------------
    // RBAC Method
    // -------------------------------------------------------------------------
    
    /**
     * Reports whether the user holds the permission in the role contexts.
     * @throws OpenAPIException 
     */
    public boolean rbacHasPermission(AuthTokenBean pAuthToken, long pUserID,String[] pRoleContextNames, String pPermissionName) throws OpenAPIException {
        return RoleSubsystem.getInstance().rbacHasPermission(pAuthToken, pUserID, pRoleContextNames, pPermissionName);
    }    

    // -------------------------------------------------------------------------
    // Role OpenAPI Methods
    // -------------------------------------------------------------------------
    
    /**
     * Create Role with the supplied perameters.
     * @throws OpenAPIException 
     */
    public RoleTypeBean roleCreate(AuthTokenBean pAuthToken, String pName,String pDesc, boolean pDefaultForNewUser) throws OpenAPIException {
        return RoleSubsystem.getInstance().roleCreate(pAuthToken, pName, pDesc, pDefaultForNewUser);
    }

    /**
     * Read Role with the supplied name.
     * @throws OpenAPIException 
     */
    public RoleTypeBean roleRead(AuthTokenBean pAuthToken, String pName) throws OpenAPIException {
        return RoleSubsystem.getInstance().roleRead(pAuthToken, pName);
    }

    /**
     * Updates a role for the registry (Role Object).
     * @throws OpenAPIException 
     */
    public RoleTypeBean roleUpdate(AuthTokenBean pAuthToken, RoleTypeBean pRoleType) throws OpenAPIException {
        return RoleSubsystem.getInstance().roleUpdate(pAuthToken, pRoleType);
    }

    /**
     * Deletes a role for the registry.
     * @throws OpenAPIException 
     */
    public void roleDelete(AuthTokenBean pAuthToken, String pName) throws OpenAPIException {
        RoleSubsystem.getInstance().roleDelete(pAuthToken, pName);
    }

    /**
     * Searches for roles for the registry.
     * @throws OpenAPIException 
     */
    public RoleTypeBean[] roleQuery(AuthTokenBean pAuthToken, RoleCriteria pCriteria) throws OpenAPIException {
        return RoleSubsystem.getInstance().roleQuery(pAuthToken, pCriteria);
    }

    // ------------------------------------------------------------------------
    // Relationship OpenAPI Methods
    // ------------------------------------------------------------------------
        
    public RelationshipType relationshipTypeCreate(AuthTokenBean pAuthToken, String pName) throws OpenAPIException {
        return RelationshipTypeSubsystem.getInstance().relationshipTypeCreate(pAuthToken, pName);
    }

    public RelationshipType relationshipTypeRead(AuthTokenBean pAuthToken, long pID) throws OpenAPIException {
        return RelationshipTypeSubsystem.getInstance().relationshipTypeRead(pAuthToken, pID);
    }

    public RelationshipType relationshipTypeUpdate(AuthTokenBean pAuthToken, RelationshipType pRelationshipType) throws OpenAPIException {
        return RelationshipTypeSubsystem.getInstance().relationshipTypeUpdate(pAuthToken, pRelationshipType);
    }

    public void relationshipTypeDelete(AuthTokenBean pAuthToken, long pID) throws OpenAPIException {
        RelationshipTypeSubsystem.getInstance().relationshipTypeDelete(pAuthToken, pID);
    }

    public RelationshipType[] relationshipTypeQuery(AuthTokenBean pAuthToken, RelationshipTypeCriteria pQuery) throws OpenAPIException {
        return RelationshipTypeSubsystem.getInstance().relationshipTypeQuery(pAuthToken, pQuery);
    }

    // ------------------------------------------------------------------------
    // Survey OpenAPI Methods
    // ------------------------------------------------------------------------
         
    /**
     * Read Survey.
     * @throws OpenAPIException 
     */
    public SurveyTaken surveyTakenRead(AuthTokenBean pAuthToken, Extraction pExtraction) throws OpenAPIException {
        return SurveySubsystem.getInstance().surveyTakenRead(pAuthToken, pExtraction);
    }

    /**
     * Read Survey Questions.
     * @throws OpenAPIException 
     */
    public Question[] surveyReadQuestions(AuthTokenBean pAuthToken) throws OpenAPIException {
        return SurveySubsystem.getInstance().surveyReadQuestions(pAuthToken);
    }

    /**
     * Update Survey items corresponding to the SurveyTaken Instance
     * @throws OpenAPIException 
     */
    public SurveyTaken surveyTakenUpdate(AuthTokenBean pAuthToken, SurveyTaken pSurveyTaken) throws OpenAPIException {
        return SurveySubsystem.getInstance().surveyTakenUpdate(pAuthToken, pSurveyTaken);
    }

    // ------------------------------------------------------------------------
    // Vendor OpenAPI Methods
    // ------------------------------------------------------------------------
        
    public Vendor vendorCreate(AuthTokenBean pAuthToken, String pName) throws OpenAPIException {
        return VendorSubsystem.getInstance().vendorCreate(pAuthToken, pName);
    }

    public Vendor vendorRead(AuthTokenBean pAuthToken, long pID) throws OpenAPIException {
        return VendorSubsystem.getInstance().vendorRead(pAuthToken, pID);
    }

    public Vendor vendorUpdate(AuthTokenBean pAuthToken, Vendor pVendor) throws OpenAPIException {
        return VendorSubsystem.getInstance().vendorUpdate(pAuthToken, pVendor);
    }

    public void vendorDelete(AuthTokenBean pAuthToken, long pID) throws OpenAPIException {
        VendorSubsystem.getInstance().vendorDelete(pAuthToken, pID);
    }
    
    public Vendor[] vendorQuery(AuthTokenBean pAuthToken, VendorCriteria pQuery) throws OpenAPIException {
        return VendorSubsystem.getInstance().vendorQuery(pAuthToken, pQuery);
    }
    

    // ------------------------------------------------------------------------
    // ImportExport OpenAPI Methods
    // ------------------------------------------------------------------------
    
    public JobBean[] exportListJobs(AuthTokenBean pAuthToken)
        throws ImportExportException, OpenAPIException
	{
		return ImportExportSubsystem.getInstance().exportListJobs(pAuthToken);
	}
	
    public JobBean exportExecute(AuthTokenBean pAuthToken, String pExportFormat,
						     	 String[] pExportFormatQualifiers, String pDesc,
						     	 String pQueryFormat, String pQuery)
        throws ImportExportException, OpenAPIException
	{
		return ImportExportSubsystem.getInstance().exportExecute(pAuthToken,
				 												 pExportFormat,
				 												 pExportFormatQualifiers,
				 												 pDesc,
				 												 pQueryFormat,
				 												 pQuery);
	}	

    public byte[] exportGetAuditB64(AuthTokenBean pAuthToken, JobBean pJobBean, String pAuditFormat) throws ImportExportException,
            OpenAPIException
    {
        return ImportExportSubsystem.getInstance().getAuditB64(pAuthToken, pJobBean, pAuditFormat);
    }

	public void exportGetAuditDIME(AuthTokenBean pAuthToken, JobBean pJobBean, String pAuditFormat)
        throws ImportExportException, OpenAPIException
	{
		ImportExportSubsystem.getInstance().getAuditDIME(pAuthToken, pJobBean, pAuditFormat);
	}

	public void exportGetAuditSwA(AuthTokenBean pAuthToken, JobBean pJobBean, String pAuditFormat)
        throws ImportExportException, OpenAPIException
	{
		ImportExportSubsystem.getInstance().getAuditSwA(pAuthToken, pJobBean, pAuditFormat);
	}

	public AuditMsgBean exportGetLatestAuditMsg(AuthTokenBean pAuthToken, JobBean pJobBean)
        throws ImportExportException, OpenAPIException
	{
		return ImportExportSubsystem.getInstance().getLatestAuditMsg(pAuthToken, pJobBean);
	}

    public byte[] importGetAuditB64(AuthTokenBean pAuthToken, JobBean pJobBean, String pAuditFormat) throws ImportExportException,
            OpenAPIException
    {
        return ImportExportSubsystem.getInstance().getAuditB64(pAuthToken, pJobBean, pAuditFormat);
    }

	public void importGetAuditDIME(AuthTokenBean pAuthToken, JobBean pJobBean, String pAuditFormat)
        throws ImportExportException, OpenAPIException
	{
		ImportExportSubsystem.getInstance().getAuditDIME(pAuthToken, pJobBean, pAuditFormat);
	}

	public void importGetAuditSwA(AuthTokenBean pAuthToken, JobBean pJobBean, String pAuditFormat)
        throws ImportExportException, OpenAPIException
	{
		ImportExportSubsystem.getInstance().getAuditSwA(pAuthToken, pJobBean, pAuditFormat);
	}

	public AuditMsgBean importGetLatestAuditMsg(AuthTokenBean pAuthToken, JobBean pJobBean)
        throws ImportExportException, OpenAPIException
	{
		return ImportExportSubsystem.getInstance().getLatestAuditMsg(pAuthToken, pJobBean);
	}
	
    public JobBean exportStatus(AuthTokenBean pAuthToken, JobBean pJob)
        throws ImportExportException, OpenAPIException
	{
		return ImportExportSubsystem.getInstance().exportStatus(pAuthToken, pJob);
	}

    public void exportKill(AuthTokenBean pAuthToken, JobBean pJob)
        throws ImportExportException, OpenAPIException
	{
		ImportExportSubsystem.getInstance().exportKill(pAuthToken, pJob);
	}

    public byte[] exportGetResultsB64(AuthTokenBean pAuthToken, JobBean pJob)
        throws ImportExportException, OpenAPIException
	{
		return ImportExportSubsystem.getInstance().exportGetResultsB64(pAuthToken, pJob);
	}

    public void exportGetResultsDIME(AuthTokenBean pAuthToken, JobBean pJob)
        throws ImportExportException, OpenAPIException
	{
		ImportExportSubsystem.getInstance().exportGetResultsDIME(pAuthToken, pJob);
	}

    public void exportGetResultsSwA(AuthTokenBean pAuthToken, JobBean pJob)
        throws ImportExportException, OpenAPIException
	{
		ImportExportSubsystem.getInstance().exportGetResultsSwA(pAuthToken, pJob);
	}
	
    public void exportCleanup(AuthTokenBean pAuthToken, JobBean pJob)
        throws ImportExportException, OpenAPIException
	{
		ImportExportSubsystem.getInstance().exportCleanup(pAuthToken, pJob);
	}
	
    public JobBean[] importListJobs(AuthTokenBean pAuthToken)
        throws ImportExportException, OpenAPIException
	{
		return ImportExportSubsystem.getInstance().importListJobs(pAuthToken);
	}
	
    public JobBean importExecute(AuthTokenBean pAuthToken, String pImportFormat,
						     	 String[] pImportFormatQualifiers, String pDesc,
						     	 byte[] pPayload)
        throws ImportExportException, OpenAPIException
	{
		return ImportExportSubsystem.getInstance().importExecute(pAuthToken,
																 pImportFormat,
																 pImportFormatQualifiers,
																 pDesc,
																 pPayload);
	}
	
    public JobBean importStatus(AuthTokenBean pAuthToken, JobBean pJob)
        throws ImportExportException, OpenAPIException
	{
		return ImportExportSubsystem.getInstance().importStatus(pAuthToken, pJob);
	}

    public void importKill(AuthTokenBean pAuthToken, JobBean pJob)
        throws ImportExportException, OpenAPIException
	{
		ImportExportSubsystem.getInstance().importKill(pAuthToken, pJob);
	}
	
    public void importCheckPermission(AuthTokenBean pAuthToken)
        throws ImportExportException, OpenAPIException
	{
		ImportExportSubsystem.getInstance().hasPermission(pAuthToken);
	}

    public void exportCheckPermission(AuthTokenBean pAuthToken)
        throws ImportExportException, OpenAPIException
	{
		ImportExportSubsystem.getInstance().hasPermission(pAuthToken);
	}

    public void importCleanup(AuthTokenBean pAuthToken, JobBean pJob)
        throws ImportExportException, OpenAPIException
	{
		ImportExportSubsystem.getInstance().importCleanup(pAuthToken, pJob);
	}

    // ------------------------------------------------------------------------
    // Unit test items.
    // ------------------------------------------------------------------------

    /**
     * Clears out the named cache.
     * @throws OpenAPIException 
     */
    public void testClearCache(AuthTokenBean pAuthToken, String pCacheName) throws OpenAPIException {
        UnitTestSubsystem.getInstance().testClearCache(pAuthToken, pCacheName);
    }
    
    /**
     * Updates a date field of an asset. Used for unit testing.
     * @throws Exception 
     */
    public void testUpdateAssetDate(AuthTokenBean pAuthToken, long pAssetID, String pDateField, Calendar pNewDate) throws Exception {
        UnitTestSubsystem.getInstance().testUpdateAssetDate(pAuthToken, pAssetID, pDateField, pNewDate);    
    }
    
    /**
     * Update the date and status of a Tab.
     * @param pAuthToken
     * @param pApproved
     * @param pUserID
     * @param pTab
     * @param pAssetID
     * @param pDate
     * @throws Exception
     */
    public void testUpdateTabStatus(AuthTokenBean pAuthToken, boolean pApproved, long pUserID, String pTab, long pAssetID, Calendar pDate) throws Exception {
        UnitTestSubsystem.getInstance().testUpdateTabStatus(pAuthToken, pApproved, pUserID, pTab, pAssetID, pDate);
    }
    
    /**
     * Creates a custom access setting of type "asset" or "file".
     * @param pAuthToken
     * @param pType
     * @param pRoleContextName
     * @param pIsDefault
     * @throws OpenAPIException
     */
    public void testCreateCustomAccessSetting(AuthTokenBean pAuthToken, String pType, String pRoleContextName, boolean pIsDefault) throws OpenAPIException {
        RoleContextType lCasType = null;
        if (pType.equalsIgnoreCase("asset")) {
            lCasType = RoleContextTypes.getInstance().getRoleContextType(RoleContextTypes.TYPE_ASSET_SECURITY_SETTING);
        } else if (pType.equalsIgnoreCase("file")) {
            lCasType = RoleContextTypes.getInstance().getRoleContextType(RoleContextTypes.TYPE_FILE_SECURITY_SETTTING);
        }
        
        UnitTestSubsystem.getInstance().testCreateCustomAccessSetting(pAuthToken, lCasType, pRoleContextName , pIsDefault);
    }
    
    /**
     * Return the max asset id.
     * @throws OpenAPIException
     */
    public long getAssetMaxID() throws OpenAPIException {
        return UnitTestSubsystem.getInstance().testGetAssetMaxID();
    }
    
    /**
     * Allows test access to the OpenAPIException to be thrown.
     */
    public void testThrowOpenAPIException() throws OpenAPIException {
       throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN);
    }
    
    /**
     * Set a setting name and value. Used in test mode only. 
     * @param pSettingName
     * @param pSettingValue
     * @throws OpenAPIException
     */
    public void testSetSetting(String pSettingName, String pSettingValue) throws OpenAPIException {
        UnitTestSubsystem.getInstance().testSetSetting(pSettingName, pSettingValue);
    }
    
    /**
     * This will return the the value of a specified setting. 
     * @param pSettingName
     * @throws OpenAPIException
     */
    public String testGetSettingValue(String pSettingName) throws OpenAPIException {
        return UnitTestSubsystem.getInstance().getSettingValue(pSettingName);
    }
    
    
    public void testSetProperty(String pPropName, String pPropValue) throws OpenAPIException {
        UnitTestSubsystem.getInstance().testSetProperty(pPropName, pPropValue);
    }
    
    /**
     * Hard delete the asset. 
     * @param pAuthToken
     * @param pAssetId
     * @throws OpenAPIException
     */
    public void testDeleteAsset(AuthTokenBean pAuthToken, long pAssetId) throws OpenAPIException{
        UnitTestSubsystem.getInstance().testDeleteAsset(pAuthToken, pAssetId);
    }
    
     /**
     * Hard delete the user. 
     * @param pAuthToken
     * @param pUserId
     * @throws OpenAPIException
     */
    public void testDeleteUser(AuthTokenBean pAuthToken, long pUserId) throws OpenAPIException{
        UnitTestSubsystem.getInstance().testDeleteUser(pAuthToken, pUserId);
    }
    
    /**
     * Hard delete the project. 
     * @param pAuthToken
     * @param pProjectId
     * @throws OpenAPIException
     */
    public void testDeleteProject(AuthTokenBean pAuthToken, long pProjectId) throws OpenAPIException{
        UnitTestSubsystem.getInstance().testDeleteProject(pAuthToken, pProjectId);    
    }
    
     /**
     * Hard delete the asset type. 
     * @param pAuthToken
     * @param pAssetTypeId
     * @throws OpenAPIException
     */
    public void testDeleteAssetType(AuthTokenBean pAuthToken, long pAssetTypeId) throws OpenAPIException{
        UnitTestSubsystem.getInstance().testDeleteAssetType(pAuthToken, pAssetTypeId);
    }
    
    /**
     * Called without an authtoken
     * @throws OpenAPIException
     */
    public void testRestartJobMonitor() throws OpenAPIException {
        UnitTestSubsystem.getInstance().testRestartJobMonitor();
    }
    
    /**
     * Throws an ImportExportException if pImpExp is true, an OpenAPIException otherwise.
     * @throws OpenAPIException 
     */
    public void testThrowImportExportException(boolean pImpExp) throws ImportExportException, OpenAPIException {
       if (pImpExp) {
            throw new ImportExportException(10101, "","");
        } else {
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN);
        }
    }

    /**
     * This will return whether the Portlet ASPECT is licensed -
     * @return boolean - (true == licensed, false == unlicensed) 
     * @throws OpenAPIException
     */
    public boolean testGetLicenseState() throws OpenAPIException {        
       return UnitTestSubsystem.getInstance().getLicenseState();
    }

    public String testDetermineDBPlatform() throws OpenAPIException {        
       try {
           return UnitTestSubsystem.getInstance().testDetermineDBPlatform();
       } catch (Exception e) {
           throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN,"SEVERE",e.getMessage());
       }
    }
    
    /**
     * Sets whether the Portlet ASPECT is licensed - for testing only
     * @param pLicensed Turns the portlets ON / OFF.
     * @throws OpenAPIException
     */
    public void testSetLicenseState(boolean pLicensed) throws OpenAPIException {
       UnitTestSubsystem.getInstance().setLicenseState(pLicensed);
    }
    
    /**
     * Removes an AcceptableValueList.
     * @param pAuthToken
     * @param pID The id of the acceptable value list. 
     * @throws OpenAPIException
     */
    public void testAcceptableValueListDelete(AuthTokenBean pAuthToken, long pID) throws OpenAPIException {
         UnitTestSubsystem.getInstance().testAcceptableValueListDelete(pAuthToken, pID);
    }
    
    /**
     * Logs a message for tests
     * @param pMessage log this message
     * @throws OpenAPIException
     */
    public void testLogMessage(String pMessage) throws OpenAPIException {
        UnitTestSubsystem.getInstance().testLogMessage(pMessage);
    }
 
    /**
     * Resets the extraction database for a project.
     * @param pProjectID
     * @throws OpenAPIException
     */
    public void testExtractionResetDatabaseForProject(long pProjectID) throws OpenAPIException {
        UnitTestSubsystem.getInstance().testExtractionResetDatabaseForProject(pProjectID);
    }
    
     /**
     * Adds or removes the view asset setting
     * @param pRemove - true if you wish to remove, false if you wish to add the view asset setting
     * @throws OpenAPIException
     */
    public void testUpdateViewAssetSetting(boolean pRemove) throws OpenAPIException {
        UnitTestSubsystem.getInstance().testUpdateViewAssetSettng(pRemove);
    }
    
    /**
     * Cleans up any and all jobs that are not currently running.
     * @throws OpenAPIException
     */
    public void testCleanupNonRunningJobs() throws OpenAPIException {
        UnitTestSubsystem.getInstance().testCleanupNonRunningJobs();
    }
    
   
    /**
     * Adds the role to the user if pRemove is false, removes it if pRemove is true.
     * @param pUserID
     * @param pRemove
     * @throws OpenAPIException
     */
    public void testUpdateUserRole(long pUserID, boolean pRemove) throws OpenAPIException {
        UnitTestSubsystem.getInstance().testUpdateUserRole(pUserID, pRemove);
    }
    
    
    /**
     * Adds the user to the project admin role if pRemove is false,
     * removes the user from the role if pRemove is true.
     * @param pUserID
     * @param pRemove
     * @throws OpenAPIException
     */
    public void testUpdateProjectAdminRole(long pUserID, boolean pRemove) throws OpenAPIException {
        UnitTestSubsystem.getInstance().testUpdateProjectAdminRole(pUserID, pRemove);
    }
    
 
   /**
     * Clears the database.
     * @throws Exception
     */
    public void testClearDatabase() throws Exception {
        UnitTestSubsystem.getInstance().testClearDatabase();
    }
    
    
    // ------------------------------------------------------------------------
    // SFIDInfo methods
    // ------------------------------------------------------------------------
    /**
     * Attaches an SFIDInfo to an Asset.
     */
    public void sfidAddToAsset(AuthTokenBean pAuthToken, SFIDInfo pSFID, long assetID) throws Exception {
        SfidSubsystem.getInstance().addSFIDInfoToAsset(pAuthToken, pSFID, assetID);
    }

    /**
     * Removes all SFIDInfos from an asset.
     * 
     * @param pAuthToken
     * @param assetID
     * @throws Exception
     */
    public void sfidRemoveAllFromAsset(AuthTokenBean pAuthToken, long assetID) throws Exception {
        SfidSubsystem.getInstance().removeAllSFIDInfos(pAuthToken, assetID);
    }
    
    /**
     * Sets the SFIDInfos of an asset.
     */
    public void sfidUpdateAsset(AuthTokenBean pAuthToken, SFIDInfo[] pSFIDs, long assetID) throws Exception {
        SfidSubsystem.getInstance().updateAssetSFIDInfos(pAuthToken, pSFIDs, assetID);
    }
    
    /**
     * Return the SFID values of a project.
     */
    public String[] sfidReadValuesByProject(AuthTokenBean pAuthToken, long projectid) throws Exception {
        return SfidSubsystem.getInstance().getSFIDValuesByProject(pAuthToken, projectid);
    }
    
    
    /**
     * Not implemented.
     */
    public SFIDInfo[] sfidQuery(AuthTokenBean pAuthToken, SFIDCriteria pCrit) {
        throw new UnsupportedOperationException("Not implemented.");
    }
    
    /**
     * Not implemented.
     */
    public SFIDCandidate[] sfidCandidateQuery(AuthTokenBean pAuthToken, SFIDCriteria pCrit) {
        throw new UnsupportedOperationException("Not implemented.");
    }
    
    /**
     * Not supported.
     */
    public SFIDInfo[] sfidGenerate(AuthTokenBean pAuthToken, int pMethod) {
        throw new UnsupportedOperationException("Deprecated.  Use com.oracle.artifact.fingerprint.ArtifactFingerprinter instead.");
    }

    public SFIDCandidate[] sfidCandidateSubmit(AuthTokenBean pAuthToken, SFIDCandidate[] pCandidates) throws Exception {
        return SfidSubsystem.getInstance().sfidCandidateSubmit(pAuthToken, pCandidates);
    }

    public String[] sfidReadValuesForAsset(AuthTokenBean pAuthToken, long assetID) throws Exception {
        return SfidSubsystem.getInstance().getSFIDValuesByAsset(pAuthToken, assetID);
    }

    /**
     * This tries to register an extraction from a single SFID value.
     */
    public void sfidRegisterExtractionBySFIDValue(AuthTokenBean pAuthToken, long projectid, String pSFID) throws Exception {
        String[] hashes = new String[1];
        hashes[0] = pSFID;
        SfidSubsystem.getInstance().extractAssetsBySFIDValues(pAuthToken, projectid, hashes);
    }
        
    /**
     * This tries to register an extraction from an array of SFID values.
     */
    public void sfidRegisterExtractionBySFIDValues(AuthTokenBean pAuthToken, long projectid, String[] pSFIDs) throws Exception {
        SfidSubsystem.getInstance().extractAssetsBySFIDValues(pAuthToken, projectid, pSFIDs);
    }    
    
    /**
     * This tries to register an extraction from an array of SFID candidate values.
     */
    public AssetSummary[] sfidRegisterExtractionBySFIDCandidates(AuthTokenBean pAuthToken, long projectid, SFIDCandidate[] pSFIDCandidates) throws Exception {
        return SfidSubsystem.getInstance().extractAssetsBySFIDCandidates(pAuthToken, projectid, pSFIDCandidates, true);
    }     
    
    /**
    * This tries to register an extraction from an array of SFID candidate values.
    * Unlike sfidRegisterExtractionBySFIDCandidates it does not return the impacted assets. 
    */      
     public void sfidRegisterExtractionBySFIDCandidatesLite(AuthTokenBean pAuthToken, long projectid, SFIDCandidate[] pSFIDCandidates) throws Exception {
        SfidSubsystem.getInstance().extractAssetsBySFIDCandidates(pAuthToken, projectid, pSFIDCandidates, false);
    }  
     
    /**
     * Does nothing.
     */
    public void sfidRegisterExtractions(AuthTokenBean pAuthToken, long pProjectID, SFIDCandidate[] pSFIDCandidates, boolean pHarvest) {
    }
    
    
    /**
     * This tries to register an extraction from an array of SFID values. This will 
     * return the assets that were registered. 
     * @param pAuthToken
     * @param projectid
     * @param pSFIDs
     * @throws Exception
     */
    public AssetSummary[] sfidRegisterExtractionBySFIDValuesResults(AuthTokenBean pAuthToken, long projectid, String[] pSFIDs) throws Exception {
        return SfidSubsystem.getInstance().extractAssetsBySFIDValues(pAuthToken, projectid, pSFIDs);
    }     


    // ------------------------------------------------------------------------
    // Portlets methods
    // ------------------------------------------------------------------------

    public ReuseDTO reuseDTORead() {
        return PortletsSubsystem.getInstance().reuseDTORead();
    }

    // ------------------------------------------------------------------------
    // Metadata
    // ------------------------------------------------------------------------

    public void assetMetadataCreateDIME(AuthTokenBean pAuthToken, MetadataEntrySummary pMetadataEntrySummary) throws Exception {
        AssetSubsystem.getInstance().assetMetadataCreateDIME(pAuthToken, pMetadataEntrySummary);
    }

    public void assetMetadataCreateSwA(AuthTokenBean pAuthToken, MetadataEntrySummary pMetadataEntrySummary) throws Exception {
        AssetSubsystem.getInstance().assetMetadataCreateSwA(pAuthToken, pMetadataEntrySummary);
    }

    public MetadataEntrySummary[] assetMetadataRead(AuthTokenBean pAuthToken, long pAssetID) throws Exception {
        return AssetSubsystem.getInstance().assetMetadataRead(pAuthToken, pAssetID);
    }

    public MetadataEntrySummary[] assetMetadataReadDIME(AuthTokenBean pAuthToken, long pAssetID) throws Exception {
        return AssetSubsystem.getInstance().assetMetadataReadDIME(pAuthToken, pAssetID);
    }

    public MetadataEntrySummary[] assetMetadataReadSwA(AuthTokenBean pAuthToken, long pAssetID) throws Exception {
        return AssetSubsystem.getInstance().assetMetadataReadSwA(pAuthToken, pAssetID);
    }
    
    public void assetMetadataUpdate(AuthTokenBean pAuthToken, MetadataEntrySummary pMetadataEntrySummary) throws Exception {
        AssetSubsystem.getInstance().assetMetadataUpdate(pAuthToken, pMetadataEntrySummary);
    }

    public void assetMetadataUpdateDIME(AuthTokenBean pAuthToken, MetadataEntrySummary pMetadataEntrySummary) throws Exception {
        AssetSubsystem.getInstance().assetMetadataUpdateDIME(pAuthToken, pMetadataEntrySummary);
    }

    public void assetMetadataUpdateSwA(AuthTokenBean pAuthToken, long pAssetID, MetadataEntrySummary pMetadataEntrySummary) throws Exception {
        // pAssetID is ignored
        AssetSubsystem.getInstance().assetMetadataUpdateSwA(pAuthToken, pMetadataEntrySummary);
    }

    public void assetMetadataEntryDelete(AuthTokenBean pAuthToken, long pMetadataEntryID) throws Exception {
        AssetSubsystem.getInstance().assetMetadataDelete(pAuthToken, pMetadataEntryID);
    }
        
    public void assetMetadataAccept(AuthTokenBean pAuthToken, MetadataEntrySummary pMetadataEntrySummary) throws Exception {
        AssetSubsystem.getInstance().assetMetadataAccept(pAuthToken, pMetadataEntrySummary);
    }

    public MetadataEntryTypeSummary metadataEntryTypeCreate(AuthTokenBean pAuthToken, String pName) throws Exception {
        return MetadataSubsystem.getInstance().metadataEntryTypeCreate(pAuthToken, pName);
    }
    
    public MetadataEntryTypeSummary metadataEntryTypeRead(AuthTokenBean pAuthToken, long pID) throws Exception {
        return MetadataSubsystem.getInstance().metadataEntryTypeRead(pAuthToken, pID);
    }
    
    public MetadataEntryTypeSummary metadataEntryTypeUpdate(AuthTokenBean pAuthToken, MetadataEntryTypeSummary pMetadataEntryType) throws Exception {
        return MetadataSubsystem.getInstance().metadataEntryTypeUpdate(pAuthToken, pMetadataEntryType);
    }
    
    public void metadataEntryTypeDelete(AuthTokenBean pAuthToken, long pID) throws Exception {
        MetadataSubsystem.getInstance().metadataEntryTypeDelete(pAuthToken, pID);
    }
    
    public MetadataEntryTypeSummary[] metadataEntryTypeQuery(AuthTokenBean pAuthToken, MetadataEntryTypeCriteria pQuery) throws Exception {
        return MetadataSubsystem.getInstance().metadataEntryTypeQuery(pAuthToken, pQuery);
    }

    public MetadataEntrySummary metadataEntryCreateDIME(AuthTokenBean pAuthToken, MetadataEntrySummary pMetadataEntrySummary) throws OpenAPIException {
        return MetadataSubsystem.getInstance().metadataEntryCreateDIME(pAuthToken, pMetadataEntrySummary);
    }
    
    public MetadataEntrySummary metadataEntryCreateSwA(AuthTokenBean pAuthToken, MetadataEntrySummary pMetadataEntrySummary) throws OpenAPIException {
        return MetadataSubsystem.getInstance().metadataEntryCreateSwA(pAuthToken, pMetadataEntrySummary);
    }

    public MetadataEntrySummary metadataEntryReadDIME(AuthTokenBean pAuthToken, long pID) throws OpenAPIException {
        return MetadataSubsystem.getInstance().metadataEntryReadDIME(pAuthToken, pID);
    }

    public MetadataEntrySummary metadataEntryReadSwA(AuthTokenBean pAuthToken, long pID) throws OpenAPIException {
        return MetadataSubsystem.getInstance().metadataEntryReadSwA(pAuthToken, pID);
    }
    
    public MetadataEntrySummary metadataEntryReadDIME(AuthTokenBean pAuthToken, EntityUUID pEntityUUID) throws OpenAPIException {
        return MetadataSubsystem.getInstance().metadataEntryReadDIME(pAuthToken, pEntityUUID);
    }

    public MetadataEntrySummary metadataEntryReadSwA(AuthTokenBean pAuthToken, EntityUUID pEntityUUID) throws OpenAPIException {
        return MetadataSubsystem.getInstance().metadataEntryReadSwA(pAuthToken, pEntityUUID);
    }

    public MetadataEntrySummary metadataEntryUpdateDIME(AuthTokenBean pAuthToken, MetadataEntrySummary pMetadataEntrySummary) throws OpenAPIException {
        return MetadataSubsystem.getInstance().metadataEntryUpdateDIME(pAuthToken, pMetadataEntrySummary);
    }

    public MetadataEntrySummary metadataEntryUpdateSwA(AuthTokenBean pAuthToken, MetadataEntrySummary pMetadataEntrySummary) throws OpenAPIException {
        return MetadataSubsystem.getInstance().metadataEntryUpdateSwA(pAuthToken, pMetadataEntrySummary);
    }
    
    public void metadataEntryDelete(AuthTokenBean pAuthToken, EntityUUID pEntityUUID) throws OpenAPIException {
        MetadataSubsystem.getInstance().metadataEntryDelete(pAuthToken, pEntityUUID);
    }
    
    public MetadataEntrySummary[] metadataEntryQuery(AuthTokenBean pAuthToken, MetadataEntryCriteria pQuery) throws OpenAPIException {
        return MetadataSubsystem.getInstance().metadataEntryQuery(pAuthToken, pQuery);
    }

    // ------------------------------------------------------------------------
    // RBAC Unit Tests
    // ------------------------------------------------------------------------
    /**
      * Delete the supplied CAS
      * @param pCasName CAS to Delete
      * @throws OpenAPIException on an Error
      */
     public void testCasDelete(AuthTokenBean pAuthToken, String pCasName) throws OpenAPIException {
         try {
             UnitTestSubsystem.getInstance().testCasDelete(pAuthToken,pCasName);
         } catch (Exception e) {
             throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN,"SEVERE",e);
         }       
     }
    
     /**
      * Create a CAS
      * @param pCasName CAS to Create
      * @param pCasType Type of the CAS
      * @throws OpenAPIException on an Error
      */
     public void testCasCreate(AuthTokenBean pAuthToken, String pCasName, String pCasType) throws OpenAPIException {
         try {
             UnitTestSubsystem.getInstance().testCasCreate(pAuthToken,pCasName,pCasType);
         } catch (Exception e) {
             throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN,"SEVERE",e);
         }       
     }

     /**
      * Adds the role with the role operator to the CAS.
      * @param pRoleContextName - Name of the CAS
      * @param pRoleName -  Name of the role
      * @param pRoleOperator - Name of the Role Operator
      * @throws OpenAPIException on an error
      */
    public void testRoleContextAddRole(AuthTokenBean pAuthToken, String pRoleContextName, String pRoleName, String pRoleOperator) throws OpenAPIException {
        try {
            UnitTestSubsystem.getInstance().testRoleContextAddRole(pAuthToken, pRoleContextName, pRoleName, pRoleOperator);
         } catch (Exception e) {
             throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN,"SEVERE",e);
         }       
    }
     
    /**
     * Sets a permission for this role on the
     * supplied CAS and RoleOperator
     * @param pRoleContextName - Name of the CAS
     * @param pRoleName - Name of the role
     * @param pRoleOperatorName - Name of the Role Operator
     * @param pPermissionValueBean -  the permission value bean
     * @throws OpenAPIException on an error.
     */
    public void  testRoleContextSetPermission(AuthTokenBean pAuthToken, String pRoleContextName, String pRoleName, String pRoleOperatorName, PermissionValue pPermissionValueBean)  throws OpenAPIException {
        try {
            UnitTestSubsystem.getInstance().testRoleContextSetPermission(pAuthToken, pRoleContextName, pRoleName, pRoleOperatorName, pPermissionValueBean);
        } catch (Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN,"SEVERE",e.getMessage());
        }
    }
    
    
    /**
     * Sets the permissions for a role on the
     * supplied CAS and RoleOperator.
     * See also testRoleContextSetPermission which sets only one permission
     * @param pRoleContextName - Name of the CAS
     * @param pRoleName - Name of the role
     * @param pRoleOperatorNameString - Name of the Role Operator
     * @param pPermssionValueBeans -  Permission Beans that you want to set
     * @throws OpenAPIException on an error.
     */
    public void  testRoleContextSetPermissions(AuthTokenBean pAuthToken, String pRoleContextName, String pRoleName, String pRoleOperatorNameString, PermissionValue[]  pPermssionValueBeans) throws OpenAPIException {
        try {
            UnitTestSubsystem.getInstance().testRoleContextSetPermissions(pAuthToken, pRoleContextName, pRoleName, pRoleOperatorNameString, pPermssionValueBeans);
        } catch (Exception e) {
            e.printStackTrace();
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN,"SEVERE",e.getMessage());
        }
    }
  
    /**
     * Applies the security setting of the CAS to existing ones.
     * @param pRoleContextName - Name of the CAS
     * @throws OpenAPIException on error
     */
    public void testRoleContextApplySecuritySettingToExisting(AuthTokenBean pAuthToken, String pRoleContextName)  throws Exception {
        try {
            UnitTestSubsystem.getInstance().testRoleContextApplySecuritySettingToExisting(pAuthToken, pRoleContextName);
        } catch (Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN,"SEVERE",e);
        }
    }    
    
    /**
      * Returns the roles of the CAS.
      * 
      * @param pRoleContextName - Name of the CAS
      * @return String[] 
      */
     public String[] testRoleContextGetAllRoles(AuthTokenBean pAuthToken, String pRoleContextName) throws Exception {
         try {
             return UnitTestSubsystem.getInstance().testRoleContextGetAllRoles(pAuthToken, pRoleContextName);
         } catch (Exception e) {
             throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN,"SEVERE",e);
         }
     }
     
     /**
      * Gets the permission for this role and roleOperator.
      * @param pRoleContextName String - Name of the CAS
      * @param pPermissionName  String- Name of the permission
      * @param pRoleName String - Name of the Role
      * @param pRoleOperator String - Role Operator
      * @return the permission value
      * @throws Exception on error
      */
     public String testRoleContextGetPermissionFromRole(AuthTokenBean pAuthToken, String pRoleContextName, String pPermissionName, String pRoleName, String pRoleOperator)  throws Exception {
         try {
             return UnitTestSubsystem.getInstance().testRoleContextGetPermissionFromRole(pAuthToken, pRoleContextName, pPermissionName, pRoleName, pRoleOperator);
         } catch (Exception e) {
             throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN,"SEVERE",e);
         }
     }

     /**
     * Removes all Roles from the CAS
     * @param pRoleContextName - Name of the CAS
     * @throws Exception on an error
     */
     public void testRoleContextClearRoles(AuthTokenBean pAuthToken, String pRoleContextName) throws Exception {
                 try {
                     UnitTestSubsystem.getInstance().testRoleContextRemoveAllRoles(pAuthToken, pRoleContextName);
                 } catch (Exception e) {
                     throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN,"SEVERE",e);
                 }
             }    
         
     /**
      * Remove a role from a CAS
      * @param pRoleContextName - Name of the CAS
      * @param pRoleName - Name of the role
      * @param pRoleOperator - Name of the Role Operator
      * @throws OpenAPIException on an Error
      */
     public void testRoleContextRemoveRole(AuthTokenBean pAuthToken, String pRoleContextName, String pRoleName, String pRoleOperator)  throws OpenAPIException {
         try {
               UnitTestSubsystem.getInstance().testRoleContextRemoveRole(pAuthToken,pRoleContextName, pRoleName, pRoleOperator);
           } catch (Exception e) {
               throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN,"SEVERE",e);
           }
    }

     /**
      * Passes a sql statement to the unit test subsystem.
      * @param pSQL
      * @return the count of rows updated
      */
    public int testDoSQL(String pSQL) throws Exception {
        try {
              return UnitTestSubsystem.getInstance().testDoSQL(pSQL);
        } catch (Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN,"SEVERE",e);
        }
    }
     
     /**
      * This will tell us if we have sufficient assets to run the 
      * test cases. 
      * @throws Exception
      */
     public boolean testHasSufficientAssets() throws Exception {
         try {
               return UnitTestSubsystem.getInstance().testHasSufficientAssets();
         } catch (Exception e) {
             throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN,"SEVERE",e);
         }
     }

     /**
      * Pass back the values of a column from a simple query.
      * @param pArgs
      * @param pColumnName
      * @param pQueryString
      * @throws Exception
      */
    public String[] testDoSimpleQuery(String[] pArgs,String pColumnName,String pQueryString) throws Exception {
        try {
            return UnitTestSubsystem.getInstance().testDoSimpleQuery(pArgs, pColumnName,pQueryString);
        } catch (Exception e) {
            e.printStackTrace();
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN,"SEVERE",e);
        }
    }
     
    // ------------------------------------------------------------------------
    // Subsription OpenAPI Methods
    // ------------------------------------------------------------------------

    /**
     * Subscribe to assets.
     * @param pAuthToken
     * @param pAssetIDs
     * @param pFailOnAnyError
     * @throws OpenAPIException
     */
    public void subscriptionCreate(AuthTokenBean pAuthToken, long[] pAssetIDs, boolean pFailOnAnyError) throws OpenAPIException {
        SubscriptionSubsystem.getInstance().subscriptionCreate(pAuthToken, pAssetIDs, pFailOnAnyError);
    }

    /**
     * Unsubscribe assets.
     * @param pAuthToken
     * @param pAssetIDs
     * @throws OpenAPIException
     */
    public void subscriptionDelete(AuthTokenBean pAuthToken, long[] pAssetIDs) throws OpenAPIException {
        SubscriptionSubsystem.getInstance().subscriptionDelete(pAuthToken, pAssetIDs);
    }
    
    /**
     * Read the assets the user has subscribed to. 
     * @param pAuthToken
     * @throws OpenAPIException
     */
    public long[] subscriptionReadSubscribedAssets(AuthTokenBean pAuthToken ) throws OpenAPIException {
        return SubscriptionSubsystem.getInstance().subscriptionReadSubscribedAssets(pAuthToken);
    }
    
    /**
     * 
     * @param pAuthTokenBean
     * @param pAssetID
     * @return RbacRegistrySecUserBean[] of the people that have subscribed to the asset that is being checked.
     * @throws OpenAPIException
     */
    public RbacRegistrySecUserBean[] subscriptionReadUsersSubscribedToAsset(AuthTokenBean pAuthTokenBean, long pAssetID) throws OpenAPIException {
     return SubscriptionSubsystem.getInstance().subscriptionReadUsersSubscribedToAsset(pAuthTokenBean, pAssetID);    
    }
    
    // ------------------------------------------------------------------------
    // Artifact Collection OpenAPI Methods
    // ------------------------------------------------------------------------
    public Asset[] retrieveRootArtifacts(AuthTokenBean pAuthToken, long pAbstractAssetId) throws OpenAPIException {
        return ArtifactCollectionSubsystem.getInstance().retrieveRootArtifacts(pAuthToken, pAbstractAssetId);
    }
    
    public Asset[] retrieveRootArtifactsWithCustomRelationship(AuthTokenBean pAuthToken, long pAbstractAssetId, String pDefineRelationshipTypeName) throws OpenAPIException {
        return ArtifactCollectionSubsystem.getInstance().retrieveRootArtifacts(pAuthToken, pAbstractAssetId, pDefineRelationshipTypeName);
    }
 
    public Asset retrieveLatestRootArtifact(AuthTokenBean pAuthToken, long pAbstractAssetId) throws OpenAPIException {
        return ArtifactCollectionSubsystem.getInstance().retrieveLatestRootArtifact(pAuthToken, pAbstractAssetId);
    }
    
    public void retrieveArtifactCollectionAsDIME(AuthTokenBean pAuthToken, long pAbstractAssetId, long pArtifactRootId) throws OpenAPIException {
        ArtifactCollectionSubsystem.getInstance().retrieveArtifactCollectionAsDIME(pAuthToken, pAbstractAssetId, pArtifactRootId);
    }
    
    public void retrieveAndRecordUsageOfArtifactCollectionAsDIME(AuthTokenBean pAuthToken, long pAbstractAssetId, long pArtifactRootId, long pProjectId) throws OpenAPIException {
        ArtifactCollectionSubsystem.getInstance().retrieveAndRecordUsageOfArtifactCollectionAsDIME(pAuthToken, pAbstractAssetId, pArtifactRootId, pProjectId); 
    }
    
    public void retrieveAndRecordUsageOfArtifactCollectionAsDIME(AuthTokenBean pAuthToken, long pAbstractAssetId, long pArtifactRootId, long pProjectId, RbacRegistrySecUserBean pRbacRegistrySecUserBean) throws OpenAPIException {
        ArtifactCollectionSubsystem.getInstance().retrieveAndRecordUsageOfArtifactCollectionAsDIME(pAuthToken, pAbstractAssetId, pArtifactRootId, pProjectId, pRbacRegistrySecUserBean);
    }
    
    public void retrieveArtifactCollectionAsSwa(AuthTokenBean pAuthToken, long pAbstractAssetId, long pArtifactRootId) throws OpenAPIException {
        ArtifactCollectionSubsystem.getInstance().retrieveArtifactCollectionAsSwa(pAuthToken, pAbstractAssetId, pArtifactRootId);
    }

    public void retrieveAndRecordUsageOfArtifactCollectionAsSwa(AuthTokenBean pAuthToken, long pAbstractAssetId, long pArtifactRootId, long pProjectId) throws OpenAPIException {
        ArtifactCollectionSubsystem.getInstance().retrieveAndRecordUsageOfArtifactCollectionAsSwa(pAuthToken, pAbstractAssetId, pArtifactRootId, pProjectId); 
    }
    
    public void retrieveAndRecordUsageOfArtifactCollectionAsSwa(AuthTokenBean pAuthToken, long pAbstractAssetId, long pArtifactRootId, long pProjectId, RbacRegistrySecUserBean pRbacRegistrySecUserBean) throws OpenAPIException {
        ArtifactCollectionSubsystem.getInstance().retrieveAndRecordUsageOfArtifactCollectionAsSwa(pAuthToken, pAbstractAssetId, pArtifactRootId, pProjectId, pRbacRegistrySecUserBean);
    }
    
    public FileInfo[] getLatestArtifacts(AuthTokenBean pAuthToken, long pAbstractAssetId, boolean pIsService) throws OpenAPIException {
        return ArtifactCollectionSubsystem.getInstance().getLatestArtifacts(pAuthToken, pAbstractAssetId, pIsService);
    }
    
    /**
     * Returns the latest artifacts of an asset, using the supplied relationship types.
     * @param pAuthToken
     * @param pAbstractAssetId
     * @param pIsService
     * @param pEndpointRelType
     * @param pInterfaceRelType
     * @param pDefineRelationshipTypeName
     * @return FileInfo[] of the artifacts.
     * @throws OpenAPIException
     */
    public FileInfo[] getLatestArtifactsCustomRelationshipTypes(AuthTokenBean pAuthToken, long pAbstractAssetId, boolean pIsService,
                                                                String pEndpointRelType, String pInterfaceRelType, String pDefineRelationshipTypeName) throws OpenAPIException {
        return ArtifactCollectionSubsystem.getInstance().getLatestArtifactsCustomRelationshipTypes(pAuthToken,
            pAbstractAssetId, pIsService, pEndpointRelType, pInterfaceRelType, pDefineRelationshipTypeName);        
    }
}
