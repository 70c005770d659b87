package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.asset.ActiveStatus;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.AssetUsage;
import com.renrevik.cmee.entity.asset.AssetUsageType;
import com.renrevik.cmee.entity.asset.FileType;
import com.renrevik.cmee.entity.asset.LogEntry;
import com.renrevik.cmee.openapi.databeans.RbacRegistrySecUserBean;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.errors.EntityException;
import com.renrevik.geneva.relationships.ILinkedEntity;
import com.renrevik.util.Results;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Covers the asset lifecycle: creation, loading, saving, submission, acceptance, registration,
 * usage, notes and subscribers.
 */
public interface IAssetFactory {

  /**
   * Removes an Asset from the cache.
   * 
   * @param pConn DBconnection used when removing the Asset from the cache (this can be null).
   * @param pAssetId The ID of the Asset to remove from the cache.   
   */
	void removeFromCache(DBconnection pConn, Object pAssetId);

	void addRegistrarNote(DBconnection pConn, long pAssetId, long pRegistrarId, String pNote);

	LogEntry[] getRegistrarNotes(DBconnection pConn, long pAssetId);

	/**
	 * Creates an asset from type, name, version and parent ids. The next overload creates one from
	 * XML for a user.
	 */
	public Asset assetCreate(DBconnection pConn, long assetTypeId, String assetName, String versionName, long parentId) throws Exception;

  Asset assetCreate(DBconnection pConn, String pXML, long pUserId) throws Exception;

  public void clearCache();

  public Asset get(DBconnection pConn, long pAssetId, long pUserId) throws Exception;

  Asset get(DBconnection pConn, long assetId) throws Exception;

  /**
   * The boolean flags choose whether the XML and the acceptable values are loaded along with the
   * asset.
   */
  public Asset get(DBconnection pConn, long assetId, boolean getXML) throws Exception;
  public Asset get(DBconnection pConn, long assetId, long userId, boolean getXML, boolean getAcceptableList) throws Exception;

  List getAllAssetIDs(DBconnection pConn);

  List getAllAssetIDs(DBconnection pConn, Integer assetTypeId, Long userId);

  String getXML(DBconnection pConn, long key) throws Exception;
                
  boolean saveAsset(DBconnection pConn, Asset asset, long userId) throws Exception;

  boolean saveAsset(DBconnection pConn, Asset asset, long userId, boolean pSandbox) throws Exception;
  
  /**
   * The validate and pSandbox flags are the only differences from the shorter overloads.
   */
  boolean saveAsset(DBconnection pConn, Asset asset, long userId, boolean validate, boolean pSandbox) throws Exception;
  
  void saveCAS(DBconnection pConn, Asset lAsset) throws LoggableException;
  
  public FileType getFileType(DBconnection pConn, long type) throws Exception;

  void unregister(DBconnection pConn, long assetId) throws Exception;

  void register(DBconnection pConn, long assetId, long userId) throws Exception;
  
  void register(DBconnection pConn, long assetId, long userId, boolean pIgnoreRoles) throws Exception;

  void unsubmit(DBconnection pConn, long pAssetId, long pUserId) throws Exception;
  
  /**
   * pUnaccept adds an unaccept step to the unsubmit.
   */
  void unsubmit(DBconnection pConn, long pAssetId, long pUserId, boolean pUnaccept) throws Exception;

  void submit(DBconnection pConn, long submitId, long pUserId) throws Exception;
  
  void submit(DBconnection pConn, long assetId, long userId, long projectId, boolean pUnsubmit) throws Exception;

  public void unaccept(DBconnection pConn, long assetId, long userId, boolean pToSandbox) throws Exception;

  void accept(DBconnection pConn, long assetId, long userId) throws Exception;
  
  void accept(DBconnection pConn, long assetId, long userId, boolean pUnsubmit) throws Exception;

  void accept(DBconnection pConn, long assetId, long pUserId, long pProjectId, boolean pUnsubmit) throws Exception;

  public void setStatus(DBconnection pConn, long pAssetId, ActiveStatus pActiveStatus, long pUserId) throws Exception;
  
  void setStatus(DBconnection pConn, long pAssetId, ActiveStatus pActiveStatus, long pUserId, boolean pUnsubmit) throws Exception;

  void acceptSubmission(DBconnection pConn, long cbasset, long assetId) throws Exception;
  
  void acceptSubmission(DBconnection pConn, long cbasset, long assetId, boolean pCallUnsubmit) throws Exception;
  
  /**
   * pCallUnsubmit and pOnlyAutomaticAcceptableValues narrow what accepting a submission does.
   */
  void acceptSubmission(DBconnection pConn, long cbasset, long assetId, boolean pCallUnsubmit, boolean pOnlyAutomaticAcceptableValues) throws Exception;

  public void rejectSubmission(DBconnection pConn, long submittedasset, long assetid, String rejectComment, long rejectionType) throws Exception;
  
  void rejectSubmission(DBconnection pConn, long submittedasset, long assetid, String rejectComment, long rejectionType, boolean pCallUnsubmit) throws Exception;

  List getAssetsByUser(DBconnection pConn, long userId);
  
  boolean assetExists(DBconnection pConn, String name, String version);

  /**
   * pFileInfoId narrows the name and version check to one file info.
   */
  boolean assetExists(DBconnection pConn, String name, String version, long pFileInfoId);
  
  boolean assetExists(DBconnection pConn, long pAssetId);
  
  public Asset findAsset(DBconnection pConn, String pAssetName, String pVersionName) throws SQLException, Exception;

	/**
	 * Takes an ISecUser instead of a DBconnection, unlike the other methods here.
	 */
	IEntity modify(ISecUser pSecUser, ILinkedEntity pLinkedEntity, Map pModifications) throws EntityException;

  List getExtractedProjects(DBconnection pConn, long assetId);

  List getExtractedProjects(DBconnection pConn, long assetId, boolean topLevelOnly);

  public boolean saveAssetUsage(DBconnection pConn, AssetUsage pAssetUsage);
  
  public List loadAssetUsageTypes(DBconnection pConn) throws Exception;

  public AssetUsageType loadAssetUsageType(DBconnection pConn, long assetUsageTypeId) throws Exception;

  public List assetUsageExists(DBconnection pConn, long assetId, long assetUsageId) throws Exception;

  public boolean newAssetUsageExists(DBconnection pConn, long comparisonAssetID, long assetID) throws Exception;

  public boolean newAssetUsageExists(DBconnection pConn, long comparisonAssetID, long comparisonID, long assetID) throws Exception;
  
  /**
   * Reports problems through Results rather than an exception. pAddingObject tells adding apart
   * from updating.
   */
  Results validate(DBconnection pConn, Object pObj, boolean pAddingObject);
  
  RbacRegistrySecUserBean[] getSubscribers(DBconnection pConn, Asset pAsset) throws Exception;
  
  /**
   * pIncludeProjects widens the subscriber lookup to include projects.
   */
  RbacRegistrySecUserBean[] getSubscribers(DBconnection pConn, Asset pAsset, boolean pIncludeProjects) throws Exception;

  void preProcessAssetFileAccessSettings(Asset pAsset);
  
  public List getAssetsByHash(DBconnection pConn, String pHash);

  /**
   * Looks up assets for several hashes in one call.
   */
  public List getAssetsByHashes(DBconnection pConn, String[] pHashes);
}
