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
import com.renrevik.cmee.openapi.service.subsystem.REXTransactionSubsystem;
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
 * RexAPI is the service endpoint for all openapi calls into Rex.
 * 
 */
public class RexAPI
{
  /**
   * assetReadTabMetadata is used to return the metadata for a specific tab assigned to a specific asset.
   *
   * <code>
   *  asset tab XML <br>
   *  &nbsp; &nbsp; &nbsp; &nbsp; <asset name=<b>"Asset Name Property"</b> type_name=<b>"Asset Type Name Property"</b> version=<b>"Asset Version"</b> id=<b>"Asset ID"</b>> 
   *         <br>
   *         &nbsp;  <tab name=<b>"##ALIAS##name"</b>>
   *         <br>
   *         &nbsp;&nbsp;&nbsp; &nbsp; <node_name1>Metadata 1</node_name1> <br>
   *         &nbsp;&nbsp;&nbsp; &nbsp; <node_name2>Metadata 2</node_name2> <br>
   *         &nbsp;  <other_tabs></other_tabs> <br>
   *   &nbsp; &nbsp; </asset>
   * </code>
   *
   * @param pAuthTokenBean  Authorization token to call into RExchange
   * @param pAssetId  Identifier of a specific asset
   * @param pTabName  Name of the tab of the asset
   * 
   * @return AssetMetadataElement[]  AssetMetadataElements asset tab metadata
   * 
   * @throws OpenAPIException is thrown if an exception is encountered
   */
  public AssetMetadataElement[] assetReadTabMetadata(AuthTokenBean pAuthTokenBean,
                                                     long pAssetId,
                                                     String pTabName)
                                                     throws OpenAPIException
  {
    return AssetSubsystem.getInstance().assetReadTabMetadata(pAuthTokenBean, pAssetId, pTabName);
  }

  /**
   * assetTypeTabsRead returns the tab type defintions for an asset type.
   * <p> 
   * @param pAuthTokenBean  Authorization token to call into RExchange
   * @param pAssetTypeId  Identifier for the intended asset type
   * 
   * @return TabTypeBean[] tab definitions for the asset type
   * 
   * @throws OpenAPIException is thrown if any exception is encountered.
   */
  public TabTypeBean[] assetTypeTabsRead(AuthTokenBean pAuthTokenBean, long pAssetTypeId)
                              throws OpenAPIException
  {
    return AssetTypeSubsystem.getInstance().assetTypeTabsRead(pAuthTokenBean, pAssetTypeId);
  }

  /**
   * assetTabApprove marks an asset specific tab as approved
   * 
   * @param pAuthTokenBean  Authorization token for calling to RExchange
   * @param pAssetId  Identifier of a specific asset
   * @param pTabId  Identifier for a specific tab
   * 
   * @throws OpenAPIException is thrown if ANY exception is encountered
   */
  public void assetTabApprove(AuthTokenBean pAuthTokenBean, long pAssetId, long pTabId)
                       throws OpenAPIException
  {
    AssetSubsystem.getInstance().assetTabApprove(pAuthTokenBean, pAssetId, pTabId);
  }

  /**
   * assetTabUnapprove marks an asset for a specific tab as NOT being approved.
   *
   * @param pAuthTokeBean  Authorization token for calling to RExchange
   * @param pAssetId  Identifier for a specific asset
   * @param pTabId  Identifier for the tab to un approve
   *
   * @throws OpenAPIException is thrown if an exception is encountered.
   */
  public void assetTabUnapprove(AuthTokenBean pAuthTokeBean, long pAssetId, long pTabId)
                         throws OpenAPIException
  {
    AssetSubsystem.getInstance().assetTabUnapprove(pAuthTokeBean, pAssetId, pTabId);
  }

  /**
   * notificationCreate creates a notification to send via the email system. 
   *
   * @param pAuthTokenBean  Authorization Token to call into Rex
   * @param pTemplateType  Name of the template type messaging
   * @param pRecipients  Recipients to receive the notification
   * @param pSubstitutions  Name Value pairs  of information to place in the template
   *
   * @throws OpenAPIException is thrown if an exception is encountered
   */
  public void notificationCreate(AuthTokenBean pAuthTokenBean, String pTemplateType,
                                 String[] pRecipients, NameValue[] pSubstitutions)
                          throws OpenAPIException
  {
    NotificationSubsystem.getInstance().notificationCreate(pAuthTokenBean, pTemplateType, pRecipients, pSubstitutions);
  }

  /**
   * notificationSubstitutionsRead finds the template key values represented by ##word##
   * <p>
   *
   * @param pAuthTokenBean  Authorization Token to call into Rex
   * @param pTemplateType  Name of the template type
   *
   * @return String[]  List of Template name keys
   * 
   * @throws OpenAPIException is thrown if any exception is encountered.
   */
  public String[] notificationSubstitutionsRead(AuthTokenBean pAuthTokenBean,
                                                String pTemplateType)
                                         throws OpenAPIException
  {
    return NotificationSubsystem.getInstance().notificationSubstitutionsRead(pAuthTokenBean, pTemplateType);
  }

  /**
   * artifactStoreQuery is used to return information about artifact stores
   * matching the specified criteria.
   * <p>
   *
   * @param pAuthTokenBean  Authorization Token to call into Rex
   * @param pArtifactStoreCriteria  Search criteria to find specific stores
   * @param pCreateIfMissing  whether a missing store is to be created
   *
   * @return ArtifactStoreBean[]  List of artifact store beans
   * 
   * @throws OpenAPIException is thrown if any exception is encountered.
   */
  public ArtifactStoreBean[] artifactStoreQuery(AuthTokenBean pAuthTokenBean, 
                                                ArtifactStoreCriteria pArtifactStoreCriteria,
                                                boolean pCreateIfMissing)
                                         throws OpenAPIException
  {
    return ArtifactStoreSubsystem.getInstance().artifactStoreQuery(pAuthTokenBean, pArtifactStoreCriteria, pCreateIfMissing);
  }

  /**
   * authTokenCreate calls into the authentication system via the API.
   * Creates a session level token to authenticate against RExchange.
   * 
   * @param userName  Name of the user to call as to RExchange
   * @param credential  Credential of the user
   * 
   * @return AuthTokenBean is used to authenticate against RExchange
   * 
   * @throws OpenAPIException thrown by ANY issues with credentials
   */
  public AuthTokenBean authTokenCreate(String userName, String credential) throws OpenAPIException
  {
    return AuthenticationSubsystem.getInstance().authTokenCreate(userName, credential);
  }

  /*
   * authTokenCreateWithLicense creates an authentication token using the given license.
   * 
   * @param userName is the login userid used to authenticate
   * @param credential is to authenticate against RExchange
   * @param license is the license to log in with
   * 
   * @return AuthTokenBean is used to communicate with the server
   * 
   * @throws OpenAPIException is thrown by ANY data store exception
   */
  public AuthTokenBean authTokenCreateWithLicense(String userName, String credential, String license)
                                           throws OpenAPIException
  {
    return AuthenticationSubsystem.getInstance().authTokenCreateWithLicense(userName, credential, license);
  }

  /**
   * authTokenDelete destroys the AuthTokenBean on the server side
   * 
   * @param authToken  Authorization token to call RExchange endpoint
   * 
   * @throws OpenAPIException
   */
  public void authTokenDelete(AuthTokenBean authToken) throws OpenAPIException
  {
    AuthenticationSubsystem.getInstance().authTokenDelete(authToken);
  }

  /**
   * authTokenValidate checks for a valid login
   * 
   * @param pAuthToken is the server side token to check for authorization to events 
   * 
   * @throws OpenAPIException is thrown by an invalid token or an exception
   */
  public void authTokenValidate(AuthTokenBean pAuthToken) throws OpenAPIException
  {
    AuthenticationSubsystem.getInstance().authTokenValidate(pAuthToken);
  }

  /**
   * assetCreate is used to call into RExchange and instantiate an Asset
   * 
   * @param pAuthToken  is the server side authorization token  
   * @param pName  is the name of the asset to be created
   * @param pVersion  is the version of the asset to be created
   * @param pAssetTypeId  is the assetTypeID to create the instance of
   * @return Asset is the instantiated software asset
   * 
   * @throws OpenAPIException if the asset cannot be created
   */
  public Asset assetCreate(AuthTokenBean pAuthToken, String pName, String pVersion, long pAssetTypeId)
                    throws OpenAPIException
  {
    return AssetSubsystem.getInstance().assetCreate(pAuthToken, pName, pVersion, pAssetTypeId);
  }

  /**
   * assetCreateFromXML is used to create an instance of an asset while not using an asset bean, but a
   * marshalled form:
   * <p>
   * 
   * <code>
   * <asset name=<b>"Asset Name"</b> type_name=<b>"Asset Type Name"</b> version=<b>"The Asset Version"</b>\>
   * </code>
   * 
   * @param pAuthToken authorization of the user of the call
   * @param pXML XML used to marshalled to an asset object
   * 
   * @return the created asset object
   * @throws OpenAPIException is thrown by data store exception
   */
  public Asset assetCreateFromXML(AuthTokenBean pAuthToken, String pXML) throws OpenAPIException
  {
    return AssetSubsystem.getInstance().assetCreateFromXML(pAuthToken, pXML);
  }

  /**
   * assetRead retrieves the full defintion of a specific asset
   * 
   * @param pAuthToken
   * @param pId
   * @return
   * @throws OpenAPIException
   */
  public Asset assetRead(AuthTokenBean pAuthToken, long pId) throws OpenAPIException
  {
    return AssetSubsystem.getInstance().assetRead(pAuthToken, pId);
  }

  /**
   * assetReadXml returns the XML form of an asset.
   * See the method assetCreateFromXML
   *
   * @param pId is the db id
   *
   * @return String of xml
   */
  public String assetReadXml(AuthTokenBean pAuthToken, long pId) throws OpenAPIException
  {
    return AssetSubsystem.getInstance().assetReadXml(pAuthToken, pId);
  }

  /**
   * assetReadCustomDataString reads the custom meta data sub tree from a specific asset.
   * @param pAuthToken
   * @param pId
   * @param pPath
   * @return
   * @throws OpenAPIException
   */
  public String assetReadCustomDataString(AuthTokenBean pAuthToken, long pId, String pPath) 
    throws OpenAPIException
  {
    return AssetSubsystem.getInstance().assetReadCustomDataString(pAuthToken, pId, pPath);
  }

  /**
   * assetReadCustomDataNode
   *
   * @param pAuthToken
   * @param pId
   * @param pPath
   *
   * @return String representing the node
   *
   * @throws OpenAPIException
   */
  public String assetReadCustomDataNode(AuthTokenBean pAuthToken, long pId, String pPath)
    throws OpenAPIException
  {
    return AssetSubsystem.getInstance().assetReadCustomDataNode(pAuthToken, pId, pPath);
  }

  /**
   * assetReadArray reads a collection of assets in a single method.
   * <p>
   * @param pAuthToken
   * @param pIds
   * 
   * @return array of Asset expanded beans
   * 
   * @throws OpenAPIException
   */
  public Asset[] assetReadArray(AuthTokenBean pAuthToken, long[] pIds) throws OpenAPIException
  {
    return AssetSubsystem.getInstance().assetReadArray(pAuthToken, pIds);
  }

  /**
   * assetReadArrayFromSummary reads a collection of assets in a single method from an array of summaries.
   * <p>
   * @param pAuthToken
   * @param pAssetSummaries
   * 
   * @return array of Asset expanded beans
   * 
   * @throws OpenAPIException
   */
  public Asset[] assetReadArrayFromSummary(AuthTokenBean pAuthToken, AssetSummary[] pAssetSummaries) throws OpenAPIException
  {
    return AssetSubsystem.getInstance().assetReadArrayFromSummary(pAuthToken, pAssetSummaries);
  }

  /**
   * Add a Categorization to the asset. If the categorization does not exist in
   * the specified CategorizationType then an expanded asset bean will be
   * returned with a new categorization item on it and its ID will be -1.
   * 
   * If however the selected categorization IS in the specified type, then an 
   * expanded bean will be returned with only the categorization object that was 
   * specified set on it.
   * 
   * Note That this method will error out if the specified CategorizationType is 
   * exclusive and the asset already has a categorization of that type attached to it.
   * 
   * Example:
   * 
   * Asset xx starts out with NO categorizations on it.<br>
   * Asset xx calls assetAddCategorization with:
   * <ul>
   * <li><code>pCategorizationType</code> called "Source Vendor" which is not
   * exclusive and is with vendors assigned to it.</li>
   * <li><code>pCategorizationName</code> called "Microsoft".</li>
   * </ul>
   * Asset xx will be return.  Asset xx will have categorization called
   * "Microsoft" with type "Source Vendor" and the ID will be a valid number.
   * 
   * Later on Asset xx calls assetAddCategorization again with:
   * <ul>
   * <li><code>pCategorizationType</code> called "Source Vendor" which has 
   * excusive turned <b>on</b>.
   * <li><code>pCategorizationName</code> called <b>"IBM"</b>.</li>
   * </ul>
   * Asset xx will be return.  Asset xx will have <b>BOTH</b> categorization called
   * "Microsoft" AND <b>"IBM"</b> with type "Source Vendor" which both have a valid 
   * ID.  For Asset xx the "Source Vendor" category should only have one category 
   * assigned to it.  Any user that uses the returned expanded asset bean will 
   * need to manually remove the Categorization called "Microsoft" before updating 
   * Asset xx.<br><br>
   * <b>NOTE: If "Source Vendor" is set to exclusive categorizations in this 
   * example, this WILL be the last time assetAddCategorization should be called.  
   * Removing the category "Microsoft" after the calls to assetAddCategorization 
   * will solve the problem at this point and the user can now update Asset xx. If 
   * assetAddCategorization is called even one more time on Asset xx for "Source 
   * Vendor", there will be TWO assigned categorizations on Asset xx with 
   * "Source Vendor" type which is not allowed and will prevent a user from
   * updating Asset xx.</b>
   * <br><br>
   * <b>NOTE: For projects, this method should only be called after an asset has 
   * been created. This method saves the asset is this state so it is possible to end up 
   * with "dangling" assets if the project associated with the asset is destroyed.</b>
   * 
   * @param pAuthToken The auth object for the call
   * @param pAssetId The id of the asset to add the Categorization
   * @param pCategorizationType The type of categorization
   * @param pCategorizationName The categorization that will be added
   * 
   * @return An expanded asset bean for the asset whose id was passed in
   * 
   * @throws OpenAPIException Throw any OpenAPIExceptions that occurred during 
   * call
   */
  public Asset assetAddCategorization(AuthTokenBean pAuthToken, long pAssetId,
                               String pCategorizationType, String pCategorizationName)
                        throws OpenAPIException
  {
    return AssetSubsystem.getInstance().assetAddCategorization(pAuthToken, pAssetId, 
                                                               pCategorizationType,
                                                               pCategorizationName);
  }

  /**
   * assetUpdate is used to post a changed asset bean into RExchange.
   * 
   * @param pAuthToken is the server side authorization token  
   * @param pAsset is the Asset object to be updated
   * 
   * @return Asset is the object updated on the server
   * @throws OpenAPIException thrown by bad id's, or security events
   */
  public Asset assetUpdate(AuthTokenBean pAuthToken, Asset pAsset) throws OpenAPIException
  {
    return AssetSubsystem.getInstance().assetUpdate(pAuthToken, pAsset);
  }

  /**
   * assetGetUnacceptedFiles returns a list of files that have been placed in the submission directory
   * and are not accepted yet
   *
   * @param pAuthToken
   * @param pAssetID
   * @return SubmissionFileInfo[]
   * @throws OpenAPIException
   */
  public SubmissionFileInfo[] assetGetUnacceptedFiles(AuthTokenBean pAuthToken, long pAssetID)
                                               throws OpenAPIException
  {
    return AssetSubsystem.getInstance().assetGetUnacceptedFiles(pAuthToken, pAssetID);
  }

  /**
   * assetAcceptFiles accepts one or more files in the asset's submission directory
   * into the asset's file store
   *
   * @param pAuthToken
   * @param pAssetID
   * @param pFilenames
   * @throws OpenAPIException
   */
  public void assetAcceptFiles(AuthTokenBean pAuthToken,
                               long pAssetID,
                               String[] pFilenames)
                        throws OpenAPIException
  {
    AssetSubsystem.getInstance().assetAcceptFiles(pAuthToken, pAssetID, pFilenames);
  }

  /**
   * assetDeleteFiles will delete one or more files in an asset's submission directory
   *
   * @param pAuthToken
   * @param pAssetID
   * @param pFilenames
   * @throws OpenAPIException
   */
  public void assetDeleteFiles(AuthTokenBean pAuthToken,
                               long pAssetID,
                               String[] pFilenames)
                        throws OpenAPIException
  {
    AssetSubsystem.getInstance().assetDeleteFiles(pAuthToken, pAssetID, pFilenames);
  }

  /**
   * assetUpdateCustomDataString is an update to an existing asset's metadata.
   * 
   * @param pAuthToken Auth Token from a sucessful login
   * @param pAssetID Asset context to expand metadata for
   * @param pPath Key path to expand default metadata with
   * @param pValue Data to be used in the addition of custom metadata
   * @return Asset updated
   * @throws OpenAPIException Is throw for various reasons, the interal message will detail them
   */
  public Asset assetUpdateCustomDataString(AuthTokenBean pAuthToken,
                                               long pAssetID, 
                                               String pPath, 
                                               String pValue)
                                        throws OpenAPIException
  {
    return AssetSubsystem.getInstance().assetUpdateCustomDataString(pAuthToken, pAssetID, pPath, pValue);
  }

  /**
   * Array version of assetUpdateCustomDataString.
   * 
   * @param pAuthToken Auth Token from a sucessful login
   * @param pAssetID Asset context to expand metadata for
   * @param pPath Key path to expand default metadata with
   * @param pValue Data to be used in the addition of custom metadata
   * @return Asset updated
   * @throws OpenAPIException Is throw for various reasons, the interal message will detail them
   */
  public Asset assetUpdateCustomDataStringArray(AuthTokenBean pAuthToken,
                                               long pAssetID, 
                                               String[] pPath, 
                                               String[] pValue)
                                        throws OpenAPIException
  {
    return AssetSubsystem.getInstance().assetUpdateCustomDataStringArray(pAuthToken, pAssetID, pPath, pValue);
  }

  /**
   * assetUpdateCustomDataNode is a clone of the String version, but takes the value
   * as an xml node.
   * 
   * @param pAuthToken Auth Token from a sucessful login
   * @param pAssetID Asset context to expand metadata for
   * @param pPath Key path to expand default metadata with
   * @param pValue Data to be used in the addition of custom metadata
   * @return Asset updated
   * @throws OpenAPIException Is throw for various reasons, the internal message will detail them
   */
  public Asset assetUpdateCustomDataNode(AuthTokenBean pAuthToken,
                                                long pAssetID, 
                                                String pPath, 
                                                String pValue)
                                           throws OpenAPIException
  {
    return AssetSubsystem.getInstance().assetUpdateCustomDataNode(pAuthToken, pAssetID, pPath, pValue);
  }

  /**
   * assetUpdateCustomDataNodeFromStringArray is the array version of assetUpdateCustomDataNode.
   *
   * @param pAuthToken Auth Token from a sucessful login
   * @param pAssetID Asset context to expand metadata for
   * @param pPath Key path to expand default metadata with
   * @param pValue Data to be used in the addition of custom metadata
   * @return Asset updated
   * @throws OpenAPIException Is throw for various reasons, the internal message will detail them
   */
  public Asset assetUpdateCustomDataNodeFromStringArray(AuthTokenBean pAuthToken,
                                                long pAssetID,
                                                String[] pPath,
                                                String[] pValue)
                                           throws OpenAPIException
  {
    return AssetSubsystem.getInstance().assetUpdateCustomDataNodeArray(pAuthToken, pAssetID, pPath, pValue);
  }
  
