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
	 * Creates an asset from user, name, version and asset type ids. The next overload creates one from
	 * XML for a user.
	 */
	public Asset assetCreate(DBconnection pConn, long userId, String assetName, String versionName, long assetTypeId) throws Exception;

  Asset assetCreate(DBconnection pConn, String pXML, long pUserId) throws Exception;

  public void clearCache();

  public Asset get(DBconnection pConn, long pAssetId, long pUserId) throws Exception;

  Asset get(DBconnection pConn, long assetId) throws Exception;

  /**
   * The boolean flags choose whether a clone is returned and whether a cached asset is synched
   * against its custom access settings.
   */
  public Asset get(DBconnection pConn, long assetId, boolean clone) throws Exception;
  public Asset get(DBconnection pConn, long assetId, long userId, boolean clone, boolean synchCas) throws Exception;

  List getAllAssetIDs(DBconnection pConn);

  List getAllAssetIDs(DBconnection pConn, Integer status, Long assetTypeId);

  String getXML(DBconnection pConn, long key) throws Exception;
                
  boolean saveAsset(DBconnection pConn, Asset asset, long userId) throws Exception;

  boolean saveAsset(DBconnection pConn, Asset asset, long userId, boolean forceInsert) throws Exception;
  
  /**
   * The forceInsert and fireEvents flags are the only differences from the shorter overloads.
   */
  boolean saveAsset(DBconnection pConn, Asset asset, long userId, boolean forceInsert, boolean fireEvents) throws Exception;
  
  void saveCAS(DBconnection pConn, Asset pAsset) throws LoggableException;
  
  public FileType getFileType(DBconnection pConn, long type) throws Exception;

  void unregister(DBconnection pConn, long assetId) throws Exception;

  void register(DBconnection pConn, long assetId, long userId) throws Exception;
  
  void register(DBconnection pConn, long assetId, long userId, boolean pFireEvents) throws Exception;

  void unsubmit(DBconnection pConn, long pAssetId, long pUserId) throws Exception;
  
  /**
   * pFireEvents chooses whether the unsubmit fires events.
   */
  void unsubmit(DBconnection pConn, long pAssetId, long pUserId, boolean pFireEvents) throws Exception;

  void submit(DBconnection pConn, long assetId, long pUserId) throws Exception;
  
  void submit(DBconnection pConn, long assetId, long userId, long updatedById, boolean fireEvents) throws Exception;

  public void unaccept(DBconnection pConn, long assetId, long userId, boolean pFireEvents) throws Exception;

  void accept(DBconnection pConn, long assetId, long userId) throws Exception;
  
  void accept(DBconnection pConn, long assetId, long userId, boolean pFireEvents) throws Exception;

  void accept(DBconnection pConn, long assetId, long pUserId, long pUpdatedById, boolean pFireEvents) throws Exception;

  public void setStatus(DBconnection pConn, long pAssetId, ActiveStatus pActiveStatus, long pUserId) throws Exception;
  
  void setStatus(DBconnection pConn, long pAssetId, ActiveStatus pActiveStatus, long pUserId, boolean pFireEvents) throws Exception;

  void acceptSubmission(DBconnection pConn, long assetId, long userId) throws Exception;
  
  void acceptSubmission(DBconnection pConn, long assetId, long userId, boolean isFullSubmit) throws Exception;
  
  /**
   * isFullSubmit and pFireEvents narrow what accepting a submission does.
   */
  void acceptSubmission(DBconnection pConn, long assetId, long userId, boolean isFullSubmit, boolean pFireEvents) throws Exception;

  public void rejectSubmission(DBconnection pConn, long assetid, long userid, String rejectComment, long updatedById) throws Exception;
  
  void rejectSubmission(DBconnection pConn, long assetid, long userid, String rejectComment, long updatedById, boolean pFireEvents) throws Exception;

  List getAssetsByUser(DBconnection pConn, long userId);
  
  boolean assetExists(DBconnection pConn, String name, String version);

  /**
   * excludeId leaves the asset with that id out of the name and version check.
   */
  boolean assetExists(DBconnection pConn, String name, String version, long excludeId);
  
  boolean assetExists(DBconnection pConn, long pAssetId);
  
  public Asset findAsset(DBconnection pConn, String pAssetName, String pVersionName) throws SQLException, Exception;

	/**
	 * Takes an ISecUser instead of a DBconnection, unlike the other methods here.
	 */
	IEntity modify(ISecUser pSecUser, ILinkedEntity pLinkedEntity, Map pModifications) throws EntityException;

  List getExtractedProjects(DBconnection pConn, long assetId);

  List getExtractedProjects(DBconnection pConn, long assetId, boolean includeRejected);

  public boolean saveAssetUsage(DBconnection pConn, AssetUsage pAssetUsage);
  
  public List loadAssetUsageTypes(DBconnection pConn) throws Exception;

  public AssetUsageType loadAssetUsageType(DBconnection pConn, long assetUsageTypeId) throws Exception;

  public List assetUsageExists(DBconnection pConn, long assetId, long projectId) throws Exception;

  public boolean newAssetUsageExists(DBconnection pConn, long assetID, long projectID) throws Exception;

  public boolean newAssetUsageExists(DBconnection pConn, long assetID, long projectID, long extractionID) throws Exception;
  
  /**
   * Reports problems through Results rather than an exception. pStrict asks for strict
   * validation.
   */
  Results validate(DBconnection pConn, Object pObj, boolean pStrict);
  
  RbacRegistrySecUserBean[] getSubscribers(DBconnection pConn, Asset pAsset) throws Exception;
  
  /**
   * pViewAll is not used by the implementation.
   */
  RbacRegistrySecUserBean[] getSubscribers(DBconnection pConn, Asset pAsset, boolean pViewAll) throws Exception;

  void preProcessAssetFileAccessSettings(Asset pAsset);
  
  public List getAssetsByHash(DBconnection pConn, String pHash);

  /**
   * Looks up assets for several hashes in one call.
   */
  public List getAssetsByHashes(DBconnection pConn, String[] pHashes);
}