  /**
   * Uploads files for an asset.
   * 
   * <p> Note that the file must be accepted after upload.
   * 
   * @param pAuthToken User security token
   * @param pAssetID the asset to associate the file with
   * @param pAbsoluteFilenames absolute names of the files to upload
   * 
   * @throws OpenAPIException  Throw any OpenAPIExceptions happening during call
   */
  public void assetUploadFiles(AuthTokenBean pAuthToken, long pAssetID, String[] pAbsoluteFilenames)
                                                                            throws OpenAPIException
  {
    AssetSubsystem.getInstance().assetUploadFiles(pAuthToken, pAssetID, pAbsoluteFilenames);
  }

  /**
   * assetAddRegistrarNote
   *
   * @param pAuthToken
   * @param pAssetID
   * @param pRegistrarNote
   * @throws OpenAPIException
   */
  public void assetAddRegistrarNote(AuthTokenBean pAuthToken, long pAssetID, String pRegistrarNote)
                             throws OpenAPIException
  {
    AssetSubsystem.getInstance().assetAddRegistrarNote(pAuthToken, pAssetID, pRegistrarNote);
  }

  /**
   * assetReadRegistrarNotes gets the complete collection of logs for a specified asset.
   * <p>
   * @param pAuthToken
   * @param pAssetID
   *
   * @return LogEntry[] list of log entries
   * 
   * @throws OpenAPIException
   */
  public LogEntry[] assetReadRegistrarNotes(AuthTokenBean pAuthToken, long pAssetID)
                                     throws OpenAPIException
  {
    return AssetSubsystem.getInstance().assetReadRegistrarNotes(pAuthToken, pAssetID);  
  }

  /**
   * assetRegister performs the register state change on a server side asset.
   *  
   * @param pAuthToken is the authorization of the user that called the method.
   * @param pAssetId is the identifier of a particular asset to change state on.
   * 
   * @throws OpenAPIException Is throws by ANY db exception, such as connection time out etc..
   */
  public void assetRegister(AuthTokenBean pAuthToken, long pAssetId) throws OpenAPIException
  {
    AssetSubsystem.getInstance().assetRegister(pAuthToken, pAssetId);
  }

  /**
   * assetUnRegister will change the status to Pending
   *  
   * @param pAuthToken
   * @param pAssetID
   * @throws OpenAPIException
   */
  public void assetUnRegister(AuthTokenBean pAuthToken, long pAssetID) throws OpenAPIException
  {
    AssetSubsystem.getInstance().assetUnRegister(pAuthToken, pAssetID);
  }

  /**
   * assetAccept will change the status of the specified asset to Approved.
   *  
   * @param pAuthToken
   * @param pAssetID
   * @throws OpenAPIException
   */
  public void assetAccept(AuthTokenBean pAuthToken, long pAssetID) throws OpenAPIException
  {
    AssetSubsystem.getInstance().assetAccept(pAuthToken, pAssetID);
  }

  /**
   * assetUnAccept will change a Registered asset into a Pending state.
   *  
   * @param pAuthToken
   * @param pAssetID
   * @throws OpenAPIException
   */
  public void assetUnAccept(AuthTokenBean pAuthToken, long pAssetID) throws OpenAPIException
  {
    AssetSubsystem.getInstance().assetUnAccept(pAuthToken, pAssetID);
  }

  /**
   * assetSubmit will return the asset state to Registered from CheckedOut
   *  
   * @param pAuthToken
   * @param pAssetID
   * @throws OpenAPIException
   */
  public void assetSubmit(AuthTokenBean pAuthToken, long pAssetID) throws OpenAPIException
  {
    AssetSubsystem.getInstance().assetSubmit(pAuthToken, pAssetID);
  }

  /**
   * assetUnSubmit will return the state to CheckedOut from Registered
   *  
   * @param pAuthToken
   * @param pAssetID
   * @throws OpenAPIException
   */
  public void assetUnSubmit(AuthTokenBean pAuthToken, long pAssetID) throws OpenAPIException
  {
    AssetSubsystem.getInstance().assetUnSubmit(pAuthToken, pAssetID);
  }

  /**
   * assetActivate will put an asset into the Active state from the Approved one.
   *  
   * @param pAuthToken
   * @param pAssetID
   * @throws OpenAPIException
   */
  public void assetActivate(AuthTokenBean pAuthToken, long pAssetID) throws OpenAPIException
  {
    AssetSubsystem.getInstance().assetActivate(pAuthToken, pAssetID);
  }

  /**
   * assetDeactivate will change the status to Approved from Active
   *  
   * @param pAuthToken
   * @param pAssetID
   * @throws OpenAPIException
   */
  public void assetDeactivate(AuthTokenBean pAuthToken, long pAssetID) throws OpenAPIException
  {
    AssetSubsystem.getInstance().assetDeactivate(pAuthToken, pAssetID);
  }
  
  /**
   * assetRetire will put a specified asset into the Retire state from the Approved
   * 
   * @param pAuthToken the security token of the Rex user
   * @param pAssetID the specific asset to retire
   * 
   * @throws OpenAPIException
   */
  public void assetRetire(AuthTokenBean pAuthToken, long pAssetID) throws OpenAPIException
  {
    AssetSubsystem.getInstance().assetRetire(pAuthToken, pAssetID);
  }

  /**
   * assetDelete will purge an asset from the system.
   *  
   * @param pAuthToken
   * @param pAssetID
   * @throws OpenAPIException
   */
  public void assetDelete(AuthTokenBean pAuthToken, long pAssetID) throws OpenAPIException
  {
    AssetSubsystem.getInstance().assetDelete(pAuthToken, pAssetID);
  }

  /**
   * Gets all the tabs that are associated with the asset.
   *
   * @param pAuthTokenBean to allow access to Rex
   * @param pAssetId ID of an existing asset
   * @return An array of TabBeans with the tabs.
   * 
   * @throws OpenAPIException  Throw any OpenAPIExceptions happening during call.
   */
  public TabBean[] assetTabsRead(AuthTokenBean pAuthTokenBean, long pAssetId)
                          throws OpenAPIException
  {
    return AssetSubsystem.getInstance().assetTabsRead(pAuthTokenBean, pAssetId);
  }

  /**
   * Gets a specific tab associated with the asset.
   *
   * @param pAuthTokenBean to allow access to Rex
   * @param pAssetId ID of an existing asset
   * @param pTabTypeBeanId ID of a TabType
   * 
   * @return TabBean the return tab
   * @throws OpenAPIException is thrown if an exception is encountered
   */
  public TabBean assetTabRead(AuthTokenBean pAuthTokenBean, long pAssetId, long pTabTypeBeanId)
                       throws OpenAPIException
  {
    return AssetSubsystem.getInstance().assetTabRead(pAuthTokenBean, pAssetId, pTabTypeBeanId);
  }

  /**
   * assetQuerySummary searches for asset candidates that conform to the criteria
   *
   * @see AssetCriteria
   * @see AssetSummary
   * @see Asset
   *
   * @param pAuthToken is the user level authentication for communicating to RExchange
   * @param pCriteria is a collection of settings to refine the result set of the query
   *
   * @return AssetSummary[] is a collection of matching results
   *
   * @throws OpenAPIException is thrown by the DB layer
   */
  public AssetSummary[] assetQuerySummary(AuthTokenBean pAuthToken, AssetCriteria pCriteria)
                                   throws OpenAPIException
  {
    return AssetSubsystem.getInstance().assetQuerySummary(pAuthToken, pCriteria);
  }

  /**
   *   searches for asset candidates that conform to the criteria
   *
   * @param pAuthToken is the user level authentication for communicating to RExchange
   * @param pCriteria is a collection of settings to refine the result set of the query
   *
   * @return Asset[] is a collection of matching results
   *
   * @throws OpenAPIException is thrown by the DB layer
   */
  public Asset[] assetQuery(AuthTokenBean pAuthToken, AssetCriteria pCriteria)
                     throws OpenAPIException
  {
    return AssetSubsystem.getInstance().assetQuery(pAuthToken, pCriteria);
  }

  /**
   * assetQueryCount
   *
   * @param pAuthToken
   * @param pCriteria is used to find the counts for
   *
   * @return int - count of the occurrences
   *
   * @throws OpenAPIException
   */
  public int assetQueryCount(AuthTokenBean pAuthToken, AssetCriteria pCriteria)
              throws OpenAPIException
  {
    return AssetSubsystem.getInstance().assetQueryCount(pAuthToken, pCriteria);  
  }

  /**
   * assetReadAppliedToProjects
   *
   * @param pAuthToken
   * @param pAsset is a reference to the asset that is to be workd with
   *
   * @return Project[] is the collection of project associations to the asset
   *
   * @throws OpenAPIException
   */
  public Project[] assetReadAppliedToProjects(AuthTokenBean pAuthToken, Asset pAsset)
                                       throws OpenAPIException
  {
    return AssetSubsystem.getInstance().assetReadAppliedToProjects(pAuthToken, pAsset);
  }

  /**
   * assetReadAppliedPolicies
   *
   * @param pAuthToken
   * @param pAssetID is the primary key of the asset to be read
   *
   * @return Asset[] is the array of policies that apply to this one
   *
   * @throws OpenAPIException
   */
  public Asset[] assetReadAppliedPolicies(AuthTokenBean pAuthToken, long pAssetID)
                                   throws OpenAPIException
  {
    return AssetSubsystem.getInstance().assetReadAppliedPolicies(pAuthToken, pAssetID);
  }

  /**
   * assetUpdateAppliedPolicies
   *
   * @param pAuthToken
   * @param pAssetID
   * @param pPolicyIDs is the collection of primary keys of the policies to apply
   *
   * @return Asset is the updated state of the target asset
   *
   * @throws OpenAPIException
   */
  public Asset assetUpdateAppliedPolicies(AuthTokenBean pAuthToken,
                                              long pAssetID,
                                              long[] pPolicyIDs)
                                       throws OpenAPIException
  {
    return AssetSubsystem.getInstance().assetUpdateAppliedPolicies(pAuthToken, pAssetID, pPolicyIDs);
  }

  /**
   * assetEvaluate runs the named evaluation against the assets matching the criteria.
   * 
   * @param pAuthToken
   * @param pCriteria is the asset query criteria of the input parameters
   * @param pEvaluationName is the name of the evaluation to run
   * @return KeyValuePair result of the evaluation
   */
  public KeyValuePair assetEvaluate(AuthTokenBean pAuthToken, AssetCriteria pCriteria, String pEvaluationName)
                         throws OpenAPIException
  {                 
    return AssetSubsystem.getInstance().assetEvaluate(pAuthToken, pCriteria, pEvaluationName);
  }
  
  /**
   * assetEvaluateAgainstAllPolicies 
   *
   * @param pAuthToken
   * @param pAssetID is the primary key of the asset to look at
   *
   * @return String is the result of the evaluation
   *
   * @throws OpenAPIException is thrown if ANY database error is encountered
   */
  public String  assetEvaluateAgainstAllPolicies(AuthTokenBean pAuthToken, long pAssetID)
                                          throws OpenAPIException
  {
    return AssetSubsystem.getInstance().assetEvaluateAgainstAllPolicies(pAuthToken, pAssetID);
  }

  /**
   * assetEvaluateAgainstPolicy
   *
   * @param pAuthToken
   * @param pAssetID is the primary key of the asset that is to be looked at
   * @param pPolicyAssetId is the primary key of the policy to check against
   *
   * @return String is the result of the evaluation
   *
   * @throws OpenAPIException is thrown by ANY IO exception or ID lookup failure
   */
  public String  assetEvaluateAgainstPolicy(AuthTokenBean pAuthToken,
                                                long pAssetID,
                                                long pPolicyAssetId)
                                         throws OpenAPIException
  {
    return AssetSubsystem.getInstance().assetEvaluateAgainstPolicy(pAuthToken, pAssetID, pPolicyAssetId);
  }
  
  /**
   * assetApplyToProjects will apply an asset to any number of projects.
   * <p>
   * @see assetCreate
   * 
   * @param pAuthToken is the user level authentication to perform the request
   * @param pProjectIDs is the list of projects to associate to the asset
   * @param pAsset is the candidate asset that has the project information that is to be changed.
   * 
   * @throws OpenAPIException thrown if there are IO issues with the database
   */
  public void assetApplyToProjects(AuthTokenBean pAuthToken,
                                   String[] pProjectIDs,
                                   Asset pAsset)
                            throws OpenAPIException
  {
    AssetSubsystem.getInstance().assetApplyToProjects(pAuthToken, pProjectIDs, pAsset);
  }

  /**
   * assetRemoveAppliedToProjects will remove an asset from any number of projects.
   * 
   * @param pAuthToken contains the user level access values for the request
   * @param pProjectIDs is the list of candidate projects to remove the asset from
   * @param pAsset is the asset that is being disassociated from some projects
   * 
   * @throws OpenAPIException thrown if there are communication or database issues.
   */
  public void assetRemoveAppliedToProjects(AuthTokenBean pAuthToken,
                                           String[] pProjectIDs,
                                           Asset pAsset)
                                    throws OpenAPIException
  {
    AssetSubsystem.getInstance().assetRemoveAppliedToProjects(pAuthToken, pProjectIDs, pAsset);
  }
  
  /**
   * repositoryFileTranslator runs the repository file translation for the given file.
   * 
   * @param pAuthToken
   * @param pFileInfo the file to translate
   * 
   * @return String message about process
   * 
   * @throws OpenAPIException thrown on any failure
   */
  public String repositoryFileTranslator(AuthTokenBean pAuthToken, FileInfo pFileInfo)
                                  throws OpenAPIException
  {
    return AssetSubsystem.getInstance().repositoryFileTranslator(pAuthToken, pFileInfo);
  }

  /**
   * Creates a new CategorizationType.
   * <p>
   * 
   * @param pAuthToken User security token.
   * @param pCategorizationName The name of the new Categorization Type.
   * @param pSingularDisplayName The singular version of the display name.
   * @param pPluralDisplayName The plural version of the display name.
   * @param pExclusiveAssignment Determines whether the Categorization can be 
   * assigned exlusively to an asset or multi-select.
   * @param pProjectAssignment Determines if the Categorization can be assigned 
   * to projects.

   * @return CategorizationType The newly created CategorizationType object.
   */
  public CategorizationType categorizationTypeCreate(AuthTokenBean pAuthToken,
                                              String pCategorizationName,
                                              String pSingularDisplayName,
                                              String pPluralDisplayName,
                                              boolean pExclusiveAssignment,
                                              boolean pProjectAssignment)
                                       throws OpenAPIException
  {
    return CategorizationTypeSubsystem.getInstance().categorizationTypeCreate(pAuthToken, 
                                                                              pCategorizationName, 
                                                                              pSingularDisplayName, 
                                                                              pPluralDisplayName,
                                                                              pExclusiveAssignment,
                                                                              pProjectAssignment);
  }

  /**
   * Reads a CategorizationType by its unique identifier.
   * <p>
   * 
   * @param pAuthToken User security token.
   * @param pCategorizationTypeID The unique identifier of the Categorization 
   * Type to retrieved.
   * 
   * @return CategorizationType The retrieved CategorizationType object.
   */
  public CategorizationType categorizationTypeRead(AuthTokenBean pAuthToken, long pCategorizationTypeID)
                                            throws OpenAPIException
  {
    return CategorizationTypeSubsystem.getInstance().categorizationTypeRead(pAuthToken, pCategorizationTypeID);
  }

  /**
   * Updates a CategorizationType.
   * <p>
   * 
   * @param pAuthToken User security token.
   * @param pCategorizationType The Categorization Type to update.
   * 
   * @return CategorizationType The updated CategorizationType object.
   */
  public CategorizationType categorizationTypeUpdate(AuthTokenBean pAuthToken, 
                                              CategorizationType pCategorizationType)
                                       throws OpenAPIException
  {
    return CategorizationTypeSubsystem.getInstance().categorizationTypeUpdate(pAuthToken, pCategorizationType);
  }

  /**
   * Deletes a CategorizationType.
   * <p>
   * 
   * @param pAuthToken User security token.
   * @param pCategorizationType The Categorization Type to delete.
   */
  public void categorizationTypeDelete(AuthTokenBean pAuthToken, 
                                       CategorizationType pCategorizationType)
                                throws OpenAPIException
  {
    CategorizationTypeSubsystem.getInstance().categorizationTypeDelete(pAuthToken, pCategorizationType);
  }

  /**
   * Query for a CategorizationType by criteria.
   * <p>
   * CategorizationTypeCriteria criteria = new CategorizationTypeCriteria();<br>
   * criteria.setAssetTypeIDCriteria(assetType.getID());<br>
   * criteria.assetTypeIDsOpSet(RexConstants.OP_EQUAL_SET);
   * 
   * @param pAuthToken User security token.
   * @param pCategorizationTypeCriteria The criteria that will be used in 
   * returning the search results.
   * 
   * @return CategorizationType[] The CategorizationTypes that meet the search 
   * criteria.
   */
  public CategorizationType[] categorizationTypeQuery(AuthTokenBean pAuthToken,
                                                   CategorizationTypeCriteria pCategorizationTypeCriteria)
                                            throws OpenAPIException
   {
    return CategorizationTypeSubsystem.getInstance().categorizationTypeQuery(pAuthToken, 
                                                                             pCategorizationTypeCriteria);
   }

  /**
   * CategorizationCreate creates a new Categorization based on the passed in
   * criteria.
   * <p>
   * 
   * @param pAuthToken User security token.
   * @param pCategorizationName The name of the new Categorization
   * @param pCategorizationType The parent Categorization Type of the new 
   * Categorization.
   * @return Categorization The newly created Categorization.
   */
  public Categorization categorizationCreate(AuthTokenBean pAuthToken,
                                      String pCategorizationName,
                                      CategorizationType pCategorizationType)
                               throws OpenAPIException
  {
    return CategorizationTypeSubsystem.getInstance().categorizationCreate(pAuthToken, 
                                                                          pCategorizationName, 
                                                                          pCategorizationType);
  }

  /**
   * Creates a new Categorization based on the passed in criteria with a
   * previously created Categorization as a parent.
   * <p>
   * 
   * @param pAuthToken User security token.
   * @param pCategorizationName Name of the child Categorization.
   * @param pCategorizationType The Categorization Type of the child 
   * Categorization.
   * @param pParentCategorization The parent Categorization.
   * 
   * @return Categorization The newly created child Categorization.
   */
  public Categorization categorizationChildCreate(AuthTokenBean pAuthToken,
                                           String pCategorizationName,
                                           CategorizationType pCategorizationType,
                                           Categorization pParentCategorization)
                                    throws OpenAPIException
  {
    return CategorizationTypeSubsystem.getInstance().categorizationChildCreate(pAuthToken, 
                                                                               pCategorizationName, 
                                                                               pCategorizationType, 
                                                                               pParentCategorization);
  }

  /**
   * CategorizationRead retrieves a specific Categorization based on its
   * identifier.
   * <p>
   * 
   * @param pAuthToken User security token.
   * @param pCategorizationID Identifier of the Categorization.
   * 
   * @return Categorization The retrieved Categorization.
   */
  public Categorization categorizationRead(AuthTokenBean pAuthToken, long pCategorizationID)
                                    throws OpenAPIException
  {
    return CategorizationTypeSubsystem.getInstance().categorizationRead(pAuthToken, pCategorizationID);
  }

  /**
   * categorizationReadByType returns all Categorizations of a particular type.
   *
   * @param pAuthToken  is the security information for the call
   * @param pType is the Type of Categorizations to return
   * @param pIsActive is used to flag what  state of the categorizations to show
   * @param pIsFullTree whether the full tree is returned
   *
   * @return Categorization[] is the result set
   *
   * @throws OpenAPIException is thrown by data layer exceptions or bad access
   */
  public Categorization[] categorizationReadByType(AuthTokenBean pAuthToken,
                                                  CategorizationType pType,
                                                  boolean pIsActive,
                                                  boolean pIsFullTree)
                                           throws OpenAPIException
  {
    return CategorizationTypeSubsystem.getInstance().categorizationReadByType(pAuthToken,
                                                                              pType,
                                                                              pIsActive,
                                                                              pIsFullTree);
  }

  /**
   * Categorization ChildRead returns all Categorizations of a particular type
   * that are children of the provided Categorization. Depending on the value
   * of the pIsActive parameter, as Categorization can be active or deactivated.
   * <p>
   * @see deactivate
   * @see reactivate
   * 
   * @param pAuthToken User security token.
   * @param pCategorizationType The Categorization Type to retrieve.
   * @param pCategorization The parent Categorization.
   * 
   * @return Categorizaton[] The call set of retrieved Categorizations.
   */
  public Categorization[] categorizationChildRead(AuthTokenBean pAuthToken,
                                           CategorizationType pCategorizationType,
                                           Categorization pCategorization,
                                           boolean pIsActive)
                                    throws OpenAPIException
  {
    return CategorizationTypeSubsystem.getInstance().categorizationChildRead(pAuthToken, 
                                                                             pCategorizationType, 
                                                                             pCategorization,
                                                                             pIsActive);
  }

  /**
   * This allows the name value of a categorization to be changed, but the db
   * ids cannot be changed.
   *
   * @param pAuthToken
   * @param pCategorization
   * @param pType
   *
   * @return
   *
   * @throws OpenAPIException
   */
  public Categorization categorizationUpdate(AuthTokenBean pAuthToken,
                                             Categorization pCategorization,
                                             CategorizationType pType)
                                      throws OpenAPIException
  {
    return CategorizationTypeSubsystem.getInstance().categorizationUpdate(pAuthToken, pCategorization, pType);
  }

  /**
   * categorizationUpdateArray
   *
   * @param pAuthToken
   * @param pCategorizations
   * @param pType
   * @return
   *
   * @throws OpenAPIException
   */
  public Categorization[] categorizationUpdateArray(AuthTokenBean pAuthToken,
                                             Categorization[] pCategorizations,   
                                             CategorizationType pType)     
                       throws OpenAPIException   
  {    
    return CategorizationTypeSubsystem.getInstance().categorizationUpdateArray(pAuthToken, pCategorizations, pType);
  }

  /**
   * <pre>
   * Deactivates the Categorization. Deactivated Categorizations and their children
   * will not be shown when a CategorizationType is viewed by CAS, nor will
   * deactivated Categorizations and their children not be returned in searches
   * unless the IncludeDeactivated field is set to true. They are not applied in
   * project permissions until re-activated. The intent of this method it so allow
   * clients to keep old categorizations on assets that may have been set when they
   * were active, but by keeping them deactivated it will lessen the burden of the
   * size of the taxonomy for new asset requests.
   * 
   * If the Categorization is not currently associated with an Asset or a Project, 
   * the Categorization along with its children will be deleted from the database 
   * and the Categorization will be returned with an ID of -1. If the Categorization 
   * is currently associated with an Asset and/or a Project, the Categorization and 
   * its children will be deactivated in the database and the Categorization will 
   * be returned with it's ID included. 
   * 
   * Activation and deactivation cascades to children. Deactivating a parent 
   * Categorization implicity deactivates all children of the parent Categorization.
   * </pre>
   * 
   * @param pAuthToken User security token.
   * @param pCategorization The Categorization to deactivate.
   * @param pCategorizationType The Categorization Type to which the 
   * Categorization belongs.
   * 
   * @return Categorization The Categorization with the resulting information.
   */
  public Categorization categorizationDeactivate(AuthTokenBean pAuthToken, 
                                          Categorization pCategorization, 
                                          CategorizationType pCategorizationType)
                                   throws OpenAPIException
  {
    return CategorizationTypeSubsystem.getInstance().categorizationDeactivate(pAuthToken, 
                                                                              pCategorization, 
                                                                              pCategorizationType);
  }
   /**
    * <pre>
   * Activates the Categorization. Activated Categorizations and their children are
   * visible in project permissions, and will be shown when a CategorizationType is 
   * viewed by CAS. Activation and deactivation cascades to children. Re-activating 
   * a parent Categorization also reactivates all descendents.
    * </pre>
    * 
    * @param pAuthToken User security token.
    * @param pCategorization The Categorization to activate.
    * @param pCategorizationType The Categorization Type to which the Categorization
    * belongs.
    * 
    * @return Categorization The resulting activated Categorization.
    */
   public Categorization categorizationReactivate(AuthTokenBean pAuthToken, 
                                           Categorization pCategorization, 
                                           CategorizationType pCategorizationType)
                                    throws OpenAPIException
   {
    return CategorizationTypeSubsystem.getInstance().categorizationReactivate(pAuthToken, 
                                                                              pCategorization, 
                                                                              pCategorizationType);
   }

  /**
   * contactCreate
   *
   * @param pAuthToken
   * @param pDisplay
   *
   * @return Contact
   *
   * @throws OpenAPIException
   */
  public Contact contactCreate(AuthTokenBean pAuthToken, String pDisplay)
                        throws OpenAPIException
  {
    return ContactSubsystem.getInstance().contactCreate(pAuthToken, pDisplay);
  }

  /**
   * contactRead
   *
   * @param pAuthToken
   * @param pId is the database identifier for contact
   *
   * @return Contact object
   *
   * @throws OpenAPIException
   */
  public Contact contactRead(AuthTokenBean pAuthToken, long pId)
                      throws OpenAPIException
  {
    return ContactSubsystem.getInstance().contactRead(pAuthToken, pId);
  }

  /**
   * contactUpdate
   *
   * @param pAuthToken
   * @param pContact
   *
   * @return Contact
   *
   * @throws OpenAPIException
   */
  public Contact contactUpdate(AuthTokenBean pAuthToken, Contact pContact)
                        throws OpenAPIException
  {
    return ContactSubsystem.getInstance().contactUpdate(pAuthToken, pContact);
  }

  /**
   * contactDelete
   *
   * @param pAuthToken
   * @param pId
   *
   * @throws OpenAPIException
   */
  public void contactDelete(AuthTokenBean pAuthToken, long pId)
                     throws OpenAPIException
  {
    ContactSubsystem.getInstance().contactDelete(pAuthToken, pId);
  }

  /**
   * contactQuery
   *
   * @param pAuthToken
   * @param pQuery is the criteria for the query
   *
   * @return Contact[]
   *
   * @throws OpenAPIException
   */
  public Contact[] contactQuery(AuthTokenBean pAuthToken, ContactCriteria pQuery)
                         throws OpenAPIException
  {
    return ContactSubsystem.getInstance().contactQuery(pAuthToken, pQuery);
  }

  /**
   * extractionCreate creates extractions of the given assets into a project.
   * <p>
   * 
   * @param pProjectID
   * @param pAssetIDs
   * 
   * @return ExtractionDownload[]
   * 
   * @throws OpenAPIException
   */
  public ExtractionDownload[] extractionCreate(AuthTokenBean pAuthToken,
                                                long pProjectID,
                                                long[] pAssetIDs)
                                         throws OpenAPIException
  {
    return ExtractionSubsystem.getInstance().extractionCreate(pAuthToken, pProjectID, pAssetIDs);
  }

  /**
   * extractionGetHiddenAssetUsers
   * @param pAuthToken
   * @param pProjectId
   *
   * @return RbacRegistrySecUserBean[] list of users
   *
   * @throws OpenAPIException
   */
  public RbacRegistrySecUserBean[] extractionGetHiddenAssetUsers(AuthTokenBean pAuthToken , 
                                                                 long pProjectId) 
                                                          throws OpenAPIException
  {
    return ExtractionSubsystem.getInstance().extractionGetHiddenAssetUsers(pAuthToken, pProjectId);
  }
  
    /** 
   * extractionCreateForUser is similar to extractionCreate, with the difference being that 
   * the RbacRegistrySecUserBean of the user the extraction is made for is passed in.
   * It will return ExtractionDownload objects just like extractionCreate does.   
   * @param pAuthToken
   * @param pProjectID
   * @param pAssetIDs
   * @param pUser
   * @return
   * @throws OpenAPIException
   */
  public ExtractionDownload[] extractionCreateForUser(AuthTokenBean pAuthToken,
      long pProjectID,
      long[] pAssetIDs,
      RbacRegistrySecUserBean pUser)
  throws OpenAPIException
  {

    return ExtractionSubsystem.getInstance().extractionCreate(pAuthToken, pProjectID, pAssetIDs, pUser);
  }
  
  /**
   * 
   * @param pAuthToken
   * @param pExtraction
   * @return
   * @throws OpenAPIException
   */
  public Extraction extractionTentativelyAccept(AuthTokenBean pAuthToken, Extraction pExtraction)
                                         throws OpenAPIException
  {
    return ExtractionSubsystem.getInstance().extractionTentativelyAccept(pAuthToken, pExtraction);
  }
  
  /**
   * extractionStillEvaluating
   *
   * @param pAuthToken
   * @param pExtraction
   *
   * @return
   *
   * @throws OpenAPIException
   */
  public Extraction extractionStillEvaluating(AuthTokenBean pAuthToken, Extraction pExtraction)
                                       throws OpenAPIException
  {
    return ExtractionSubsystem.getInstance().extractionStillEvaluating(pAuthToken, pExtraction);
  }

  /**
   * extractionReject
   *
   * @param pAuthToken
   * @param pExtraction
   * @param pCategorization
   * @param pComments
   *
   * @return Extraction
   *
   * @throws OpenAPIException
   */
  public Extraction extractionReject(AuthTokenBean pAuthToken,
                                     Extraction pExtraction,
                                     Categorization pCategorization,
                                     String pComments)
                              throws OpenAPIException
  {
    return ExtractionSubsystem.getInstance().extractionReject(pAuthToken, pExtraction, pCategorization, pComments);
  }

  /**
   * extractionUpdateSurvey associates a survey with the extraction.
   *
   * @param pAuthToken
   * @param pExtraction
   * @param pSurveyTaken
   *
   * @return Extraction is the updated state of the Extraction after changes applied
   *
   * @throws OpenAPIException
   */
  public Extraction extractionUpdateSurvey(AuthTokenBean pAuthToken,
                                           Extraction pExtraction,
                                           SurveyTaken pSurveyTaken)
                                    throws OpenAPIException
  {
    return ExtractionSubsystem.getInstance().extractionUpdateSurvey(pAuthToken, pExtraction, pSurveyTaken);
  }

  /**
   * extractionUpdateSurveyForUser
   *
   * @param pAuthToken
   * @param pExtraction
   * @param pSurveyTaken
   * @param pUser
   *
   * @return
   *
   * @throws OpenAPIException
   */
  public Extraction extractionUpdateSurveyForUser(AuthTokenBean pAuthToken,
                                           Extraction pExtraction,
                                           SurveyTaken pSurveyTaken,
                                           RbacRegistrySecUserBean pUser)
                                    throws OpenAPIException
  {
    return ExtractionSubsystem.getInstance().extractionUpdateSurveyForUser(pAuthToken,
                                                                           pExtraction, 
                                                                           pSurveyTaken, 
                                                                           pUser);
  }

  /**
   * extractionRead
   *
   * @param pAuthToken
   * @param pExtractionID is the id of the extraction to be read.
   *
   * @return Extraction the database records for the id
   *
   * @throws OpenAPIException
   */
  public Extraction extractionRead(AuthTokenBean pAuthToken, long pExtractionID)
                            throws OpenAPIException
  {
    return ExtractionSubsystem.getInstance().extractionRead(pAuthToken, pExtractionID);
  }

  /**
   * extractionReadByProjectAndAsset
   *
   * @param pAuthToken
   * @param pProjectID
   * @param pAssetID
   *
   * @return Extraction
   *
   * @throws OpenAPIException
   */
  public Extraction extractionReadByProjectAndAsset(AuthTokenBean pAuthToken, long pProjectID, long pAssetID)
                                             throws OpenAPIException
  {
    return ExtractionSubsystem.getInstance().extractionReadByProjectAndAsset(pAuthToken, pProjectID, pAssetID);
  }

  /**
   * extractionReadUserExtractions
   *
   * @param pAuthToken
   * @param pActive boolean to filter the returned set
   *
   * @return Extraction[] of the user
   *
   * @throws OpenAPIException
   */
  public Extraction[] extractionReadUserExtractions(AuthTokenBean pAuthToken, boolean pActive)
                                             throws OpenAPIException
  {
    return ExtractionSubsystem.getInstance().extractionReadUserExtractions(pAuthToken, pActive);
  }

  /**
   * extractionReadAssetExtractions
   *
   * @param pAuthToken
   * @param pProjectID
   * @param pAssetID
   * @param pActive boolean to filter the returned set
   *
   * @return Extraction[]
   *
   * @throws OpenAPIException
   */
  public Extraction[] extractionReadAssetExtractions(AuthTokenBean pAuthToken,
                                              long pProjectID,
                                              long pAssetID,
                                              boolean pActive)
                                       throws OpenAPIException
  {
    return ExtractionSubsystem.getInstance().extractionReadAssetExtractions(pAuthToken,
                                                                            pProjectID,
                                                                            pAssetID,
                                                                            pActive);
  }

  /**
   * extractionReadProjectExtractions
   *
   * @param pAuthToken
   * @param pProjectID is the primary key for a project
   * @param pIsActive boolean to filter the returned set
   * 
   * @return Extraction[]
   *
   * @throws OpenAPIException
   */
  public Extraction[] extractionReadProjectExtractions(AuthTokenBean pAuthToken,
                                                long pProjectID,
                                                boolean pIsActive)
                                         throws OpenAPIException
  {
    return ExtractionSubsystem.getInstance().extractionReadProjectExtractions(pAuthToken, pProjectID, pIsActive);
  }

  /**
   * extractionReadExtractionDownloads
   *
   * @param pAuthToken
   * @param pExtraction
   *
   * @return ExtractionDownload[]
   *
   * @throws OpenAPIException
   */
  public ExtractionDownload[] extractionReadExtractionDownloads(AuthTokenBean pAuthToken,
                                                                Extraction pExtraction)
                                                         throws OpenAPIException
  {
    return ExtractionSubsystem.getInstance().extractionReadExtractionDownloads(pAuthToken, pExtraction);
  }

  /**
   * extractionReadFileInfos
   *
   * @param pAuthToken
   * @param pExtraction
   *
   * @return FileInfo[] of the artifact that are available for download
   *
   * @throws OpenAPIException
   */
  public FileInfo[] extractionReadFileInfos(AuthTokenBean pAuthToken,
                                            Extraction pExtraction)
                                     throws OpenAPIException
  {
    return ExtractionSubsystem.getInstance().extractionReadFileInfos(pAuthToken, pExtraction);
  }

  /**
   * extractionReadRelatedAssets
   *
   * @param pAuthToken
   * @param pAssetID
   *
   * @return Asset[] of the related assets
   *
   * @throws OpenAPIException
   */
  public Asset[] extractionReadRelatedAssets(AuthTokenBean pAuthToken, long pAssetID)
                                      throws OpenAPIException
  {
    return ExtractionSubsystem.getInstance().extractionReadRelatedAssets(pAuthToken, pAssetID);
  }

  /**
   * extractionReadRejectionReasons
   *
   * @param pAuthToken
   *
   * @return Categorization[] states of selections on a reject
   *
   * @throws OpenAPIException
   */
  public Categorization[] extractionReadRejectionReasons(AuthTokenBean pAuthToken)
                                                  throws OpenAPIException
  {
    return ExtractionSubsystem.getInstance().extractionReadRejectionReasons(pAuthToken);
  }

  /**
   * extractionReadExtractionStates
   *
   * @param pAuthToken is the security token for the call
   * 
   * @return IExtractionBean is the bean that contains the extraction states.
   * 
   * @throws OpenAPIException is thrown by ANY exception
   */
  public IExtractionBean extractionReadExtractionStates(AuthTokenBean pAuthToken)
                                                 throws OpenAPIException
  {
    return ExtractionSubsystem.getInstance().extractionReadExtractionStates(pAuthToken);
  }

  /**
   * extractionResetDatabase
   *
   * @throws OpenAPIException
   */
  public void extractionResetDatabase() throws OpenAPIException
  {
    ExtractionSubsystem.getInstance().extractionResetDatabase();
  }

  /**
   * projectAssetValueReadForUser
   *
   * @param pAuthToken
   * @param pProjectID is the primary key to the defined project
   * @param pAssetID is the primary key of the target asset
   * @param pRbacRegistrySecUserBean
   * 
   * @return ProjectAssetValue is the extended object
   * 
   * @throws OpenAPIException
   */
  public ProjectAssetValue projectAssetValueReadForUser(AuthTokenBean pAuthToken,
                                                        long pProjectID,
                                                        long pAssetID,
                                                        RbacRegistrySecUserBean pRbacRegistrySecUserBean)
                                                 throws OpenAPIException
  {
    return ProjectAssetValueSubsystem.getInstance().projectAssetValueReadForUser(pAuthToken, 
                                                                                 pProjectID, 
                                                                                 pAssetID,
                                                                                 pRbacRegistrySecUserBean);
  }

  /**
   * projectAssetValueRead
   *
   * @param pAuthToken
   * @param pProjectID
   * @param pAssetID
   *
   * @return ProjectAssetValue[]
   * 
   * @throws OpenAPIException if anything happens during the db access
   */
  public ProjectAssetValue[] projectAssetValueRead(AuthTokenBean pAuthToken,
                                                   long pProjectID,
                                                   long pAssetID)
                                            throws OpenAPIException
  {
    return ProjectAssetValueSubsystem.getInstance().projectAssetValueRead(pAuthToken, pProjectID, pAssetID);
  }

  /**
   * projectAssetValueReadSummary
   *
   * @param pAuthToken
   * @param pProjectID
   * @param pAssetID
   *
   * @return ProjectAssetValueSummary
   * 
   * @throws OpenAPIException is thrown if db errs
   */
  public ProjectAssetValueSummary projectAssetValueReadSummary(AuthTokenBean pAuthToken, long pProjectID, long pAssetID)
                                                        throws OpenAPIException
  {
    return ProjectAssetValueSubsystem.getInstance().
                                              projectAssetValueReadSummary(pAuthToken, pProjectID, pAssetID);
  }

  /**
   * projectAssetValueReadTypes gets the asset usage types
   * <p>
   *
   * @param pAuthToken
   *
   * @return AssetUsageType[] is the list of asset usage choices
   *
   * @throws OpenAPIException is thrown if db fails, or user not authenticated
   */
  public AssetUsageType[] projectAssetValueReadTypes(AuthTokenBean pAuthToken)
                                              throws OpenAPIException
  {
    return ProjectAssetValueSubsystem.getInstance().projectAssetValueReadTypes(pAuthToken);
  }

  /**
   * projectAssetValueUpdate
   *
   * @param pAuthToken
   * @param pProjectAssetValue
   * @param pSelection
   *
   * @return ProjectAssetValue
   *
   * @throws OpenAPIException
   */
  public ProjectAssetValue projectAssetValueUpdate(AuthTokenBean pAuthToken,
                                            ProjectAssetValue pProjectAssetValue,
                                            String pSelection)
                                     throws OpenAPIException
  {
    return ProjectAssetValueSubsystem.getInstance().projectAssetValueUpdate(pAuthToken, pProjectAssetValue, pSelection);
  }

  /**
   * projectCreate persists a new project.
   * @param pAuthToken    The authentication handle used to find if the user has permission to create the project
   * @param pProject      The project to be created.
   * @param pProjectEntities A collection of assets, departments and other entities that are
   *                      associated with the project.
   * @return  The created project
   * @throws APIValidationException if the project does not validate
   * @throws OpenAPIException Thrown if the project cannot be created
   */
  public Project projectCreate(AuthTokenBean pAuthToken, 
                               Project pProject,
                               ProjectEntities pProjectEntities)
                        throws APIValidationException, OpenAPIException
  {
    return ProjectSubsystem.getInstance().projectCreate(pAuthToken, pProject, pProjectEntities);
  }
  
  /**
   * Read reads a project from the system.
   * 
   * @param pId the id of the project that is wanted.
   * @return the project that the id maps to
   * @throws OpenAPIException thrown if anything happens during the retrieve.
   * 
   * @see OpenAPIException 
   */
  public Project projectRead(AuthTokenBean pAuthToken, long pId)
                      throws OpenAPIException
  {
    return ProjectSubsystem.getInstance().projectRead(pAuthToken, pId);
  }

  /**
   * projectReadArray reads several projects at once.
   *
   * @param pAuthToken
   * @param pIds is the set of projectID's to get
   *
   * @return Project[] is the fully loaded bean collection of projects
   *
   * @throws OpenAPIException
   */
  public Project[] projectReadArray(AuthTokenBean pAuthToken, long[] pIds)
                             throws OpenAPIException
  {
    return ProjectSubsystem.getInstance().projectReadArray(pAuthToken, pIds);
  }

  /**
   * projectReadArrayFromSummary
   *
   * @param pAuthToken
   * @param pProjectSummaries
   *
   * @return
   *
   * @throws OpenAPIException
   */
  public Project[] projectReadArrayFromSummary(AuthTokenBean pAuthToken,
                                                   ProjectSummary[] pProjectSummaries)
                                           throws OpenAPIException
  {
    return ProjectSubsystem.getInstance().projectReadArrayFromSummary(pAuthToken, pProjectSummaries);
  }

  /**
   * Performs an update of the project in the system. 
   * 
   * @param pAuthToken an authentication token
   * @param pProject the project that is to be updated.
   * @param pProjectEntities the entities associated with the project
   *    
   * @return the updated project
   * @throws OpenAPIException thrown if anything happens during the call.
   * 
   * @see OpenAPIException 
   */
  public Project projectUpdate(AuthTokenBean pAuthToken, Project pProject, ProjectEntities pProjectEntities)
                        throws APIValidationException, OpenAPIException, Exception
  {
    return ProjectSubsystem.getInstance().projectUpdate(pAuthToken, pProject, pProjectEntities);
  }


  /**
   * projectReadMembers will return the users of the project.
   * 
   * @param pAuthToken user level authentication
   * @param pProject the project
   * 
   * @return users of the project.
   * 
   * @throws OpenAPIException
   */
  public RbacRegistrySecUserBean[] projectReadMembers(AuthTokenBean pAuthToken, Project pProject)
                                               throws OpenAPIException
  {
    return ProjectSubsystem.getInstance().projectReadMembers(pAuthToken, pProject);
  }

  /**
   * projectReadMemberIDs
   *
   * @param pAuthToken
   * @param pProject
   *
   * @return
   *
   * @throws OpenAPIException
   */
  public String[] projectReadMemberIDs(AuthTokenBean pAuthToken, Project pProject)
                                throws OpenAPIException
  {
    return ProjectSubsystem.getInstance().projectReadMemberIDs(pAuthToken, pProject);
  }

  /**
   * projectReadLeaders reads the leaders of the project.
   * <p>
   *
   * @param pAuthToken
   * @param pProject is the project to query the leaders for
   * @return RbacRegistrySecUserBean[] of the leaders of the project
   * @throws OpenAPIException is throw if exceptions on the processing is encountered
   */
  public RbacRegistrySecUserBean[] projectReadLeaders(AuthTokenBean pAuthToken,
                                                          Project pProject)
                                                   throws OpenAPIException
  {
    return ProjectSubsystem.getInstance().projectReadLeaders(pAuthToken, pProject);
  }

  /**
   * projectReadLeaderIDs
   *
   * @param pAuthToken
   * @param pProject
   *
   * @return String[] leader ids in a string array
   *
   * @throws OpenAPIException
   */
  public String[] projectReadLeaderIDs(AuthTokenBean pAuthToken,
                                       Project pProject)
                                throws OpenAPIException
  {
    return ProjectSubsystem.getInstance().projectReadLeaderIDs(pAuthToken, pProject);
  }

  /**
   * projectReassignExtractions will reassign extractions of the project
   *
   * @param pAuthToken
   * @param pProject is the target for the reassignment
   * @param pReassignDecisions is the list of reassignment decisions
   *
   * @throws OpenAPIException
   */
  public void
  projectReassignExtractions(AuthTokenBean pAuthToken,
                             Project pProject,
                             ExtractionReassignmentDecision[] pReassignDecisions) throws OpenAPIException 
  {
    ProjectSubsystem.getInstance().projectReassignExtractions(pAuthToken, pProject, pReassignDecisions);
  }

  /**
   * projectReassignUsers
   *
   * @param pAuthToken
   * @param pProject is the occurrence of the project targeted .
   * @param pReassignDecisions is the list of reassignment decisions
   *
   * @throws OpenAPIException is thrown if a db exception error occurs.
   */  
  public void projectReassignUsers(AuthTokenBean pAuthToken,
                                   Project pProject,
                                   ExtractionReassignmentDecision[] pReassignDecisions)
                            throws OpenAPIException
  {
    ProjectSubsystem.getInstance().projectReassignUsers(pAuthToken, pProject, pReassignDecisions);
  }

  /**
   * projectReadUserTypes
   *
   * @param pAuthToken
   *
   * @return ProjectUserTypeBean
   *
   * @throws OpenAPIException
   */
  public ProjectUserTypeBean projectReadUserTypes(AuthTokenBean pAuthToken)
                                           throws OpenAPIException
  {
    return ProjectSubsystem.getInstance().projectReadUserTypes(pAuthToken);
  }

  /**
   * projectReadParentProjects reads the parent projects of a project.
   *
   * @param pAuthToken
   * @param pProject
   *
   * @return Project[] of the parent projects of the one in the parameter
   * 
   * @throws OpenAPIException thrown if db fails, or the user isn't authenticated.
   * @see projectCreate
   */
  public Project[] projectReadParentProjects(AuthTokenBean pAuthToken, Project pProject)
                                      throws OpenAPIException
  {
    return ProjectSubsystem.getInstance().projectReadParentProjects(pAuthToken, pProject);
  }

  /**
  * projectReadParentProjectIDs 
   *
   * @param pAuthToken
   * @param pProject  input target project to get parents of
   *
   * @return String[] of the parent project ids.
   *
   * @throws OpenAPIException
   */
  public String[] projectReadParentProjectIDs(AuthTokenBean pAuthToken, Project pProject)
                                       throws OpenAPIException
  {
    return ProjectSubsystem.getInstance().projectReadParentProjectIDs(pAuthToken, pProject);
  }

  /**
   * projectReadChildProjects reads the sub projects of the project in the param
   *
   * @param pAuthToken
   * @param pProject is the project that has sub projects
   *
   * @return Project[] of the projects that act as subprojects
   *
   * @throws OpenAPIException is throw on any db failure
   */
  public Project[] projectReadChildProjects(AuthTokenBean pAuthToken, Project pProject)
                                     throws OpenAPIException
  {
    return ProjectSubsystem.getInstance().projectReadChildProjects(pAuthToken, pProject);
  }

  /**
   * projectReadChildProjectIDs
   *
   * @param pAuthToken
   * @param pProject contains the main project the user wants to list sub project for
   *
   * @return String[] of the ids of the sub projects
   *
   * @throws OpenAPIException thrown if there is a db issue, or the user is invalid
   */
  public String[] projectReadChildProjectIDs(AuthTokenBean pAuthToken, Project pProject)
                                      throws OpenAPIException
  {
    return ProjectSubsystem.getInstance().projectReadChildProjectIDs(pAuthToken, pProject);
  }

  /**
   * projectReadExtractions
   *
   * @param pAuthToken
   * @param pProject is the project wanted
   *
   * @return Extraction[] is the collection of extractions associated with the project.
   *
   * @throws OpenAPIException
   */
  public Extraction[] projectReadExtractions(AuthTokenBean pAuthToken, Project pProject)
                                      throws OpenAPIException
  {
    return ProjectSubsystem.getInstance().projectReadExtractions(pAuthToken, pProject);
  }

  /**
   * projectReadExtractionAssetIDs
   * Reads the ids of the assets extracted into the project
   *
   * @param pAuthToken
   * @param pProject
   *
   * @return String[] asset ids
   *
   * @throws OpenAPIException
   */
  public String[] projectReadExtractionAssetIDs(AuthTokenBean pAuthToken, Project pProject)
                                         throws OpenAPIException
  {
    return ProjectSubsystem.getInstance().projectReadExtractionAssetIDs(pAuthToken, pProject);
  }

  /**
   * projectReadAssets
   *
   * @param pAuthToken
   * @param pProject is the required project
   *
   * @return ProjectAsset[] is the info for the project associations
   *
   * @throws OpenAPIException is thrown if an error occurs in the database access
   */
  public ProjectAsset[] projectReadAssets(AuthTokenBean pAuthToken, Project pProject)
                                   throws OpenAPIException
  {
    return ProjectSubsystem.getInstance().projectReadAssets(pAuthToken, pProject);
  }

  /**
   * projectReadPrescribedAssets
   *
   * @param pAuthToken
   * @param pProject
   *
   * @return Asset[]
   *
   * @throws OpenAPIException
   */
  public Asset[] projectReadPrescribedAssets(AuthTokenBean pAuthToken,
                                                 Project pProject)
                                          throws OpenAPIException
  {
    return ProjectSubsystem.getInstance().projectReadPrescribedAssets(pAuthToken, pProject);
  }

  /**
   * projectReadAppliedComplianceTemplates is the read of the applied compliance templates for the project.
   *
   * @param pAuthToken
   * @param pProject is the object for the main project reference
   *
   * @return RelatedEntity[] of the applied templates
   *
   * @throws OpenAPIException is throw by any database failure
   */
  public RelatedEntity[] projectReadAppliedComplianceTemplates(AuthTokenBean pAuthToken,
                                                               Project pProject)
                                                        throws OpenAPIException
  {
    return ProjectSubsystem.getInstance().
        projectReadAppliedComplianceTemplates(pAuthToken, pProject);
  }

  /**
   * projectReadProducedAssets
   *
   * @param pAuthToken
   * @param pProject
   *
   * @return Asset[] is the collection of the assets that are produced by the project
   *
   * @throws OpenAPIException thrown if db fails
   */
  public Asset[] projectReadProducedAssets(AuthTokenBean pAuthToken,
                                               Project pProject)
                                        throws OpenAPIException
  {
    return ProjectSubsystem.getInstance().projectReadProducedAssets(pAuthToken, pProject);
  }

  /**
   * Reads the project's associated Produced asset ids as Strings.
   *
   * @param pAuthToken
   * @param pProject
   *
   * @return String[] of the asset ids produced by the one project
   *
   * @throws OpenAPIException
   */
  public String[] projectReadProducedAssetIDs(AuthTokenBean pAuthToken,
                                              Project pProject)
                                       throws OpenAPIException
  {
    return ProjectSubsystem.getInstance().projectReadProducedAssetIDs(pAuthToken, pProject);
  }

  /**
   * Finds the set of Projects matching the ProjectCriteria.
   * <p>
   * @param pAuthToken Security token allowing this method to verify domain 
   * access rights.
   * @param pQuery The criteria settings used to formulate a database query.
   * 
   * @return Project[] The result set.
   * 
   * @throws OpenAPIException Only thrown in the event of a problem, such as 
   * the security token has lapsed or points to a user precluded from bringing 
   * up the requested object.  Underlying data source problems are represented
   * herein, too.
   */
  public Project[] projectQuery(AuthTokenBean pAuthToken, ProjectCriteria pQuery)
                         throws OpenAPIException
  {
    return ProjectSubsystem.getInstance().projectQuery(pAuthToken, pQuery);
  }

  /**
   * Returns the project summaries matching the criteria.
   * 
   * @param pAuthToken Security context.
   * @param pQuery Criteria used to drive database retrieval of project summary
   * content.
   * 
   * @return ProjectSummary[]  summary content
   * 
   * @throws OpenAPIException thrown on any exception
   * @see ProjectSummary 
   */
  public ProjectSummary[] projectQuerySummary(AuthTokenBean pAuthToken, ProjectCriteria pQuery)
                                       throws OpenAPIException
  {
    return ProjectSubsystem.getInstance().projectQuerySummary(pAuthToken, pQuery);
  }

  /**
   * Validates the potential project. Ensures it can be created.
   * <p>
   * This method should be used prior to creating a project with projectCreate().
   * <p>
   * The result is a list of validation messages.
   * 
   * @param pAuthToken Security context.
   * @param pProject Project details used to drive validation.
   * @param pProjectEntities Collection object to pass organizational 
   * associations the caller would like to synchronize with the Project.
   * 
   * @return Results List of validation messages.
   * 
   * @throws OpenAPIException Thrown in the event of a problem, such as the 
   * security token has lapsed or points to user using an unauthorized context.  
   * Underlying data source problems are represented herein, too.
   */
  public Results projectValidate(AuthTokenBean pAuthToken, 
                                 Project pProject,
                                 ProjectEntities pProjectEntities)
                          throws OpenAPIException
  {
    return ProjectSubsystem.getInstance().projectValidate(pAuthToken, pProject, pProjectEntities);
  }

  /**
   * departmentCreate
   *
   * @param pAuthToken
   * @param pName
   * @param pDescription
   *
   * @return Department
   *
   * @throws OpenAPIException
   */
  public Department departmentCreate(AuthTokenBean pAuthToken,
                                     String pName,
                                     String pDescription)
                              throws APIValidationException, OpenAPIException
  {
    return DepartmentSubsystem.getInstance().departmentCreate(pAuthToken, pName, pDescription);
  }

  /**
   * departmentRead reads the specified department based on the key value.
   * @param pAuthToken
   * @param pKey is the string of the unique name 
   * @return
   * @throws OpenAPIException
   */
  public Department departmentRead(AuthTokenBean pAuthToken, String pKey)
                            throws APIValidationException, OpenAPIException
  {
    return DepartmentSubsystem.getInstance().departmentRead(pAuthToken, pKey);
  }

  /**
   * departmentUpdate
   *
   * @param pAuthToken
   * @param pDepartment
   * @return
   * @throws OpenAPIException
   */
  public Department departmentUpdate(AuthTokenBean pAuthToken,
                                             Department pDepartment)
                                      throws APIValidationException, OpenAPIException
  {
    return DepartmentSubsystem.getInstance().departmentUpdate(pAuthToken, pDepartment);
  }

  /**
   * departmentQuery
   *
   * @param pAuthToken
   * @param pCriteria
   *
   * @return Department[]
   *
   * @throws OpenAPIException
   */
  public Department[] departmentQuery(AuthTokenBean pAuthToken, DepartmentCriteria pCriteria)
                               throws APIValidationException, OpenAPIException
  {
    return DepartmentSubsystem.getInstance().departmentQuery(pAuthToken, pCriteria);
  }

  /**
   * acceptableValueListCreate
   *
   * @param pAuthToken
   * @param pListName
   * @param pValues
   *
   * @return AcceptableValueList
   *
   * @throws OpenAPIException
   */
  public AcceptableValueList acceptableValueListCreate(AuthTokenBean pAuthToken,
                                                   String pListName,
                                                   AcceptableValue[] pValues)
                                            throws OpenAPIException
  {
    return AcceptableValueListSubsystem.getInstance().create(pAuthToken, pListName, pValues);
  }

  /**
   * read returns a fully loaded AcceptableValueList object.
   *
   * @param pAuthToken
   * @param pId
   * @return
   * @throws OpenAPIException
   */
  public AcceptableValueList acceptableValueListRead(AuthTokenBean pAuthToken,
                                                 long pId)
                                          throws OpenAPIException
  {
    return AcceptableValueListSubsystem.getInstance().read(pAuthToken, pId);
  }

  /**
   * acceptableValueListUpdate
   *
   * @param pAuthToken
   * @param pList
   *
   * @return AcceptableValueList
   *
   * @throws OpenAPIException
   */
  public AcceptableValueList acceptableValueListUpdate(AuthTokenBean pAuthToken,
                                                   AcceptableValueList pList)
                                            throws OpenAPIException
  {
    return AcceptableValueListSubsystem.getInstance().acceptableValueListUpdate(pAuthToken, pList);
  }

  /**
   * acceptableValueListQuery
   *
   * @param pAuthToken
   * @param pCriteria
   *
   * @return AcceptableValueList[]
   *
   * @throws OpenAPIException
   */
  public AcceptableValueList[] acceptableValueListQuery(AuthTokenBean pAuthToken,
                                                    AcceptableValueListCriteria pCriteria)
                                             throws OpenAPIException
  {
    return AcceptableValueListSubsystem.getInstance().query(pAuthToken, pCriteria);
  }

  /**
   * assetTypeCreateClone will generate a copy of another AssetType.
   *
   * @param pAuthToken is the security token information.
   * @param pBaseAssetTypeID is the primary key of the original AssetType
   * @param pNewAssetTypeName is the wanted string name of the clone
   *
   * @return AssetType of the same form, but with different ID attributes
   * 
   * @throws OpenAPIException is thrown if a db failure or auth issue occurs
   */
  public AssetType assetTypeCreateClone(AuthTokenBean pAuthToken,
                                     long pBaseAssetTypeID,
                                     String pNewAssetTypeName)
                              throws OpenAPIException
  {
    return AssetTypeSubsystem.getInstance().assetTypeCreateClone(pAuthToken, pBaseAssetTypeID, pNewAssetTypeName);
  }

  /**
   * assetTypeCreate creates a new asset type.
   *
   * @param pAuthToken is the security for the operation
   * @param pNewAssetType is the name of the asset type that is being created
   *
   * @return AssetType of the created object
   * 
   * @throws OpenAPIException is thrown if a db failure or auth issue occurs
   */
  public AssetType assetTypeCreate(AuthTokenBean pAuthToken,
                                   String pNewAssetType)
                            throws OpenAPIException
  {
    return AssetTypeSubsystem.getInstance().assetTypeCreate(pAuthToken, pNewAssetType);
  }

  /**
   * assetTypeCreateComplianceTemplate creates a compliance template asset type.
   *
   * @param pAuthToken is the security for the operation
   * @param pNewAssetType is the name of the asset type that is being created
   *
   * @return AssetType of the created object
   * 
   * @throws OpenAPIException is thrown if a db failure or auth issue occurs
   */
  public AssetType assetTypeCreateComplianceTemplate(AuthTokenBean pAuthToken,
                                                     String pNewAssetType)
                                              throws OpenAPIException
  {
    return AssetTypeSubsystem.getInstance().assetTypeCreateComplianceTemplate(pAuthToken, pNewAssetType);
  }

  /**
   * assetTypeRead returns a fully loaded AssetType
   * 
   * @param pAuthToken
   * @param pId
   * 
   * @return AssetType
   * 
   * @throws OpenAPIException
   */
  public AssetType assetTypeRead(AuthTokenBean pAuthToken, long pId)
                          throws OpenAPIException
  {
    return AssetTypeSubsystem.getInstance().assetTypeRead(pAuthToken, pId);
  }

  /**
   * assetTypeGetEntityArtifactRules returns the EntityArtifactRules for a specified AssetType
   * 
   * @param pAuthTokenBean
   * @param pAssetTypeId
   *
   * @return EntityArtifactRule[] about the requested asset type
   *
   * @throws OpenAPIException
   */
  public 
    EntityArtifactRule[] 
    assetTypeGetEntityArtifactRules(AuthTokenBean pAuthTokenBean,
                                   long pAssetTypeId) 
    throws 
          OpenAPIException
  {
    return AssetTypeSubsystem.getInstance().assetTypeGetEntityArtifactRules(pAuthTokenBean, pAssetTypeId);
  }

  /**
   * assetTypeUpdate
   *
   * @param pAuthToken
   * @param pAssetType
   *
   * @return AssetType
   *
   * @throws OpenAPIException
   */
  public AssetType assetTypeUpdate(AuthTokenBean pAuthToken,
                                        AssetType pAssetType)
                                 throws OpenAPIException
  {
    return AssetTypeSubsystem.getInstance().assetTypeUpdate(pAuthToken, pAssetType);
  }

  /**
   * assetTypeDelete
   *
   * @param pAuthToken
   * @param pId
   *
   * @throws OpenAPIException
   */
  public void assetTypeDelete(AuthTokenBean pAuthToken, long pId)
                       throws OpenAPIException
  {
    AssetTypeSubsystem.getInstance().assetTypeDelete(pAuthToken, pId);
  }

  /**
   * assetTypeQuery
   *
   * @param pAuthToken
   * @param pCriteria
   *
   * @return AssetType[]
   *
   * @throws OpenAPIException
   */
  public AssetType[] assetTypeQuery(AuthTokenBean pAuthToken, AssetTypeCriteria pCriteria)
                             throws OpenAPIException
  {
    return AssetTypeSubsystem.getInstance().assetTypeQuery(pAuthToken, pCriteria);
  }

  /**
   * assetTypeSchemaRead returns the XML metadata schema for an Asset Type
   * 
   * @param pAuthToken
   * @param pId
   * 
   * @return String
   * 
   * @throws OpenAPIException
   */
  public String assetTypeSchemaRead(AuthTokenBean pAuthToken, long pId)
                             throws OpenAPIException
  {
    return AssetTypeSubsystem.getInstance().assetTypeSchemaRead(pAuthToken, pId);
  }

  /**
   * Retrieves the web resource path.
   * <p>
   * @return String
   */
  public String configGetWebResourcePath()
  {
    return ConfigurationSubsystem.getInstance().configGetWebResourcePath();
  }

  /**
   * systemSettingsAddBundle
   *
   * @param pAuthToken user security blob
   * @param pXml the setting bundle as xml
   *
   * @throws OpenAPIException if ANY exception is encountered
   */
  public void systemSettingsAddBundle(AuthTokenBean pAuthToken, String pXml)
                               throws OpenAPIException
  {
    SystemSettingsSubsystem.getInstance().systemSettingsAddBundle(pAuthToken, pXml);
  }

  /**
   * systemSettingsQuery
   *
   * @param pAuthToken
   * @param pCriteria is the settings criteria to get the settings wanted
   *
   * @return SettingValue[] is the collection of the matching settings
   *
   * @throws OpenAPIException
   */
  public SettingValue[] systemSettingsQuery(AuthTokenBean pAuthToken,
                                            SystemSettingsCriteria pCriteria)
                                     throws OpenAPIException
  {
    return SystemSettingsSubsystem.getInstance().systemSettingsQuery(pAuthToken, pCriteria);
  }

  /**
   * userCreate
   *
   * @param pAuthToken
   * @param pUserName
   * @param pFirstName
   * @param pLastName
   * @param pEmail
   * @param pPassword
   * @param pMustChangePassword
   * @param pPasswordNeverExpires
   * @param pAssignDefaultRoles
   *
   * @return RbacRegistrySecUserBean
   *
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
    return UserSubsystem.getInstance().userCreate(pAuthToken, 
                                                  pUserName, 
                                                  pFirstName, 
                                                  pLastName, 
                                                  pEmail, 
                                                  pPassword, 
                                                  pMustChangePassword,
                                                  pPasswordNeverExpires, 
                                                  pAssignDefaultRoles);
  }

  /**
   * userRead
   *
   * @param pAuthToken
   * @param pId
   *
   * @return RbacRegistrySecUserBean
   *
   * @throws OpenAPIException
   */
  public RbacRegistrySecUserBean userRead(AuthTokenBean pAuthToken, long pId)
                      throws OpenAPIException
  {
    return UserSubsystem.getInstance().userRead(pAuthToken, pId);
  }

  /**
   * userReadByAuthToken returns a user bean that represents the user that is in the AuthToken object.
   *
   * @param pAuthToken is the token of the user
   *
   * @return RbacRegistrySecUserBean of the user
   *
   * @throws OpenAPIException is throw on any exception
   */
  public RbacRegistrySecUserBean userReadByAuthToken(AuthTokenBean pAuthToken) throws OpenAPIException
  {
    return UserSubsystem.getInstance().userReadByAuthToken(pAuthToken);
  }

  /**
   * userUpdate
   *
   * @param pAuthToken
   * @param pRbacRegistrySecUserBean
   *
   * @return RbacRegistrySecUserBean
   *
   * @throws OpenAPIException
   */
  public RbacRegistrySecUserBean userUpdate(AuthTokenBean pAuthToken,
                                                RbacRegistrySecUserBean pRbacRegistrySecUserBean)
                                         throws OpenAPIException
  {
    return UserSubsystem.getInstance().userUpdate(pAuthToken, pRbacRegistrySecUserBean);
  }

  /**
   * userActivate
   *
   * @param pAuthToken
   * @param pId
   *
   * @return RbacRegistrySecUserBean
   *
   * @throws OpenAPIException
   */
  public RbacRegistrySecUserBean userActivate(AuthTokenBean pAuthToken, long pId)
                         throws OpenAPIException
  {
    return UserSubsystem.getInstance().userActivate(pAuthToken, pId);
  }

  /**
   * userDeactivate
   *
   * @param pAuthToken
   * @param pId
   *
   * @return RbacRegistrySecUserBean
   *
   * @throws OpenAPIException
   */
  public RbacRegistrySecUserBean userDeactivate(AuthTokenBean pAuthToken, long pId)
                         throws OpenAPIException
  {
    return UserSubsystem.getInstance().userDeactivate(pAuthToken, pId);
  }

  /**
   * userLockout
   *
   * @param pAuthToken
   * @param pId
   *
   * @return RbacRegistrySecUserBean
   *
   * @throws OpenAPIException
   */
  public RbacRegistrySecUserBean userLockout(AuthTokenBean pAuthToken, long pId)
                      throws OpenAPIException
  {
    return UserSubsystem.getInstance().userLockout(pAuthToken, pId);
  }

  /**
   * userUnapprove
   *
   * @param pAuthToken
   * @param pId
   *
   * @return RbacRegistrySecUserBean
   *
   * @throws OpenAPIException
   */
  public RbacRegistrySecUserBean userUnapprove(AuthTokenBean pAuthToken, long pId)
                        throws OpenAPIException
  {
    return UserSubsystem.getInstance().userUnapprove(pAuthToken, pId);
  }

  /**
   * userQuery
   *
   * @param pAuthToken
   * @param pCriteria
   *
   * @return RbacRegistrySecUserBean[]
   *
   * @throws OpenAPIException
   */
  public RbacRegistrySecUserBean[] userQuery(AuthTokenBean pAuthToken, UserCriteria pCriteria)
                                        throws OpenAPIException
   {
    return UserSubsystem.getInstance().userQuery(pAuthToken, pCriteria);
   }

  /**
   * userAddRole
   *
   * @param pAuthToken
   * @param pId
   * @param pRoleName
   *
   * @return RbacRegistrySecUserBean
   *
   * @throws OpenAPIException
   */
  public RbacRegistrySecUserBean userAddRole(AuthTokenBean pAuthToken,
                                                long pId,
                                                String pRoleName)
                                 throws OpenAPIException
  {
    return UserSubsystem.getInstance().userAddRole(pAuthToken, pId, pRoleName);
  }

  /**
   * userRemoveRole
   *
   * @param pAuthToken
   * @param pId
   * @param pRoleName
   *
   * @return RbacRegistrySecUserBean
   *
   * @throws OpenAPIException
   */
  public RbacRegistrySecUserBean userRemoveRole(AuthTokenBean pAuthToken,
                                                long pId,
                                                String pRoleName)
                                    throws OpenAPIException
  {
    return UserSubsystem.getInstance().userRemoveRole(pAuthToken, pId, pRoleName);
  }

  /**
   * This is a Test method.  It is used by unit test classes to reset
   * the database for the user and role subsystem tests.  Do not call
   * this in your client... it is not for your use!
   * @throws OpenAPIException
   */
  public void unitTestUserResetDatabase() throws OpenAPIException
  {
    UnitTestSubsystem.getInstance().testResetDatabaseForUserAndRoleSubsystemTests();
  }

  /**
   * @param pAuthToken
   * @param pType
   * @return
   * @throws OpenAPIException
   */
  public String[] customAccessSettingNamesGet(AuthTokenBean pAuthToken, String pType)
                                       throws OpenAPIException
  {
    return CustomAccessSettingSubsystem.getInstance().getCustomAccessSettingNames(pAuthToken, pType);
  }

  /**
   * @param pAuthToken
   * @param pType
   * @return
   * @throws OpenAPIException
   */
  public String[] customAccessSettingDefaultNamesGet(AuthTokenBean pAuthToken, String pType)
                                              throws OpenAPIException
  {
    return CustomAccessSettingSubsystem.getInstance().getDefaultCustomAccessSettingNames(pAuthToken, pType);
  }

  /**
   * @param pAuthToken
   * @return
   * @throws OpenAPIException
   */
  public String[] customAccessSettingTypesGet(AuthTokenBean pAuthToken)
                                       throws OpenAPIException
  {
    return CustomAccessSettingSubsystem.getInstance().getCustomAccessSettingTypes(pAuthToken);
  }

  /**
   * Reports whether the user holds the permission in the role contexts.
   *
   * @param pAuthToken
   * @param pUserID
   * @param pRoleContextNames
   * @param pPermissionName
   * @return whether the permission is held
   * @throws OpenAPIException
   */
  public boolean rbacHasPermission(AuthTokenBean pAuthToken,
                                   long pUserID,
                                   String[] pRoleContextNames,
                                   String pPermissionName)
                            throws OpenAPIException
  {
    return RoleSubsystem.getInstance().rbacHasPermission(pAuthToken, pUserID, pRoleContextNames, pPermissionName);
  }

  /**
   * roleCreate
   *
   * @param pAuthToken
   * @param pName
   * @param pDesc
   * @param pDefaultForNewUser
   *
   * @return RoleTypeBean
   *
   * @throws OpenAPIException
   */
  public RoleTypeBean roleCreate(AuthTokenBean pAuthToken,
                                   String pName,
                                   String pDesc,
                                   boolean pDefaultForNewUser)
                       throws OpenAPIException
  {
    return RoleSubsystem.getInstance().roleCreate(pAuthToken, pName, pDesc, pDefaultForNewUser);
  }

  /**
   * roleRead
   *
   * @param pAuthToken
   * @param pName
   *
   * @return RoleTypeBean
   *
   * @throws OpenAPIException
   */
  public RoleTypeBean roleRead(AuthTokenBean pAuthToken, String pName)
                 throws OpenAPIException
  {
    return RoleSubsystem.getInstance().roleRead(pAuthToken, pName);
  }

  /**
   * roleUpdate
   *
   * @param pAuthToken
   * @param pRole
   *
   * @return RoleTypeBean
   *
   * @throws OpenAPIException
   */
  public RoleTypeBean roleUpdate(AuthTokenBean pAuthToken,
                                   RoleTypeBean pRole)
                       throws OpenAPIException
  {
    return RoleSubsystem.getInstance().roleUpdate(pAuthToken, pRole);
  }

  /**
   * roleDelete
   *
   * @param pAuthToken
   * @param pName
   *
   * @throws OpenAPIException
   */
  public void roleDelete(AuthTokenBean pAuthToken, String pName)
                  throws OpenAPIException
  {
    RoleSubsystem.getInstance().roleDelete(pAuthToken, pName);
  }

  /**
   * roleQuery
   *
   * @param pAuthToken
   * @param pCriteria
   *
   * @return RoleTypeBean[]
   *
   * @throws OpenAPIException
   */
  public RoleTypeBean[] roleQuery(AuthTokenBean pAuthToken, RoleCriteria pCriteria)
                    throws OpenAPIException
  {
    return RoleSubsystem.getInstance().roleQuery(pAuthToken, pCriteria);
  }

  /**
   * relationshipTypeCreate
   *
   * @param pAuthToken
   * @param pName
   *
   * @return RelationshipType
   *
   * @throws OpenAPIException
   */
  public RelationshipType relationshipTypeCreate(AuthTokenBean pAuthToken,
                                                 String pName)
                                          throws OpenAPIException
  {
    return RelationshipTypeSubsystem.getInstance().relationshipTypeCreate(pAuthToken, pName);
  }

  /**
   * relationshipTypeRead
   *
   * @param pAuthToken
   * @param pID
   *
   * @return RelationshipType
   *
   * @throws OpenAPIException
   */
  public RelationshipType relationshipTypeRead(AuthTokenBean pAuthToken, long pID)
                                        throws OpenAPIException
  {
    return RelationshipTypeSubsystem.getInstance().relationshipTypeRead(pAuthToken, pID);
  }

  /**
   * relationshipTypeUpdate
   *
   * @param pAuthToken
   * @param pRelationshipType
   *
   * @return RelationshipType
   *
   * @throws OpenAPIException
   */
  public RelationshipType relationshipTypeUpdate(AuthTokenBean pAuthToken,
                                                 RelationshipType pRelationshipType)
                                          throws OpenAPIException
  {
    return RelationshipTypeSubsystem.getInstance().relationshipTypeUpdate(pAuthToken, pRelationshipType);
  }

  /**
   * relationshipTypeDelete
   *
   * @param pAuthToken
   * @param pID
   *
   * @throws OpenAPIException
   */
  public void relationshipTypeDelete(AuthTokenBean pAuthToken,
                                     long pID)
                              throws OpenAPIException
  {
    RelationshipTypeSubsystem.getInstance().relationshipTypeDelete(pAuthToken, pID);
  }

  /**
   * relationshipTypeQuery
   *
   * @param pAuthToken
   * @param pQuery
   *
   * @return RelationshipType[]
   *
   * @throws OpenAPIException
   */
  public RelationshipType[] relationshipTypeQuery(AuthTokenBean pAuthToken,
                                                  RelationshipTypeCriteria pQuery)
                                           throws OpenAPIException
  {
    return RelationshipTypeSubsystem.getInstance().relationshipTypeQuery(pAuthToken, pQuery);
  }

  /**
   * surveyTakenRead
   *
   * @param pAuthToken
   * @param pExtraction
   *
   * @return SurveyTaken
   *
   * @throws OpenAPIException
   */
  public SurveyTaken surveyTakenRead(AuthTokenBean pAuthToken,
                                     Extraction pExtraction)
                              throws OpenAPIException
  {
    return SurveySubsystem.getInstance().surveyTakenRead(pAuthToken, pExtraction);
  }

  /**
   * surveyReadQuestions
   *
   * @param pAuthToken
   *
   * @return Question[]
   *
   * @throws OpenAPIException
   */
  public Question[] surveyReadQuestions(AuthTokenBean pAuthToken)
                                 throws OpenAPIException
  {
    return SurveySubsystem.getInstance().surveyReadQuestions(pAuthToken);
  }

  /**
   * surveyTakenUpdate
   *
   * @param pAuthToken
   * @param pSurveyTaken
   *
   * @return SurveyTaken
   *
   * @throws OpenAPIException
   */
  public SurveyTaken surveyTakenUpdate(AuthTokenBean pAuthToken,
                                       SurveyTaken pSurveyTaken)
                                throws OpenAPIException
  {
    return SurveySubsystem.getInstance().surveyTakenUpdate(pAuthToken, pSurveyTaken);
  }

  /**
   * vendorCreate
   *
   * @param pAuthToken
   * @param pName
   *
   * @return Vendor
   *
   * @throws OpenAPIException
   */
  public Vendor vendorCreate(AuthTokenBean pAuthToken, String pName)
                      throws OpenAPIException
  {
    return VendorSubsystem.getInstance().vendorCreate(pAuthToken, pName);
  }

  /**
   * vendorRead
   *
   * @param pAuthToken
   * @param pID
   *
   * @return Vendor
   *
   * @throws OpenAPIException
   */
  public Vendor vendorRead(AuthTokenBean pAuthToken, long pID)
                    throws OpenAPIException
  {
    return VendorSubsystem.getInstance().vendorRead(pAuthToken, pID);
  }

  /**
   * vendorUpdate
   *
   * @param pAuthToken
   * @param pVendor
   *
   * @return Vendor
   *
   * @throws OpenAPIException
   */
  public Vendor vendorUpdate(AuthTokenBean pAuthToken, Vendor pVendor)
                      throws OpenAPIException
  {
    return VendorSubsystem.getInstance().vendorUpdate(pAuthToken, pVendor);
  }

  /**
   * vendorDelete
   *
   * @param pAuthToken
   * @param pID
   *
   * @throws OpenAPIException
   */
  public void vendorDelete(AuthTokenBean pAuthToken, long pID)
                    throws OpenAPIException
  {
    VendorSubsystem.getInstance().vendorDelete(pAuthToken, pID);
  }

  /**
   * vendorQuery
   *
   * @param pAuthToken
   * @param pQuery
   *
   * @return Vendor[]
   *
   * @throws OpenAPIException
   */
  public Vendor[] vendorQuery(AuthTokenBean pAuthToken, VendorCriteria pQuery)
                       throws OpenAPIException
  {
    return VendorSubsystem.getInstance().vendorQuery(pAuthToken, pQuery);
  }
  
  // Import Export APIs
  /**
   * exportListJobs will return the current collection of export jobs known to the server. <br>
   *   
   * @param pAuthToken is the token value in use
   * 
   * @return JobBean[] collection 
   * 
   * @throws ImportExportException
   * @throws OpenAPIException
   */
  public JobBean[] exportListJobs(AuthTokenBean pAuthToken) 
                           throws ImportExportException, OpenAPIException
  {
    return ImportExportSubsystem.getInstance().exportListJobs(pAuthToken);
  }
  
  /**
   * exportExecute is used to execute the export of data stored within RExchange.
   * 
   * <pre>
   * The export format controls which implementation of a format will be used, 
   * the export format qualifiers allow for format specific information, the 
   * desc is a string that allows for user information in the operation, the
   * query format defines the kind of export query, the query allows for a user 
   * to select the wanted data.
   * </pre> 
   * 
   * @param pAuthToken is the security blob needed for the system to allow the action
   * @param pExportFormat is the format wanted for the data
   * @param pExportFormatQualifiers is the detail information for the export mapper to use
   * @param pDesc is a string that can have any information in it.
   * @param pQueryFormat is the type of the query.
   * @param pQuery is the string payload that holds the query.
   * 
   * @return JobBean see description of exportStatus
   * 
   * @throws ImportExportException
   * @throws OpenAPIException
   */
  public JobBean exportExecute(AuthTokenBean pAuthToken,
                               String pExportFormat,
                               String[] pExportFormatQualifiers,
                               String pDesc,
                               String pQueryFormat,
                               String pQuery)
  throws ImportExportException, OpenAPIException
  {
    return ImportExportSubsystem.getInstance().exportExecute(pAuthToken, pExportFormat, pExportFormatQualifiers, pDesc, pQueryFormat, pQuery);
  }
  
  /**
   * exportGetAuditB64 returns the audit of the job. 
   * 
   * @param pAuthToken
   * @param pJobBean
   * @param pAuditFormat
   * 
   * @return byte[] audit
   * 
   * @throws ImportExportException and OpenAPIException 
   */
  public byte[] exportGetAuditB64(AuthTokenBean pAuthToken,
                                  JobBean pJobBean,
                                  String pAuditFormat)
  throws ImportExportException, OpenAPIException
  {
    return ImportExportSubsystem.getInstance().getAuditB64(pAuthToken, pJobBean, pAuditFormat);
  }
  
  /**
   * Streaming Audit Package
   *
   * @param pAuthToken
   * @param pJobBean
   * @param pAuditFormat
   *
   * @throws ImportExportException and OpenAPIException
   */
  public void exportGetAuditDIME(AuthTokenBean pAuthToken,
                                 JobBean pJobBean,
                                 String pAuditFormat)
  throws ImportExportException, OpenAPIException
  {
    ImportExportSubsystem.getInstance().getAuditDIME(pAuthToken, pJobBean, pAuditFormat);
  }
  
  /**
   * Streaming Audit Package
   * 
   * @param pAuthToken
   * @param pJobBean
   * @param pAuditFormat
   * 
   * @throws ImportExportException and OpenAPIException 
   */
  public void exportGetAuditSwA(AuthTokenBean pAuthToken,
                                 JobBean pJobBean,
                                 String pAuditFormat)
  throws ImportExportException, OpenAPIException
  {
    ImportExportSubsystem.getInstance().getAuditSwA(pAuthToken, pJobBean, pAuditFormat);
  }
  
  /**
   * exportGetLatestAuditMsg returns the latest audit message of the job
   * 
   * @param pAuthToken
   * @param pJobBean is a reference to the job of interest 
   * 
   * @return AuditMsgBean 
   * 
   * @throws ImportExportException and OpenAPIException 
   */
  public AuditMsgBean exportGetLatestAuditMsg(AuthTokenBean pAuthToken,
                                              JobBean pJobBean)
  throws ImportExportException, OpenAPIException
  {
    return ImportExportSubsystem.getInstance().getLatestAuditMsg(pAuthToken, pJobBean);
  }
  

  /**
   * importGetAuditB64 returns the audit of the job
   * 
   * @param pAuthToken
   * @param pJobBean
   * @param pAuditFormat
   * 
   * @return byte[] audit
   * 
   * @throws ImportExportException and OpenAPIException 
   */
  public byte[] importGetAuditB64(AuthTokenBean pAuthToken,
                                  JobBean pJobBean,
                                  String pAuditFormat)
  throws ImportExportException, OpenAPIException
  {
    return ImportExportSubsystem.getInstance().getAuditB64(pAuthToken, pJobBean, pAuditFormat);
  }
  
  /**
   * Streaming Audit Package
   *
   * @param pAuthToken
   * @param pJobBean
   * @param pAuditFormat
   *
   * @throws ImportExportException and OpenAPIException
   */
  public void importGetAuditDIME(AuthTokenBean pAuthToken,
                                 JobBean pJobBean,
                                 String pAuditFormat)
  throws ImportExportException, OpenAPIException
  {
    ImportExportSubsystem.getInstance().getAuditDIME(pAuthToken, pJobBean, pAuditFormat);
  }
  
  /**
   * Streaming Audit Package
   * @param pAuthToken
   * @param pJobBean
   * @param pAuditFormat
   * 
   * @throws ImportExportException and OpenAPIException 
   */
  public void importGetAuditSwA(AuthTokenBean pAuthToken,
                                 JobBean pJobBean,
                                 String pAuditFormat)
  throws ImportExportException, OpenAPIException
  {
    ImportExportSubsystem.getInstance().getAuditSwA(pAuthToken, pJobBean, pAuditFormat);
  }
  
  /**
   * importGetLatestAuditMsg
   * @param pAuthToken
   * @param pJobBean
   * 
   * @return AuditMsgBean 
   * 
   * @throws ImportExportException and OpenAPIException 
   */
  public AuditMsgBean importGetLatestAuditMsg(AuthTokenBean pAuthToken,
                                              JobBean pJobBean)
  throws ImportExportException, OpenAPIException
  {
    return ImportExportSubsystem.getInstance().getLatestAuditMsg(pAuthToken, pJobBean);
  }
  
  // Export Packages
  
  /**
   * exportStatus is used to query the server side for the status of the job. <br>
   * <p> 
   * The easiest way to think of this looping 
   *   
   * <pre>
   * while (!done)
   * {
   *    _Job = exportStatus();
   *    display Job;
   *    <i><b>if</b></i>( _Job.state == running)
   *    {
   *       wait()
   *     <i><b>else </b></i>
   *       done == <b>true</b>;    </i>
   *    }
   * } 
   * </pre>
   * 
   * @param pAuthToken
   * @param pJobBean the job of interest
   * 
   * @return JobBean the current state of the job
   * 
   * @throws ImportExportException and OpenAPIException
   */
  public JobBean exportStatus(AuthTokenBean pAuthToken,
                              JobBean pJobBean)
  throws ImportExportException, OpenAPIException
  {
    return ImportExportSubsystem.getInstance().exportStatus(pAuthToken, pJobBean);
  }

  /**
   * exportKill will terminate an export job.
   * 
   * @param pAuthToken
   * @param pDS the job
   * 
   * @throws ImportExportException and OpenAPIException
   */
  public void exportKill(AuthTokenBean pAuthToken,
                                          JobBean pDS)
  throws ImportExportException, OpenAPIException
  {
    ImportExportSubsystem.getInstance().exportKill(pAuthToken, pDS);
  }
  
  /**
   * exportGetResultsB64 is used to return the results of the export job.
   * 
   * @param pAuthToken
   * @param pDS the job
   * 
   * @return byte[] the results
   * 
   * @throws ImportExportException and OpenAPIException 
   */
  public byte[] exportGetResultsB64(AuthTokenBean pAuthToken,
                                        JobBean pDS)
    throws ImportExportException, OpenAPIException
  {
    return ImportExportSubsystem.getInstance().exportGetResultsB64(pAuthToken, pDS);
  }
  
  /**
   * exportGetResultsDIME is used to return the results of the export job as DIME.
   * 
   * @param pAuthToken
   * @param pDS the job
   * 
   * @throws ImportExportException and OpenAPIException 
   */
  public void exportGetResultsDIME(AuthTokenBean pAuthToken,
                                   JobBean pDS)
    throws ImportExportException, OpenAPIException
  {
    ImportExportSubsystem.getInstance().exportGetResultsDIME(pAuthToken, pDS);
  }
  
   /**
   * exportGetResultsSwA is used to return the results of the export job as SwA.
   * 
   * @param pAuthToken
   * @param pDS the job
   * 
   * @throws ImportExportException and OpenAPIException 
   */
  public void exportGetResultsSwA(AuthTokenBean pAuthToken,
                                   JobBean pDS)
    throws ImportExportException, OpenAPIException
  {
    ImportExportSubsystem.getInstance().exportGetResultsSwA(pAuthToken, pDS);
  }

  /**
   * exportCleanup cleans up after an export job.
   * 
   * @param pAuthToken
   * @param pDS the job
   * 
   * @throws ImportExportException
   * @throws OpenAPIException
   */
  public void exportCleanup(AuthTokenBean pAuthToken,
                                          JobBean pDS)
    throws ImportExportException, OpenAPIException
  {
    ImportExportSubsystem.getInstance().exportCleanup(pAuthToken, pDS);
  }
  
  // import Packages
  
  /**
   * importListJobs returns the set of import jobs known to the server. <br>
   * 
   * @param pAuthToken
   * 
   * @return JobBean[] Job beans as a collection
   * 
   * @throws ImportExportException and OpenAPIException 
   */
  public JobBean[] importListJobs(AuthTokenBean pAuthToken)
  throws ImportExportException, OpenAPIException
  {
    return ImportExportSubsystem.getInstance().importListJobs(pAuthToken);
  }
  
  /**
   * importExecute is used to import data into RExchange.
   * 
   * @param pAuthToken
   * @param pImportType
   * @param pImportFormatQualifier
   * @param pDesc
   * @param pPayload is a byte array of data to ingest
   * 
   * @return JobBean the created job
   * 
   * @throws ImportExportException and OpenAPIException
   */
  public JobBean importExecute(AuthTokenBean pAuthToken,
                               String pImportType,
                               String[] pImportFormatQualifier,
                               String pDesc,
                               byte[] pPayload)
  throws ImportExportException, OpenAPIException
  {
    return ImportExportSubsystem.getInstance().importExecute(pAuthToken, pImportType, pImportFormatQualifier, pDesc, pPayload);
  }
  
  /**
   * importStatus is used to query the server side for the status of the job. <br>
   * <p> 
   * The easiest way to think of this looping 
   *   
   * while (!done)
   * {
   *    _Job = importStatus();
   *    display Job;
   *    if( _Job.state == running)
   *        wait
   *      else 
   *        done = true;
   * } 
   * 
   * @param pAuthToken
   * @param pDS the job of interest
   * 
   * @return JobBean the current state of the job
   * 
   * @throws ImportExportException and OpenAPIException
   */
  public JobBean importStatus(AuthTokenBean pAuthToken,
                              JobBean pDS) 
  throws ImportExportException, OpenAPIException
  {
    return ImportExportSubsystem.getInstance().importStatus(pAuthToken, pDS);
  }

  /**
   * importKill will terminate an import job.
   * 
   * @param pAuthToken
   * @param pDS the job
   * 
   * @throws ImportExportException and OpenAPIException 
   */
  public void importKill(AuthTokenBean pAuthToken, 
                         JobBean pDS)
  throws ImportExportException, OpenAPIException
  {
    ImportExportSubsystem.getInstance().importKill(pAuthToken, pDS);
  }
  
  /**
   * importCheckPermission
   * <p>
   * Thrown exceptions indicate that the user can't import or have an
   * OpenAPI issue to deal with.
   * 
   * @param pAuthToken
   * @throws ImportExportException
   * @throws OpenAPIException
   */
  public void importCheckPermission(AuthTokenBean pAuthToken)
    throws ImportExportException, OpenAPIException
  {
    ImportExportSubsystem.getInstance().hasPermission(pAuthToken);
  }

  /**
   * exportCheckPermission
   * <p>
   * Thrown exceptions indicate that the user can't export or have an
   * OpenAPI issue to deal with.
   * 
   * @param pAuthToken
   * @throws ImportExportException
   * @throws OpenAPIException
   */
  public void exportCheckPermission(AuthTokenBean pAuthToken)
    throws ImportExportException, OpenAPIException
  {
    ImportExportSubsystem.getInstance().hasPermission(pAuthToken);
  }

  /**
   * Clean up after an import job.
   * @param pAuthToken
   * @param pDS the job
   * 
   * @throws ImportExportException and OpenAPIException
   */
  public void importCleanup(AuthTokenBean pAuthToken,
                            JobBean pDS)
  throws ImportExportException, OpenAPIException
  {
    ImportExportSubsystem.getInstance().importCleanup(pAuthToken, pDS);
  }
  
  /**
   * getAssetMaxID is a unit test method. It returns the highest asset id
   *    
   * @return the high water mark.  be careful using this one...
   */
  public long getAssetMaxID() throws OpenAPIException
  {
    return UnitTestSubsystem.getInstance().testGetAssetMaxID();
  }

  /**
   * Adds an sfid association to the asset.
   * 
   * @param pAuthToken
   * @param pSFID The sfid to associate to the asset.
   * @param assetID The asset that is the target of the add.
   */
  public void sfidAddToAsset(AuthTokenBean pAuthToken,
                             SFIDInfo pSFID,
                             long assetID)
    throws Exception
  {
    SfidSubsystem.getInstance().addSFIDInfoToAsset(pAuthToken, pSFID, assetID);
  }

  /**
   * Remove all the sfid associations from an asset.
   * 
   * @param pAuthToken
   * @param assetID
   */
  public void sfidRemoveAllFromAsset(AuthTokenBean pAuthToken,
                                     long assetID)
    throws Exception
  {
    SfidSubsystem.getInstance().removeAllSFIDInfos(pAuthToken, assetID);
  }


  public void sfidUpdateAsset(AuthTokenBean pAuthToken, SFIDInfo[] pSFIDs, long assetID)
    throws Exception
  {
    SfidSubsystem.getInstance().updateAssetSFIDInfos(pAuthToken, pSFIDs, assetID);
  }

  /**
   * Returns the sfid values for a project.
   * 
   * @param pAuthToken
   * @param projectid
   * 
   * @return String[]  sfid values
   * 
   * @throws Exception thrown on any exception
   */
  public String[] sfidReadValuesByProject(AuthTokenBean pAuthToken,
                                          long projectid) throws Exception
  {
    return SfidSubsystem.getInstance().getSFIDValuesByProject(pAuthToken, projectid);
  }

  /**
   * @param pAuthToken
   * @param pCrit
   * @return
   */
  public SFIDInfo[] sfidQuery(AuthTokenBean pAuthToken, SFIDCriteria pCrit)
  {
    throw new UnsupportedOperationException("Not implemented.");
  }

  /**
   * @param pAuthToken
   * @param pCrit
   * @return
   */
  public SFIDCandidate[] sfidCandidateQuery(AuthTokenBean pAuthToken, SFIDCriteria pCrit)
  {
    throw new UnsupportedOperationException("Not implemented.");
  }

  /**
   * @param pAuthToken
   * @param pMethod
   * @return
   */
  public SFIDInfo[] sfidGenerate(AuthTokenBean pAuthToken, int pMethod)
  {
    throw new UnsupportedOperationException("Deprecated.  Use com.oracle.artifact.fingerprint.ArtifactFingerprinter instead.");
  }

  /**
   * Sfid Candidate Submit allows the user to send up a generated set of id values.
   * 
   * @param pAuthToken
   * @param pCandidates is the object that was created
   * 
   * @return SFIDCandidate[] of the objects for updating
   * 
   * @throws Exception
   */
  public SFIDCandidate[] sfidCandidateSubmit(AuthTokenBean pAuthToken,
                                             SFIDCandidate[] pCandidates) throws Exception
  {
    return SfidSubsystem.getInstance().sfidCandidateSubmit(pAuthToken, pCandidates);
  }

  /**
   * Returns the sfidvalues that are associated to an asset.
   * 
   * @param pAuthToken
   * @param assetID
   * 
   * @return String[]
   * 
   * @throws Exception
   */
  public String[] sfidReadValuesForAsset(AuthTokenBean pAuthToken,
                                         long assetID) throws Exception
  {
    return SfidSubsystem.getInstance().getSFIDValuesByAsset(pAuthToken, assetID);
  }

  /**
   * sfidRegisterExtractionBySFIDValue
   *
   * @param pAuthToken
   * @param projectid
   * @param pSFIDValue is the String value of the identifier
   *
   * @throws Exception
   */
  public void sfidRegisterExtractionBySFIDValue(AuthTokenBean pAuthToken,
                                                long projectid,
                                                String pSFIDValue)
                                         throws Exception
  {
    String[] hashes = new String[1];
    hashes[0] = pSFIDValue;
    SfidSubsystem.getInstance().extractAssetsBySFIDValues(pAuthToken, projectid, hashes);
  }

  /**
   * Initiate an extraction to a project based on a list of SFID values.
   * <p>
   * This particular implementation does NOT return the list 
   * of assetsummary results of the extraction.
   * 
   * @param pAuthToken
   * @param projectid
   * @param pSFIDs
   * 
   */
  public void sfidRegisterExtractionBySFIDValues(AuthTokenBean pAuthToken,
                                                 long projectid,
                                                 String[] pSFIDs)
    throws Exception
  {
    SfidSubsystem.getInstance().extractAssetsBySFIDValues(pAuthToken, projectid, pSFIDs);
  }

  /**
   * Initiate an extraction to a project based on a list of SFID candidates.
   * @param pAuthToken
   * @param projectid
   * @param pSFIDCandidates
   */
  public AssetSummary[] sfidRegisterExtractionBySFIDCandidates(AuthTokenBean pAuthToken,
                                                     long projectid,
                                                     SFIDCandidate[] pSFIDCandidates) throws Exception
  {
    return SfidSubsystem.getInstance().extractAssetsBySFIDCandidates(pAuthToken, projectid, pSFIDCandidates, true);
  }

  /**
   * The same as sfidRegisterExtractionBySFIDCandidates, except that it passes false
   * where that one passes true and returns nothing.
   * 
   * @param pAuthToken
   * @param projectid is the extraction target
   * @param pSFIDCandidates are the candidates to check
   */
  public void sfidRegisterExtractionBySFIDCandidatesLite(AuthTokenBean pAuthToken,
                                                     long projectid,
                                                     SFIDCandidate[] pSFIDCandidates) throws Exception
  {
    SfidSubsystem.getInstance().extractAssetsBySFIDCandidates(pAuthToken, projectid, pSFIDCandidates, false);
  }

  /**
   * Performs no action.
   * @param pAuthToken
   * @param pProjectID
   * @param pSFIDCandidates
   * @param pHarvest
   */
  public void sfidRegisterExtractions(AuthTokenBean pAuthToken,
                                                     long pProjectID,
                                                     SFIDCandidate[] pSFIDCandidates,
                                                     boolean pHarvest)
  {
  }

  /**
   * sfidRegisterExtractionBySFIDValuesResults will initiate an extraction to
   * a project based on a list of SFID values and returns the assets
   * associated to the extractions.
   *
   * @param pAuthToken
   * @param projectid
   * @param pSFIDs
   * @return
   *
   * @throws Exception
   */
  public AssetSummary[] sfidRegisterExtractionBySFIDValuesResults(AuthTokenBean pAuthToken,
                                                        long projectid,
                                                        String[] pSFIDs)
                                                 throws Exception
  {
    return SfidSubsystem.getInstance().extractAssetsBySFIDValues(pAuthToken, projectid, pSFIDs);
  }

  /**
   * reuseDTORead
   *
   * @return ReuseDTO
   */
  public ReuseDTO reuseDTORead()
  {
    return PortletsSubsystem.getInstance().reuseDTORead();
  }

  /**
   * assetMetadataCreateDIME
   * @param pAuthToken
   * @param pMetadataEntrySummary
   */
  public void assetMetadataCreateDIME(AuthTokenBean pAuthToken,
                                      MetadataEntrySummary pMetadataEntrySummary) throws Exception
  {
    AssetSubsystem.getInstance().assetMetadataCreateDIME(pAuthToken, pMetadataEntrySummary);
  }

  /**
   * assetMetadataCreateSwA
   *
   * @param pAuthToken
   * @param pMetadataEntrySummary
   */
  public void assetMetadataCreateSwA(AuthTokenBean pAuthToken,
                                      MetadataEntrySummary pMetadataEntrySummary) throws Exception
  {
    AssetSubsystem.getInstance().assetMetadataCreateSwA(pAuthToken, pMetadataEntrySummary);
  }

  /**
   * assetMetadataRead
   *
   * @param pAuthToken
   * @param pAssetID
   * @return MetadataEntrySummary[] list of entries
   */
  public MetadataEntrySummary[] assetMetadataRead(AuthTokenBean pAuthToken,
                                             long pAssetID) throws Exception
  {
    return AssetSubsystem.getInstance().assetMetadataRead(pAuthToken, pAssetID);
  }

  public MetadataEntrySummary[] assetMetadataReadDIME(AuthTokenBean pAuthToken,
                                             long pAssetID) throws Exception
  {
    return AssetSubsystem.getInstance().assetMetadataReadDIME(pAuthToken, pAssetID);
  }

  /**
   * assetMetadataReadSwA
   *
   * @param pAuthToken
   * @param pAssetID
   * @return MetadataEntrySummary[] list of entries
   * @throws Exception
   */
  public MetadataEntrySummary[] assetMetadataReadSwA(AuthTokenBean pAuthToken,
                                             long pAssetID) throws Exception
  {
    return AssetSubsystem.getInstance().assetMetadataReadSwA(pAuthToken, pAssetID);
  }

  public void assetMetadataUpdate(AuthTokenBean pAuthToken,
                                  MetadataEntrySummary pMetadataEntrySummary) throws Exception
  {
    AssetSubsystem.getInstance().assetMetadataUpdate(pAuthToken, pMetadataEntrySummary);
  }

  /**
   * assetMetadataUpdateDIME
   *
   * @param pAuthToken
   * @param pMetadataEntrySummary
   *
   * @throws Exception
   */
  public void assetMetadataUpdateDIME(AuthTokenBean pAuthToken,
                                  MetadataEntrySummary pMetadataEntrySummary) throws Exception
  {
    AssetSubsystem.getInstance().assetMetadataUpdateDIME(pAuthToken, pMetadataEntrySummary);
  }
      
  /**
   * assetMetadataUpdateSwA
   *
   * @param pAuthToken
   * @param pAssetID
   * @param pMetadataEntrySummary
   * @throws Exception
   */
  public void assetMetadataUpdateSwA(AuthTokenBean pAuthToken,
                                             long pAssetID,
                                             MetadataEntrySummary pMetadataEntrySummary) throws Exception
  {
    AssetSubsystem.getInstance().assetMetadataUpdateSwA(pAuthToken, pMetadataEntrySummary);
  }

  /**
   * assetMetadataEntryDelete
   *
   * @param pAuthToken
   * @param pMetadataEntryID
   * @throws Exception
   */
  public void assetMetadataEntryDelete(AuthTokenBean pAuthToken,
                                             long pMetadataEntryID) throws Exception
  {
    AssetSubsystem.getInstance().assetMetadataDelete(pAuthToken, pMetadataEntryID);
  }

  /**
   * assetMetadataAccept
   * @param pAuthToken
   * @param pMetadataEntrySummary
   */
  public void assetMetadataAccept(AuthTokenBean pAuthToken,
                                  MetadataEntrySummary pMetadataEntrySummary)
   throws Exception
  {
    AssetSubsystem.getInstance().assetMetadataAccept(pAuthToken, pMetadataEntrySummary);
  }

    /**
   * metadataEntryTypeCreate
   * 
   * @param pAuthToken
   * @param pName
   * 
   * @return MetadataEntryTypeSummary
   * 
   * @throws Exception
   */
  public MetadataEntryTypeSummary metadataEntryTypeCreate(
      AuthTokenBean pAuthToken, String pName) throws Exception
  {
    return MetadataSubsystem.getInstance().metadataEntryTypeCreate(pAuthToken,
        pName);
  }

  /**
   * metadataEntryTypeRead
   * 
   * @param pAuthToken
   * @param pID
   * 
   * @return MetadataEntryTypeSummary
   * 
   * @throws Exception
   */
  public MetadataEntryTypeSummary metadataEntryTypeRead(AuthTokenBean pAuthToken,
                                                 long pID) throws Exception
  {
    return MetadataSubsystem.getInstance().metadataEntryTypeRead(pAuthToken,
                                                               pID);
  }

  /**
   * metadataEntryTypeUpdate
   * 
   * @param pAuthToken
   * @param pMetadataEntryType
   * 
   * @return MetadataEntryTypeSummary
   * 
   * @throws Exception
   */
  public MetadataEntryTypeSummary metadataEntryTypeUpdate(
      AuthTokenBean pAuthToken,
      MetadataEntryTypeSummary pMetadataEntryType) throws Exception
  {
    return MetadataSubsystem.getInstance().metadataEntryTypeUpdate(
                                                                  pAuthToken,
                                                                  pMetadataEntryType);
  }

  /**
   * metadataEntryTypeDelete
   * 
   * @param pAuthToken
   * @param pID
   * 
   * @throws Exception
   */
  public void metadataEntryTypeDelete(AuthTokenBean pAuthToken, long pID)
      throws Exception
  {
    MetadataSubsystem.getInstance().metadataEntryTypeDelete(pAuthToken, pID);
  }

  /**
   * metadataEntryTypeQuery
   * 
   * @param pAuthToken
   * @param pQuery
   * 
   * @return MetadataEntryTypeSummary[]
   * 
   * @throws Exception
   */
  public MetadataEntryTypeSummary[] metadataEntryTypeQuery(AuthTokenBean pAuthToken,
                                                    MetadataEntryTypeCriteria pQuery)
      throws Exception
  {
    return MetadataSubsystem.getInstance().metadataEntryTypeQuery(pAuthToken,
                                                                pQuery);
  }

  /**
   * Create a new metadata entry
   */
  public MetadataEntrySummary metadataEntryCreateDIME(AuthTokenBean pAuthToken,
                                               MetadataEntrySummary pMetadataEntrySummary)
    throws OpenAPIException
  {
    return MetadataSubsystem.getInstance().metadataEntryCreateDIME(pAuthToken, pMetadataEntrySummary);
  }

  /**
   * Create a new metadata entry
   */
  public MetadataEntrySummary metadataEntryCreateSwA(AuthTokenBean pAuthToken,
                                               MetadataEntrySummary pMetadataEntrySummary)
    throws OpenAPIException
  {
    return MetadataSubsystem.getInstance().metadataEntryCreateSwA(pAuthToken, pMetadataEntrySummary);
  }

  public MetadataEntrySummary metadataEntryReadDIME(AuthTokenBean pAuthToken, long pID)
    throws OpenAPIException
  {
    return MetadataSubsystem.getInstance().metadataEntryReadDIME(pAuthToken, pID);
  }

  /**
   * metadataEntryReadSwA retrieve the summary object for the identifier
   *
   * @param pAuthToken
   * @param pID is used to search for an known identifier
   * 
   * @return MetadataEntrySummary is the result
   * 
   * @throws OpenAPIException thrown if there is an issue with the access
   */
  public MetadataEntrySummary metadataEntryReadSwA(AuthTokenBean pAuthToken, long pID)
    throws OpenAPIException
  {
    return MetadataSubsystem.getInstance().metadataEntryReadSwA(pAuthToken, pID);
  }

  public MetadataEntrySummary metadataEntryReadDIMEByUUID(AuthTokenBean pAuthToken, EntityUUID pEntityUUID)
    throws OpenAPIException
  {
    return MetadataSubsystem.getInstance().metadataEntryReadDIME(pAuthToken, pEntityUUID);
  }

  public MetadataEntrySummary metadataEntryReadSwAByUUID(AuthTokenBean pAuthToken, EntityUUID pEntityUUID)
    throws OpenAPIException
  {
    return MetadataSubsystem.getInstance().metadataEntryReadSwA(pAuthToken, pEntityUUID);
  }

  /**
   * metadataEntryUpdateDIME will update a specific meta data element
   *
   * @param pAuthToken
   * @param pMetadataEntry
   * @return 
   */
  public MetadataEntrySummary metadataEntryUpdateDIME(AuthTokenBean pAuthToken,
                                              MetadataEntrySummary pMetadataEntry)
    throws OpenAPIException

  {
    return MetadataSubsystem.getInstance().metadataEntryUpdateDIME(pAuthToken, pMetadataEntry);
  }

  /**
   * metadataEntryUpdateSwA will update a specific meta data element
   *
   * @param pAuthToken
   * @param pMetadataEntry
   * @return 
   */
  public MetadataEntrySummary metadataEntryUpdateSwA(AuthTokenBean pAuthToken,
                                              MetadataEntrySummary pMetadataEntry)
    throws OpenAPIException

  {
    return MetadataSubsystem.getInstance().metadataEntryUpdateSwA(pAuthToken, pMetadataEntry);
  }

  /**
   * Delete a metadata entry based on the UUID
   * @param pAuthToken
   * @param pEntityUUID
   */
  public void metadataEntryDelete(AuthTokenBean pAuthToken, EntityUUID pEntityUUID)
    throws OpenAPIException
  {
    MetadataSubsystem.getInstance().metadataEntryDelete(pAuthToken, pEntityUUID);
  }

  /**
   * metadataEntryQuery
   * 
   * @param pAuthToken
   * @param pQuery
   * 
   * @return MetadataEntrySummary[]
   * 
   * @throws OpenAPIException
   */
  public MetadataEntrySummary[] metadataEntryQuery(AuthTokenBean pAuthToken,
                                            MetadataEntryCriteria pQuery)
      throws OpenAPIException
  {
    return MetadataSubsystem.getInstance().metadataEntryQuery(pAuthToken, pQuery);
  }
  /**
   * subscriptionCreate
   *
   * @param pAuthToken
   * @param pAssetIDs
   * @param pFailOnAnyError
   */
  public void subscriptionCreate(AuthTokenBean pAuthToken,
                                 long[] pAssetIDs, boolean pFailOnAnyError )
    throws OpenAPIException
  {
    SubscriptionSubsystem.getInstance().subscriptionCreate(pAuthToken, pAssetIDs, pFailOnAnyError);
  }

  /**
   * subscriptionDelete
   *
   * @param pAuthToken
   * @param pAssetIDs
   */
  public void subscriptionDelete(AuthTokenBean pAuthToken,
                                 long[] pAssetIDs )
    throws OpenAPIException
  {
    SubscriptionSubsystem.getInstance().subscriptionDelete(pAuthToken, pAssetIDs);
  }

  /**
   * subscriptionReadSubscribedAssets
   *
   * @param pAuthToken
   * @return long[] list of assets
   */
  public long[] subscriptionReadSubscribedAssets(AuthTokenBean pAuthToken) 
    throws OpenAPIException
  {
    return SubscriptionSubsystem.getInstance().subscriptionReadSubscribedAssets(pAuthToken);
  }

  /**
   * subscriptionReadUsersSubscribedToAsset
   *
   * @param pAuthToken
   * @param pAssetID
   * @return
   */
  public RbacRegistrySecUserBean[] subscriptionReadUsersSubscribedToAsset(AuthTokenBean pAuthToken,
                                                  long pAssetID) throws OpenAPIException
  {
    return SubscriptionSubsystem.getInstance().subscriptionReadUsersSubscribedToAsset(pAuthToken, pAssetID);
  }

  /**
   * retrieveRootArtifacts
   *
   * @param pAuthToken is the user access
   * @param pAbstractAssetId is the id of the asset
   *
   * @return Asset[] is the collection of roots of the asset
   *
   * @throws OpenAPIException thrown for various reason... see the msg
   */
  public Asset[] retrieveRootArtifacts(AuthTokenBean pAuthToken, long pAbstractAssetId)
                                throws OpenAPIException
  {
    return ArtifactCollectionSubsystem.getInstance().retrieveRootArtifacts(pAuthToken, pAbstractAssetId);
  }

  /**
   * retrieveRootArtifactsWithCustomRelationship is used to retrieve the root
   * artifacts via a custom relationship name.
   *
   * @param pAuthToken
   * @param pAbstractAssetId
   * @param pDefineRelationshipTypeName
   *
   * @return Asset[]
   *
   * @throws OpenAPIException
   */
  public Asset[] retrieveRootArtifactsWithCustomRelationship(AuthTokenBean pAuthToken,
                                                                 long pAbstractAssetId,
                                                                 String pDefineRelationshipTypeName)
                                                          throws OpenAPIException
  {
    return ArtifactCollectionSubsystem.getInstance().retrieveRootArtifacts(pAuthToken,
                                                                           pAbstractAssetId,
                                                                           pDefineRelationshipTypeName);
  }

  /**
   * Returns the latest root of the asset.
   *
   * @param pAuthToken
   * @param pAbstractAssetId
   *
   * @return Asset
   *
   * @throws OpenAPIException thrown for various reason... see the message
   */
  public Asset retrieveLatestRootArtifact(AuthTokenBean pAuthToken, long pAbstractAssetId)
                                   throws OpenAPIException
  {
    return ArtifactCollectionSubsystem.getInstance().retrieveLatestRootArtifact(pAuthToken,
                                                                                pAbstractAssetId);
  }

  /**
   * retrieveArtifactCollectionAsDIME retrieves the artifact collection of an asset as DIME.
   *
   * @param pAssetId is the id of the asset
   * @param pPrincipalArtifactId is the primary key of the root artifact
   *
   * @throws OpenAPIException thrown for various reason... see the msg
   */
  public void retrieveArtifactCollectionAsDIME(AuthTokenBean pAuthToken, long pAssetId,
                                                       long pPrincipalArtifactId)
                                                throws OpenAPIException
  {
    ArtifactCollectionSubsystem.getInstance().retrieveArtifactCollectionAsDIME(pAuthToken,
                                                                               pAssetId,
                                                                               pPrincipalArtifactId);
  }

  /**
   * retrieveAndRecordUsageOfArtifactCollectionAsDIMEByUser retrieves the artifact collection
   * as DIME and records the usage.
   *
   * @param pAuthToken
   * @param pAssetId is the primary key of the root asset object
   * @param pArtifactId is the primary key of the artifact object
   * @param pProjectId is the id of the project the client is using.
   *
   * @throws OpenAPIException
   */
  public void retrieveAndRecordUsageOfArtifactCollectionAsDIMEByUser(AuthTokenBean pAuthToken,
                                                                long pAssetId,
                                                                long pArtifactId,
                                                                long pProjectId) throws OpenAPIException
  {
    ArtifactCollectionSubsystem.getInstance().retrieveAndRecordUsageOfArtifactCollectionAsDIME(pAuthToken,
                                                                                                pAssetId,
                                                                                                pArtifactId,
                                                                                                pProjectId);
  }

  /**
   * retrieveAndRecordUsageOfArtifactCollectionAsDIME retrieves the artifact collection
   * as DIME and records the usage for the given user.
   *
   * @param pAuthToken
   * @param pAssetId
   * @param pArtifactId
   * @param pProjectId
   * @param pUser
   * @throws OpenAPIException
   */
  public void retrieveAndRecordUsageOfArtifactCollectionAsDIME(AuthTokenBean pAuthToken,
                                                                long pAssetId,
                                                                long pArtifactId,
                                                                long pProjectId,
                                                                RbacRegistrySecUserBean pUser)
                                                         throws OpenAPIException
  {
    ArtifactCollectionSubsystem.getInstance().retrieveAndRecordUsageOfArtifactCollectionAsDIME(pAuthToken,
                                                                                               pAssetId,
                                                                                               pArtifactId,
                                                                                               pProjectId,
                                                                                               pUser);
  }

  /**
   * retrieveArtifactCollectionAsSwa retrieves the artifact collection of an asset as SwA.
   *
   * @param pAuthTokenBean
   * @param pAssetId
   * @param pArtifactId
   *
   * @throws OpenAPIException
   */
  public void retrieveArtifactCollectionAsSwa(AuthTokenBean pAuthTokenBean, long pAssetId,
                                                  long pArtifactId) throws OpenAPIException
  {
    ArtifactCollectionSubsystem.getInstance().retrieveArtifactCollectionAsSwa(pAuthTokenBean,
                                                                              pAssetId,
                                                                              pArtifactId);
  }

  /**
   * retrieveAndRecordUsageOfArtifactCollectionAsSwaByUser retrieves the artifact collection
   * as SwA and records the usage.
   *
   * @param pAuthToken is the token to allow this operation
   * @param pAssetId is the primary key of the root asset
   * @param pArtifactId is the primary key of the artifact on the asset
   * @param pProjectId is the primary key of the project in question
   *
   * @throws OpenAPIException
   */
  public void retrieveAndRecordUsageOfArtifactCollectionAsSwaByUser(AuthTokenBean pAuthToken,
                                                                    long pAssetId,
                                                                    long pArtifactId,
                                                                    long pProjectId) throws OpenAPIException
  {
    ArtifactCollectionSubsystem.getInstance().retrieveAndRecordUsageOfArtifactCollectionAsSwa(pAuthToken,
                                                                                              pAssetId,
                                                                                              pArtifactId,
                                                                                              pProjectId);
  }

  /**
   * retrieveAndRecordUsageOfArtifactCollectionAsSwa retrieves the artifact collection
   * as SwA and records the usage for the given user.
   *
   * @param pAuthToken
   * @param pAssetId
   * @param pArtifactId
   * @param pProjectId
   * @param pUser
   * @throws OpenAPIException
   */
  public void retrieveAndRecordUsageOfArtifactCollectionAsSwa(AuthTokenBean pAuthToken,
                                                              long pAssetId,
                                                              long pArtifactId,
                                                              long pProjectId,
                                                              RbacRegistrySecUserBean pUser)
                                                       throws OpenAPIException
  {
    ArtifactCollectionSubsystem.getInstance().retrieveAndRecordUsageOfArtifactCollectionAsSwa(pAuthToken,
                                                                                              pAssetId,
                                                                                              pArtifactId,
                                                                                              pProjectId,
                                                                                              pUser);
  }

  /**
   * getLatestArtifacts
   *
   * @param pAuthToken
   * @param pAssetId is the asset that acts as the root
   * @param pIsService
   *
   * @return FileInfo[] of the latest artifacts
   *
   * @throws OpenAPIException is thrown by ANY exception
   */
  public FileInfo[] getLatestArtifacts(AuthTokenBean pAuthToken,
                                           long pAssetId,
                                           boolean pIsService)
                                    throws OpenAPIException
  {
    return ArtifactCollectionSubsystem.getInstance().getLatestArtifacts(pAuthToken, pAssetId, pIsService);
  }

  /**
   * getLatestArtifactsCustomRelationshipTypes
   *
   * @param pAuthToken
   * @param pAbstractAssetId
   * @param pIsService
   * @param pEndpointRelType
   * @param pInterfaceRelType
   * @param pDefinedRelationship
   *
   * @return
   *
   * @throws OpenAPIException
   */
  public FileInfo[] getLatestArtifactsCustomRelationshipTypes(AuthTokenBean pAuthToken,
                                                                  long pAbstractAssetId,
                                                                  boolean pIsService,
                                                                  String pEndpointRelType,
                                                                  String pInterfaceRelType,
                                                                  String pDefinedRelationship)
                                                           throws OpenAPIException
  {
    return ArtifactCollectionSubsystem.getInstance().
      getLatestArtifactsCustomRelationshipTypes(pAuthToken, 
                                                pAbstractAssetId, 
                                                pIsService,
                                                pEndpointRelType,
                                                pInterfaceRelType,
                                                pDefinedRelationship);
  }

  /**
   * beginTransaction tells the server to start a unit of work.
   * <p>
   * @param pAuthToken
   * @param pArgs are the name/value pairs that represent the config of the transaction
   * 
   * @throws OpenAPIException
   */
  public void beginTransaction(AuthTokenBean pAuthToken, NameValue[] pArgs)
    throws OpenAPIException
  {
    REXTransactionSubsystem.getInstance().beginTransaction(pAuthToken, pArgs);
  }

  /**
   * commit commits the current transaction
   * 
   * @param pAuthToken is the user security info
   * 
   * @throws OpenAPIException throw if usage error or server issue
   */
  public void commit( AuthTokenBean pAuthToken)
    throws OpenAPIException
   {
    REXTransactionSubsystem.getInstance().commit(pAuthToken);
   }

  /**
   * rollback rolls back the current transaction.
   * 
   * @param pAuthToken
   * 
   * @throws OpenAPIException thrown if there is a usage or server issue
   */
  public void rollback(AuthTokenBean pAuthToken)
    throws OpenAPIException
  {
    REXTransactionSubsystem.getInstance().rollback(pAuthToken);
  }

  /**
   * NOTE: This is for transaction testing on the server.
   * 
   * @param pAuthToken
   * 
   * @throws OpenAPIException
   */
  public void transactionNOOP(AuthTokenBean pAuthToken) throws OpenAPIException
  {
    REXTransactionSubsystem.getInstance().transactionNOOP(pAuthToken);
  }
  
  /**
   * testClearCache
   * 
   * @param pAuthToken
   * @param pCacheName
   * 
   * @throws OpenAPIException
   */
  public void testClearCache(AuthTokenBean pAuthToken,
                                   String pCacheName)
                     throws OpenAPIException
  {
    UnitTestSubsystem.getInstance().testClearCache(pAuthToken, pCacheName);
  }

  /**
   * this function updates a specific date field of an asset.
   * 
   * @param pAuthToken
   * @param pAssetID
   * @param pDateField  name of the date field to update
   * @param pNewDate
   * 
   * @throws Exception
   */
  public void testUpdateAssetDate(AuthTokenBean pAuthToken,
                                    long pAssetID,
                                    String pDateField,
                                    Calendar pNewDate)
                            throws Exception
  {
    UnitTestSubsystem.getInstance().testUpdateAssetDate(pAuthToken,
                                                         pAssetID,
                                                         pDateField,
                                                         pNewDate);
  }
  
  /**
   * testUpdateTabStatus is used by the unit tests to change the approved 
   * state of a tab.
   * 
   * @param pAuthToken
   * @param pApproved
   * @param pUserID
   * @param pTabName
   * @param pAssetID
   * @param pDate
   * @throws Exception
   */
  public void testUpdateTabStatus(AuthTokenBean pAuthToken,
                                  boolean pApproved,
                                  long pUserID,
                                  String pTabName,
                                  long pAssetID,
                                  Calendar pDate)
                           throws Exception
  {
    UnitTestSubsystem.getInstance().testUpdateTabStatus(pAuthToken, 
                                                        pApproved, 
                                                        pUserID, 
                                                        pTabName, 
                                                        pAssetID, 
                                                        pDate);
  }
  
  /**
   * This method will create a custom access setting
   * on the server side.  This method is for testing
   * only. Calls to this method should NOT be done
   * from a client.
   * 
   * @param pAuthToken Used for communication with OpenAPI
   * @param pType Type of role context the new role context will
   * be created against ("asset" or "file")
   * @param pRoleContextName Name of role context to be created
   * @param pIsDefault Value for the default field
   * @throws OpenAPIException Arguments are not correct and exception
   * is thrown by server
   */
  public void testCreateCustomAccessSetting(AuthTokenBean pAuthToken, String pType, 
    String pRoleContextName, boolean pIsDefault) throws OpenAPIException
  {
    RoleContextType lCasType = null;
    if ( pType.equalsIgnoreCase("asset") )
    {
      lCasType = RoleContextTypes.
            getInstance().
                    getRoleContextType(RoleContextTypes.TYPE_ASSET_SECURITY_SETTING);
    }
    else if ( pType.equalsIgnoreCase("file") )
    {
      lCasType = RoleContextTypes.
            getInstance().
                    getRoleContextType(RoleContextTypes.TYPE_FILE_SECURITY_SETTTING);
    }
    
    UnitTestSubsystem.getInstance().
      testCreateCustomAccessSetting(pAuthToken,
                                    lCasType,
                                    pRoleContextName,
                                    pIsDefault);
  }

  /**
   * Method for testing that always throws an openapi
   * exception. <br>
   * This method should <b>NEVER</b> be called from
   * the client.
   * 
   * @throws OpenAPIException always
   */
  public void testThrowOpenAPIException() throws OpenAPIException
  {
    throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN);
  }
  
  /**
   * testSetSetting will modify a system setting.
   * 
   * @param pSettingName  is the name of the setting we want changed.
   * @param pSettingValue is the value that we want put into the system
   */
  public void testSetSetting(String pSettingName,
                             String pSettingValue) throws OpenAPIException
  {
    UnitTestSubsystem.getInstance().testSetSetting(pSettingName, pSettingValue);
  }
  
  public String testGetSettingValue(String pSettingName) throws OpenAPIException
  {
    return UnitTestSubsystem.getInstance().getSettingValue(pSettingName);
  }
  
  /**
   * testSetProperty
   * 
   * @param pPropName
   * @param pPropValue
   * 
   * @throws OpenAPIException
   */
  public void testSetProperty(String pPropName, String pPropValue)
    throws OpenAPIException
    {
    UnitTestSubsystem.getInstance().testSetProperty(pPropName, pPropValue);
    }
  
  /**
   * testDeleteAsset deletes an asset for test cleanup.
   *  
   * @param pAuthToken
   * @param pAssetId
   * 
   * @throws OpenAPIException
   */
  public void testDeleteAsset(AuthTokenBean pAuthToken, long pAssetId) throws OpenAPIException
  {
    UnitTestSubsystem.getInstance().testDeleteAsset(pAuthToken, pAssetId);
  }
  
  /**
   * testDeleteUser deletes a user for test cleanup.
   *  
   * @param pAuthToken
   * @param pUserId
   * 
   * @throws OpenAPIException
   */
  public void testDeleteUser(AuthTokenBean pAuthToken, long pUserId) throws OpenAPIException
  {
    UnitTestSubsystem.getInstance().testDeleteUser(pAuthToken, pUserId);
  }
  
  /**
   * testDeleteProject
   * @param pAuthToken
   * @param pProjectId
   * 
   * @throws OpenAPIException
   */
  public void testDeleteProject(AuthTokenBean pAuthToken,long pProjectId) throws OpenAPIException
  {
    UnitTestSubsystem.getInstance().testDeleteProject(pAuthToken,pProjectId);
  }

  /**
   * testDeleteAssetType
   * @param pAuthToken
   * @param pAssetId
   * 
   * @throws OpenAPIException
   */
  public void testDeleteAssetType(AuthTokenBean pAuthToken,long pAssetId) throws OpenAPIException
  {
    UnitTestSubsystem.getInstance().testDeleteAssetType(pAuthToken,pAssetId);
  }
  
  /**
   * testRestartJobMonitor
   * 
   * @throws OpenAPIException
   */
  public void testRestartJobMonitor() throws OpenAPIException
  {
    UnitTestSubsystem.getInstance().testRestartJobMonitor();
  }
  
  /**
   * testThrowImportExportException is an API entry
   * specifically for testing the marshalling of exceptions.
   * <br>
   *  
   * @throws ImportExportException if pImpExp is true, OpenAPIException otherwise
   */
  public void testThrowImportExportException(boolean pImpExp) throws ImportExportException, OpenAPIException
  {
    if (pImpExp)
      throw new ImportExportException(10101, "", "");
    else
      throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN);
  }
  
  /**
   * testGetLicenseState is used to query the server state on whether it is
   * licensed.
   * 
   * @return boolean - the license state
   */
  public boolean testGetLicenseState() throws OpenAPIException
  {
    return UnitTestSubsystem.getInstance().getLicenseState();
  }
  
  /**
   * testDetermineDBPlatform determines DB platform
   * 
   * @return - String returned is name of platform type
   * 
   * @throws OpenAPIException
   */
  public String testDetermineDBPlatform() throws OpenAPIException
  {
    try
    {
      return UnitTestSubsystem.getInstance().testDetermineDBPlatform(); 
    }
    catch(Exception e)
    {
      throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, "SEVERE", e.getMessage());
    }
  }
  
  /**
   * testSetLicenseState sets the license state of the server to what the 
   * caller passes in <br>
   *  
   * @param pLicensed
   * @throws OpenAPIException
   */
  public void testSetLicenseState(boolean pLicensed) throws OpenAPIException
  {
    UnitTestSubsystem.getInstance().setLicenseState(pLicensed);
  }
  
  /**
   * This api deletes an acceptable value list. It is for testing only.
   *  
   * @param pAuthToken This should be auth token of administrator
   * @param pID ID of list to delete
   * 
   * @throws OpenAPIException
   */
  public void testAcceptableValueListDelete(AuthTokenBean pAuthToken, long pID) 
    throws OpenAPIException
  {
    UnitTestSubsystem.getInstance().testAcceptableValueListDelete(pAuthToken, pID);
  }
  
  /**
   * testLogMessage
   * 
   * @param pMessage
   * 
   * @throws OpenAPIException
   */
  public void testLogMessage(String pMessage) throws OpenAPIException
  {
    UnitTestSubsystem.getInstance().testLogMessage(pMessage);
  }
  
  /**
   * testExtractionResetDatabaseForProject resets extraction state for a specific
   * project.  This is to be used by tests and should not be used in actual client code.
   * 
   * @param pProjectID - identifies project to reset state for
   * 
   * @throws OpenAPIException
   */
  public void testExtractionResetDatabaseForProject(long pProjectID) 
    throws OpenAPIException
  {
    UnitTestSubsystem.getInstance().testExtractionResetDatabaseForProject(pProjectID);
  }
  
  /**
   * testUpdateViewAssetSetting adds or removes the view asset setting.
   * 
   * @param pRemove is the remove or add direction.
   * 
   * @throws OpenAPIException thrown by any repository access problems.
   */
  public void testUpdateViewAssetSetting(boolean pRemove)
    throws OpenAPIException
  {
    UnitTestSubsystem.getInstance().testUpdateViewAssetSettng(pRemove);
  }

  /**
   * testCleanupNonRunningJobs cleans up jobs that are not running.
   *
   * @throws OpenAPIException
   */
  public void testCleanupNonRunningJobs()
    throws OpenAPIException
  {
    UnitTestSubsystem.getInstance().testCleanupNonRunningJobs();
  }

  /**
   * testUpdateUserRole adds or removes a role of the specified user.
   * 
   * @param pUserID the user to change
   * @param pRemove whether the role is removed or added
   * 
   * @throws OpenAPIException open api app exception
   */
  public void testUpdateUserRole(long pUserID,
                                 boolean pRemove) throws OpenAPIException
  {
    UnitTestSubsystem.getInstance().testUpdateUserRole(pUserID, pRemove);
  }

  /**
   * testUpdateProjectAdminRole adds or removes the project admin role of the specified user.
   *
   * @param pUserID
   * @param pRemove
   *
   * @throws OpenAPIException
   */
  public void testUpdateProjectAdminRole(long pUserID,
                                         boolean pRemove)
                                  throws OpenAPIException
  {
    UnitTestSubsystem.getInstance().testUpdateProjectAdminRole(pUserID, pRemove);
  }
 
  /**
   * testClearDatabase
   * 
   * @throws Exception
   */
  public void testClearDatabase() throws Exception
  {
    UnitTestSubsystem.getInstance().testClearDatabase();
  }

  /**
   * deletes a custom access setting.
   * @param pAuthToken
   * @param pCasName
   */
  public void testCasDelete(AuthTokenBean pAuthToken, String pCasName) throws OpenAPIException
  {
    try
    {
      UnitTestSubsystem.getInstance().testCasDelete(pAuthToken, pCasName);
    }
    catch (Exception e)
    {
      throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, "SEVERE", e);
    }
  }

  /**
   * Creates a custom access setting.
   * @param pAuthToken - Authorization token of current user
   * @param pCasName - Name of the role context to be created
   * @param pCasType - Role Context Type
   * @throws OpenAPIException
   */
  public void testCasCreate(AuthTokenBean pAuthToken, String pCasName, String pCasType) throws OpenAPIException
  {
    try
    {
      UnitTestSubsystem.getInstance().testCasCreate(pAuthToken, pCasName, pCasType);
    }
    catch (Exception e)
    {
      throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, "SEVERE", e);
    }
  }
  
  /**
   * Add the named role to the role context
   * @param pAuthToken
   * @param pRoleContextName
   * @param pRoleName
   * @param pRoleOperator
   * @throws OpenAPIException
   */
  public void testRoleContextAddRole(AuthTokenBean pAuthToken,
                                     String pRoleContextName,
                                     String pRoleName,
                                     String pRoleOperator) throws OpenAPIException
  {
    try
    {
      UnitTestSubsystem.getInstance().testRoleContextAddRole(pAuthToken, pRoleContextName, pRoleName, pRoleOperator);
    }
    catch (Exception e)
    {
      throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, "SEVERE", e);
    }
  }

  /**
   * Set the specified permission on the specified role
   * @param pAuthToken
   * @param pRoleContextName - Name of the role context
   * @param pRoleName - Name of the role
   * @param pRoleOperator
   * @param pPermissionValueBean - The permission and its setting
   * @throws OpenAPIException
   */
  public void testRoleContextSetPermission(AuthTokenBean pAuthToken,
                                           String pRoleContextName,
                                           String pRoleName,
                                           String pRoleOperator,
                                           PermissionValue pPermissionValueBean) throws OpenAPIException
  {
    try
    {
      UnitTestSubsystem.getInstance().testRoleContextSetPermission(pAuthToken,
                                                                   pRoleContextName,
                                                                   pRoleName,
                                                                   pRoleOperator,
                                                                   pPermissionValueBean);
    }
    catch (Exception e)
    {
      throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, "SEVERE", e.getMessage());
    }
  }

  /**
   * Set several permissions on the specified role.
   *
   * @param pAuthToken
   * @param pRoleContextName
   * @param pRoleName
   * @param pRoleOperator
   * @param pPermssionValueBeans
   * @throws OpenAPIException
   */
  public void testRoleContextSetPermissions(AuthTokenBean pAuthToken,
      String pRoleContextName, String pRoleName, String pRoleOperator,
      PermissionValue[] pPermssionValueBeans) throws OpenAPIException
  {
    try
    {
      UnitTestSubsystem.getInstance().
              testRoleContextSetPermissions(pAuthToken, 
                                            pRoleContextName, 
                                            pRoleName, 
                                            pRoleOperator,
                                            pPermssionValueBeans);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, "SEVERE", e.getMessage());
    }
  }

  /**
   * Apply role context permissions to each existing instance of the named
   * role context.
   * @param pAuthToken - Authorization token associated with the current session
   * @param pRoleContextName - Name of the role context
   * @throws Exception
   */
  public void testRoleContextApplySecuritySettingToExisting(AuthTokenBean pAuthToken, 
                                                            String pRoleContextName) throws Exception
  {
    try
    {
      UnitTestSubsystem.getInstance().
              testRoleContextApplySecuritySettingToExisting(pAuthToken, pRoleContextName);
    }
    catch (Exception e)
    {
      throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, "SEVERE", e);
    }
  }

  /**
   * Get the list of all roles
   * @param pAuthToken - Authorization token of current session
   * @param pRoleContextName - Name of the role context to get the roles from
   * @return String[] - A list of all the roles
   * @throws Exception If an error occurred while getting the list of roles
   */
  public String[] testRoleContextGetAllRoles(AuthTokenBean pAuthToken, String pRoleContextName) throws Exception
  {
    try
    {
      return UnitTestSubsystem.getInstance().testRoleContextGetAllRoles(pAuthToken, pRoleContextName);
    }
    catch (Exception e)
    {
      throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, "SEVERE", e);
    }
  }

  /**
   * Get the value of the requested permission on the specified role
   *
   * @param pAuthToken - Authorization token of the current session
   * @param pRoleContextName - Name of the Role Context
   * @param pPermissionName - Name of the permission
   * @param pRoleName - Name of the role
   * @param pRoleOperator - Operator of the role
   * @throws Exception If an error occurs while getting permission from role
   */
  public String testRoleContextGetPermissionFromRole(AuthTokenBean pAuthToken,
                                                     String pRoleContextName,
                                                     String pPermissionName,
                                                     String pRoleName,
                                                     String pRoleOperator) throws Exception
  {
    try
    {
      return UnitTestSubsystem.getInstance().testRoleContextGetPermissionFromRole(pAuthToken,
                                                                                  pRoleContextName,
                                                                                  pPermissionName,
                                                                                  pRoleName,
                                                                                  pRoleOperator);
    }
    catch (Exception e)
    {
      throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, "SEVERE", e);
    }

  }
  
  /**
   * testRoleContextClearRoles
   *
   * @param pAuthToken
   * @param pRoleContextName - Name of the role context to clear roles from
   * @throws Exception
   */
  public void testRoleContextClearRoles(AuthTokenBean pAuthToken, 
                                        String pRoleContextName) throws Exception
  {
    try
    {
      UnitTestSubsystem.getInstance().testRoleContextRemoveAllRoles(pAuthToken, pRoleContextName);
    }
    catch (Exception e)
    {
      throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, "SEVERE", e);
    }
  }

  /**
   * testRoleContextRemoveRole
   * @param pAuthToken - Authorization token of current session
   * @param pRoleContextName
   * @param pRoleName
   * @param pOperator
   * @throws OpenAPIException
   */
  public void testRoleContextRemoveRole(AuthTokenBean pAuthToken,
                                        String pRoleContextName,
                                        String pRoleName,
                                        String pOperator) throws OpenAPIException
  {
    try
    {
      UnitTestSubsystem.getInstance().testRoleContextRemoveRole(pAuthToken, pRoleContextName, pRoleName, pOperator);
    }
    catch (Exception e)
    {
      throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, "SEVERE", e);
    }
  }
  
  /**
   * testDoSQL executes a SQL command against the repository and
   * returns the result count.
   * <p>
   * This is unsafe against malicious input and is meant for tests only.
   * @param pSQL the SQL to execute
   * @return int the count returned by the execution
   * @throws Exception if the execution fails
   */
  public int testDoSQL(String pSQL) throws Exception
  {
    try
    {
      return UnitTestSubsystem.getInstance().testDoSQL(pSQL); 
    }
    catch (Exception e)
    {
      throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN,
                                 "SEVERE",
                                 e);
    }
  }
  
  /**
   * testHasSufficientAssets is used to determine if the database holds
   * enough assets for testing.
   * @return boolean - the result of the check
   */
  public boolean testHasSufficientAssets() throws Exception
  {
    try
    {
      return UnitTestSubsystem.getInstance().testHasSufficientAssets();
    }
    catch (Exception e)
    {
      throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN,
                                 "SEVERE",
                                 e);        
    } 
  }
  
  /**
   * testDoSimpleQuery allows a client to execute a query and read back
   * the values of one column.
   * 
   * @param pArgs the parameter values of the query
   * 
   * @param pColumnName name of the column to be returned
   * 
   * @param pQueryString  the query
   * 
   * @return String[] the results of the call
   * 
   * @exception Exception thrown if there is any exception during the call.
   */
  public String[] testDoSimpleQuery(String[] pArgs, String pColumnName, String pQueryString)
    throws Exception
  {
    try
    {
      return UnitTestSubsystem.getInstance().testDoSimpleQuery(pArgs, pColumnName, pQueryString);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, "SEVERE", e);        
    } 
  }
}
