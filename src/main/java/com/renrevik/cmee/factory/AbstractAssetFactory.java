/*
 * Gives IAssetFactory a concrete class with no fields, so no state is shared and calls can come in
 * any order, and no result depends on the arguments passed. The first seventeen methods, up to
 * submit(conn, assetid, userid), are the quiet ones. They are the DBconnection forms of
 * acceptSubmission, rejectSubmission, one setStatus and one submit, which do nothing, and
 * DBconnection lookups that answer false or null. The class is not declared abstract, so it can be
 * instantiated directly. A subclass can override only the methods a caller uses and inherit either
 * the quiet answer or the NotImplementedException for the rest. The interface also carries
 * user-account operations, and all of them throw here.
 */
package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.asset.ActiveStatus;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.AssetUsage;
import com.renrevik.cmee.entity.asset.AssetUsageType;
import com.renrevik.cmee.entity.asset.FileType;
import com.renrevik.cmee.entity.asset.LogEntry;
import com.renrevik.cmee.entity.sfid.SFIDInfo;
import com.renrevik.cmee.openapi.databeans.RbacRegistrySecUserBean;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.authentication.AuthToken;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.secureuser.SecUser;
import com.renrevik.enterprise.secureuser.exception.SecUserException;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.errors.EntityException;
import com.renrevik.geneva.relationships.ILinkedEntity;
import com.renrevik.geneva.util.interfaces.IParameterProvider;
import com.renrevik.util.Results;
import com.mockobjects.util.NotImplementedException;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Stub implementation of {@link IAssetFactory}: a few connection-based methods
 * are no-ops or return defaults, all others throw NotImplementedException.
 * <br><br>
 * IMPORTANT!  If you add a new method to {@link IAssetFactory}, you must also add it here.
 *
 */
public class AbstractAssetFactory implements IAssetFactory
{
  /**
   * The empty body never reads or changes the asset, and pFireEvents has no effect. A caller that
   * checks the asset's state afterwards sees whatever was there before. Because no parameter is
   * dereferenced, a null pConn is accepted too.
   */
  public void acceptSubmission(DBconnection pConn, long assetid, long userid,
                               boolean isFullSubmit, boolean pFireEvents) throws Exception
  {

  }

  /**
   * Like the other quiet overloads, this one does not call any sibling overload. Overriding the
   * five-argument form in a subclass therefore leaves this form empty.
   */
  public void acceptSubmission(DBconnection pConn, long assetid, long userid,
                               boolean isFullSubmit) throws Exception
  {

  }

  /**
   * This is also empty, whereas acceptSubmission(assetid, userid) without a connection throws.
   */
  public void acceptSubmission(DBconnection pConn, long assetid, long userid) throws
    Exception
  {

  }

  /**
   * Returns false for every pID, so a caller that uses this as a guard treats each asset as
   * absent.
   */
  public boolean assetExists(DBconnection pConn, long pID)
  {
    return false;
  }

  /**
   * Returns null rather than an empty List. A caller that iterates the result without a null check
   * gets a NullPointerException.
   */
  public java.util.List assetUsageExists(DBconnection conn, long pAssetID,
                                         long pProjectID) throws Exception
  {
    return null;
  }

  /**
   * Both filters are ignored and the answer is always null. The no-connection getAllAssetIDs
   * overloads throw instead.
   */
  public java.util.List getAllAssetIDs(DBconnection conn, Integer pStatus,
                                       Long pAssetTypeId)
  {
    return null;
  }

  /**
   * Returns null, whereas getAllAssetIDs() without a connection throws. Which behaviour a caller
   * sees depends on whether a connection is passed.
   */
  public java.util.List getAllAssetIDs(DBconnection conn)
  {
    return null;
  }

  /**
   * Returns null for any id, while getFileType(long) throws.
   */
  public FileType getFileType(DBconnection conn, long id) throws Exception
  {
    return null;
  }

  /**
   * Returns null, and no XML is ever built; getXML(long) throws instead.
   */
  public String getXML(DBconnection conn, long id) throws Exception
  {
    return null;
  }

  /**
   * Returns null instead of an AssetUsageType, and the no-connection form throws.
   */
  public AssetUsageType loadAssetUsageType(DBconnection conn, long pID) throws
    Exception
  {
    return null;
  }

  /**
   * Returns null rather than a list of types.
   */
  public java.util.List loadAssetUsageTypes(DBconnection conn) throws Exception
  {
    return null;
  }

  /**
   * Returns false whatever pExtractionID is, so every usage looks new to the caller.
   */
  public boolean newAssetUsageExists(DBconnection conn, long pAssetID,
                                     long pProjectID, long pExtractionID) throws
    Exception
  {
    return false;
  }

  /**
   * Returns false, while the no-connection newAssetUsageExists overloads throw.
   */
  public boolean newAssetUsageExists(DBconnection conn, long pAssetID,
                                     long pProjectID) throws Exception
  {
    return false;
  }

  /**
   * Does nothing. rejectionReason is never stored, and pUpdatedByID and pFireEvents are ignored.
   */
  public void rejectSubmission(DBconnection pConn, long assetid, long userid,
                               String rejectionReason, long pUpdatedByID,
                               boolean pFireEvents) throws Exception
  {

  }

  /**
   * This is also empty. The no-connection rejectSubmission overloads throw.
   */
  public void rejectSubmission(DBconnection pConn, long assetid, long userid,
                               String rejectionReason,
                               long pUpdatedByID) throws Exception
  {

  }

  /**
   * The status is never applied. The DBconnection setStatus overload that adds pFireEvents throws,
   * so adding that flag switches the behaviour from silent to failing.
   */
  public void setStatus(DBconnection conn, long assetid, ActiveStatus status,
                        long pUpdatedByID) throws Exception
  {

  }

  /**
   * This is the only quiet submit. Every other submit overload throws, including the one that
   * takes a connection and pFireEvents.
   */
  public void submit(DBconnection conn, long assetid, long userid) throws
    Exception
  {

  }

  /**
   * From here to the end, every method throws NotImplementedException. Since it compiles in
   * methods with no throws clause, it is unchecked. A caller that catches only a declared checked
   * type such as LoggableException, SecUserException, SQLException or EntityException will not
   * intercept it.
   */
  public void addRegistrarNote(DBconnection pConn, long pAssetID, long pUserID,
                               String pNotes)
  {
    throw new NotImplementedException();
  }

  public void addRegistrarNote(long pAssetID, long pUserID, String pNotes)
  {
    throw new NotImplementedException();
  }

  /**
   * No Asset is ever produced by this class: every assetCreate, get and findAsset overload throws.
   * Any Asset a caller needs must come from an override.
   */
  public Asset assetCreate(DBconnection pConn, long pUserID, String pName,
                           String pVersion, long pAssetTypeID) throws Exception
  {
    throw new NotImplementedException();
  }

  public Asset assetCreate(DBconnection pConn, String pAssetXML,
                           long pUserID) throws Exception
  {
    throw new NotImplementedException();
  }

  /**
   * pClone and pSynchCas are never examined. Unlike getXML and getFileType, the get overloads
   * throw even when they are given a connection.
   */
  public Asset get(DBconnection pConn, long pId, long pUserid, boolean pClone,
                   boolean pSynchCas) throws Exception
  {
    throw new NotImplementedException();
  }

  public Asset get(long pId, long pUserid, boolean pClone) throws Exception
  {
    throw new NotImplementedException();
  }

  public Asset get(long pId, long pUserid) throws Exception
  {
    throw new NotImplementedException();
  }

  public Asset get(DBconnection conn, long id, long userid) throws Exception
  {
    throw new NotImplementedException();
  }

  public LogEntry[] getRegistrarNotes(DBconnection pConn, long pAssetID)
  {
    throw new NotImplementedException();
  }

  public LogEntry[] getRegistrarNotes(long pAssetID)
  {
    throw new NotImplementedException();
  }

  /**
   * This starts the user-account operations: lookup by name, lockout, password checks, loading and
   * saving SecUser, and container-name lookup. Every one of them throws, so no ISecUser or SecUser
   * is ever returned.
   */
  public ISecUser loadUserByUsername(String username) throws LoggableException
  {
    throw new NotImplementedException();
  }

  public ISecUser loadUserByUsername(DBconnection conn,
                                     String username) throws LoggableException
  {
    throw new NotImplementedException();
  }

  public void lockout(long secUserID) throws LoggableException
  {
    throw new NotImplementedException();
  }

  public void lockout(DBconnection conn, long secUserID) throws LoggableException
  {
    throw new NotImplementedException();
  }

  /**
   * The password is never compared and showInactive has no effect.
   */
  public SecUser loadUserByUsernamePassword(String username, String password,
                                            boolean showInactive) throws
    LoggableException
  {
    throw new NotImplementedException();
  }

  /**
   * newSecUser is never filled in or returned, because the method throws before it is used.
   */
  public SecUser loadUserByUsernamePassword(String username, String password,
                                            boolean showInactive,
                                            SecUser newSecUser) throws
    LoggableException
  {
    throw new NotImplementedException();
  }

  public SecUser loadUserByUsernamePassword(DBconnection conn, String username,
                                            String password,
                                            boolean showInactive) throws
    LoggableException
  {
    throw new NotImplementedException();
  }

  public SecUser loadUserByUsernamePassword(DBconnection conn, String username,
                                            String password,
                                            boolean showInactive,
                                            SecUser newSecUser) throws
    LoggableException
  {
    throw new NotImplementedException();
  }

  /**
   * load is overloaded by cache and active-only flags, but every form throws the same way whatever
   * the flags are.
   */
  public SecUser load(long id) throws LoggableException
  {
    throw new NotImplementedException();
  }

  public SecUser load(long id, boolean showActiveOnly) throws LoggableException
  {
    throw new NotImplementedException();
  }

  public SecUser load(long id, boolean showActiveOnly,
                      boolean retrieveFromCache) throws LoggableException
  {
    throw new NotImplementedException();
  }

  public SecUser load(DBconnection conn, long id,
                      boolean showActiveOnly) throws LoggableException
  {
    throw new NotImplementedException();
  }

  /**
   * Declares SecUserException, yet what it actually throws is the unchecked
   * NotImplementedException.
   */
  public SecUser save(SecUser secUser) throws SecUserException, LoggableException
  {
    throw new NotImplementedException();
  }

  public SecUser save(DBconnection conn,
                      SecUser secUser) throws SecUserException, LoggableException
  {
    throw new NotImplementedException();
  }

  /**
   * Even this string helper, which needs no connection or stored data, throws instead of computing
   * an answer.
   */
  public boolean containsChars(String s, String chars)
  {
    throw new NotImplementedException();
  }

  /**
   * Neither new-password argument is checked against the other. The method fails before producing
   * the String result.
   */
  public String changePassword(AuthToken authToken, long entSecUserID_ToModify,
                               String oldpassword, String newpassword0,
                               String newpassword1) throws LoggableException
  {
    throw new NotImplementedException();
  }

  public SecUser getUserByContainerUserName(String userName,
                                            boolean pCreateIfMissing) throws
    LoggableException
  {
    throw new NotImplementedException();
  }

  public SecUser getUserByContainerUserName(String userName) throws
    LoggableException
  {
    throw new NotImplementedException();
  }

  public SecUser getUserByContainerUserName(DBconnection conn, String userName,
                                            boolean pCreateIfMissing) throws
    LoggableException
  {
    throw new NotImplementedException();
  }

  public SecUser getUserByUserName(String userName)
  {
    throw new NotImplementedException();
  }

  public SecUser getUserByUserName(DBconnection conn, String userName)
  {
    throw new NotImplementedException();
  }

  /**
   * Declares EntityException, but the parameter-driven query throws the unchecked exception
   * instead.
   */
  public List get(IParameterProvider pParameters) throws EntityException
  {
    throw new NotImplementedException();
  }

  public List getIds(IParameterProvider pParameters) throws EntityException
  {
    throw new NotImplementedException();
  }

  /**
   * With no cache held, removal still throws rather than being a no-op.
   */
  public void removeFromCache(DBconnection conn, Object key)
  {
    throw new NotImplementedException();
  }

  /**
   * clearCache throws as well, so a caller cannot reset this factory without overriding it.
   */
  public void clearCache()
  {
    throw new NotImplementedException();
  }

  public Asset get(long id) throws Exception
  {
    throw new NotImplementedException();
  }

  public Asset get(long id, boolean clone) throws Exception
  {
    throw new NotImplementedException();
  }

  public Asset get(DBconnection conn, long id) throws Exception
  {
    throw new NotImplementedException();
  }

  public Asset get(DBconnection conn, long id, boolean clone) throws Exception
  {
    throw new NotImplementedException();
  }

  /**
   * This no-argument form throws, while getAllAssetIDs(conn) quietly returns null.
   */
  public List getAllAssetIDs()
  {
    throw new NotImplementedException();
  }

  public List getAllAssetIDs(Integer pStatus, Long pAssetTypeId)
  {
    throw new NotImplementedException();
  }

  /**
   * Throws, unlike getXML(conn, id), which returns null.
   */
  public String getXML(long id) throws Exception
  {
    throw new NotImplementedException();
  }

  /**
   * The boolean result is never produced. Every saveAsset overload throws, including those with
   * forceinsert and pFireEvents.
   */
  public boolean saveAsset(Asset asset, long userid) throws Exception
  {
    throw new NotImplementedException();
  }

  public boolean saveAsset(DBconnection conn, Asset asset,
                           long userid) throws Exception
  {
    throw new NotImplementedException();
  }

  public boolean saveAsset(Asset asset, long userid,
                           boolean forceinsert) throws Exception
  {
    throw new NotImplementedException();
  }

  public boolean saveAsset(DBconnection conn, Asset asset, long userid,
                           boolean forceinsert) throws Exception
  {
    throw new NotImplementedException();
  }

  /**
   * Throws, whereas the DBconnection overload returns null.
   */
  public FileType getFileType(long id) throws Exception
  {
    throw new NotImplementedException();
  }

  /**
   * The connectionless workflow transitions (assign, unassign, register, unregister, submit,
   * accept and unaccept) all throw, in every overload.
   */
  public void unassign(long assetid, long updatedByID) throws Exception
  {
    throw new NotImplementedException();
  }

  public void assign(long assetid, long userid) throws Exception
  {
    throw new NotImplementedException();
  }

  public void assign(long assetid, long userid, long pUpdatedByID) throws Exception
  {
    throw new NotImplementedException();
  }

  public void unregister(long assetid) throws Exception
  {
    throw new NotImplementedException();
  }

  public void unregister(DBconnection pConn, long assetid) throws Exception
  {
    throw new NotImplementedException();
  }

  public void register(long assetid, long userid) throws Exception
  {
    throw new NotImplementedException();
  }

  public void register(DBconnection conn, long assetid, long userid) throws Exception
  {
    throw new NotImplementedException();
  }

  /**
   * Takes a connection yet throws, unlike the quiet submit(conn, assetid, userid).
   */
  public void unsubmit(DBconnection conn, long assetid,
                       long pUpdatedByID) throws Exception
  {
    throw new NotImplementedException();
  }

  public void submit(long assetid, long userid) throws Exception
  {
    throw new NotImplementedException();
  }

  public void submit(long assetid, long userid, long pUpdatedByID) throws Exception
  {
    throw new NotImplementedException();
  }

  public void unaccept(long assetid, long pUpdatedByID) throws Exception
  {
    throw new NotImplementedException();
  }

  public void unaccept(DBconnection conn, long assetid, long pUpdatedByID,
                       boolean pFireEvents) throws Exception
  {
    throw new NotImplementedException();
  }

  /**
   * Throws despite the connection, whereas acceptSubmission with a connection is a no-op.
   */
  public void accept(DBconnection conn, long assetid, long userid) throws Exception
  {
    throw new NotImplementedException();
  }

  public void accept(long assetid, long userid) throws Exception
  {
    throw new NotImplementedException();
  }

  public void accept(long assetid, long userid, long pUpdatedByID) throws Exception
  {
    throw new NotImplementedException();
  }

  public void accept(DBconnection conn, long assetid, long userid,
                     long pUpdatedByID) throws Exception
  {
    throw new NotImplementedException();
  }

  /**
   * Without a connection, setStatus throws.
   */
  public void setStatus(long assetid, ActiveStatus status,
                        long pUpdatedByID) throws Exception
  {
    throw new NotImplementedException();
  }

  /**
   * This no-connection form throws, while the three DBconnection acceptSubmission overloads are
   * empty.
   */
  public void acceptSubmission(long assetid, long userid) throws Exception
  {
    throw new NotImplementedException();
  }

  public void acceptSubmission(long assetid, long userid,
                               boolean isFullSubmit) throws Exception
  {
    throw new NotImplementedException();
  }

  /**
   * Throws, while both DBconnection rejectSubmission overloads do nothing.
   */
  public void rejectSubmission(long assetid, long userid, String rejectionReason,
                               long pUpdatedByID) throws Exception
  {
    throw new NotImplementedException();
  }

  /**
   * No asset list is ever returned for a user.
   */
  public List getAssetsByUser(long userID)
  {
    throw new NotImplementedException();
  }

  public List getAssetsByUser(DBconnection conn, long userID)
  {
    throw new NotImplementedException();
  }

  /**
   * Name-and-version existence checks throw in every form.
   */
  public boolean assetExists(String name, String version)
  {
    throw new NotImplementedException();
  }

  public boolean assetExists(DBconnection pConn, String name, String version)
  {
    throw new NotImplementedException();
  }

  public boolean assetExists(String name, String version, long excludeID)
  {
    throw new NotImplementedException();
  }

  public boolean assetExists(DBconnection pConn, String name, String version, long excludeID)
  {
    throw new NotImplementedException();
  }

  /**
   * Unlike assetExists(pConn, pID), which returns false, the id-only form throws.
   */
  public boolean assetExists(long pID)
  {
    throw new NotImplementedException();
  }

  public Asset findAsset(String name, String version)
  {
    throw new NotImplementedException();
  }

  /**
   * Declares SQLException and Exception, but neither is thrown; the failure is unchecked.
   */
  public Asset findAsset(DBconnection pConn, String name, String version) throws SQLException, Exception
  {
    throw new NotImplementedException();
  }

  /**
   * pModifications is never applied to pLinkedEntity.
   */
  public IEntity modify(ISecUser mSecUser, ILinkedEntity pLinkedEntity, Map pModifications) throws EntityException
  {
    throw new NotImplementedException();
  }

  /**
   * Every overload throws, whatever includeRejected is.
   */
  public List getExtractedProjects(long assetID)
  {
    throw new NotImplementedException();
  }

  public List getExtractedProjects(DBconnection conn, long assetID)
  {
    throw new NotImplementedException();
  }

  public List getExtractedProjects(DBconnection conn, long assetID, boolean includeRejected)
  {
    throw new NotImplementedException();
  }

  /**
   * pCommitAfterSave in the three-argument form makes no difference, because no save or commit
   * happens.
   */
  public boolean saveAssetUsage(AssetUsage pAssetUsage)
  {
    throw new NotImplementedException();
  }

  public boolean saveAssetUsage(DBconnection conn, AssetUsage pAssetUsage)
  {
    throw new NotImplementedException();
  }

  public boolean saveAssetUsage(DBconnection conn, AssetUsage pAssetUsage,
                             boolean pCommitAfterSave)
  {
    throw new NotImplementedException();
  }

  /**
   * Throws, while loadAssetUsageTypes(conn) returns null.
   */
  public List loadAssetUsageTypes() throws Exception
  {
    throw new NotImplementedException();
  }

  public AssetUsageType loadAssetUsageType(long pID) throws Exception
  {
    throw new NotImplementedException();
  }

  /**
   * Throws, whereas the connection overload returns null.
   */
  public List assetUsageExists(long pAssetID, long pProjectID) throws Exception
  {
    throw new NotImplementedException();
  }

  /**
   * Throws, while the DBconnection forms return false.
   */
  public boolean newAssetUsageExists(long pAssetID, long pProjectID) throws Exception
  {
    throw new NotImplementedException();
  }

  public boolean newAssetUsageExists(long pAssetID, long pProjectID,
                                     long pExtractionID) throws Exception
  {
    throw new NotImplementedException();
  }

  public Asset assetCreate(long userID, String name, String version,
                           long assetTypeID) throws Exception
  {
    throw new NotImplementedException();
  }

  /**
   * No Results object is ever built, and pStrict has no effect.
   */
  public Results validate(DBconnection pConn, Object pObjectToValidate,
                          boolean pStrict)
  {
    throw new NotImplementedException();
  }

  public Results validate(Object pObjectToValidate, boolean pStrict)
  {
    throw new NotImplementedException();
  }

  /**
   * The List-returning getSubscribers overloads throw, whatever pViewAll is.
   */
  public List getSubscribers(long pAssetID) throws Exception
  {
    throw new NotImplementedException();
  }

  public List getSubscribers(DBconnection pConn, long pAssetID) throws Exception
  {
    throw new NotImplementedException();
  }

  public List getSubscribers(long pAssetID, boolean pViewAll) throws Exception
  {
    throw new NotImplementedException();
  }

  public List getSubscribers(DBconnection pConn, long pAssetID,
                             boolean pViewAll) throws Exception
  {
    throw new NotImplementedException();
  }

  /**
   * pAsset is never modified.
   */
  public void preProcessAssetFileAccessSettings(Asset pAsset)
  {
     throw new NotImplementedException();
  }

   /**
    * Neither the single-hash nor the multi-hash lookup returns a list.
    */
   public List getAssetsByHash(DBconnection pConn, String pHash)
   {
    throw new NotImplementedException();
   }

   public List getAssetsByHashes(DBconnection pConn, String[] pHash)
   {
    throw new NotImplementedException();
   }

   /**
    * The Asset-based getSubscribers overloads returning RbacRegistrySecUserBean arrays also throw,
    * with or without a connection.
    */
   public RbacRegistrySecUserBean[] getSubscribers(Asset pAsset, boolean pViewAll) throws Exception
   {
     throw new NotImplementedException();
   }

   public RbacRegistrySecUserBean[] getSubscribers(Asset pAsset) throws Exception
   {
     throw new NotImplementedException();
   }

   public RbacRegistrySecUserBean[] getSubscribers(DBconnection pConn, Asset pAsset, boolean pViewAll) throws Exception
   {
     throw new NotImplementedException();
   }


   public RbacRegistrySecUserBean[] getSubscribers(DBconnection pConn, Asset pAsset) throws Exception
   {
     throw new NotImplementedException();
   }

    /**
     * pHashInfo is never removed from anywhere.
     */
    public void removeHash(DBconnection pConn, SFIDInfo pHashInfo)
    {
       throw new NotImplementedException();
    }

   /**
    * Declares LoggableException but fails with the unchecked exception.
    */
   public void saveCAS(DBconnection pConn, Asset pAsset) throws LoggableException
   {
    throw new NotImplementedException();
   }

   /**
    * pFireEvents has no effect in any overload below, since each one throws first.
    */
   public void accept(DBconnection conn, long assetid, long userid, boolean pFireEvents) throws Exception
   {
       throw new NotImplementedException();
   }

   public void accept(DBconnection conn, long assetid, long userid, long pUpdatedByID, boolean pFireEvents) throws Exception
   {
       throw new NotImplementedException();
   }

   public void accept(long assetid, long userid, long pUpdatedByID, boolean pFireEvents) throws Exception
   {
       throw new NotImplementedException();
   }

   public void acceptSubmission(long assetid, long userid, boolean isFullSubmit, boolean pFireEvents) throws Exception
   {
       throw new NotImplementedException();
   }

   public void assign(long assetid, long userid, boolean pFireEvents) throws Exception
   {
       throw new NotImplementedException();
   }

   public void assign(long assetid, long userid, long pUpdatedByID, boolean pFireEvents) throws Exception
   {
       throw new NotImplementedException();
   }

   public void register(DBconnection conn, long assetid, long userid, boolean pFireEvents) throws Exception
   {
       throw new NotImplementedException();
   }

   public void register(long assetid, long userid, boolean pFireEvents) throws Exception
   {
       throw new NotImplementedException();
   }

   public void rejectSubmission(long assetid, long userid, String rejectionReason,
                                long pUpdatedByID, boolean pFireEvents) throws Exception
   {
       throw new NotImplementedException();
   }

   public void setStatus(long assetid, ActiveStatus status, long pUpdatedByID, boolean pFireEvents) throws Exception
   {
       throw new NotImplementedException();
   }

   /**
    * Unlike the quiet setStatus(conn, assetid, status, pUpdatedByID), this overload throws.
    */
   public void setStatus(DBconnection pConn, long assetid, ActiveStatus status, long pUpdatedByID, boolean pFireEvents) throws Exception
   {
       throw new NotImplementedException();
   }

   public void submit(long assetid, long userid, boolean pFireEvents) throws Exception
   {
       throw new NotImplementedException();
   }

   public void submit(long assetid, long userid, long pUpdatedByID, boolean pFireEvents) throws Exception
   {
       throw new NotImplementedException();
   }

   /**
    * Throws, even though the three-argument connection form of submit is empty.
    */
   public void submit(DBconnection pConn, long assetid, long userid, long pUpdatedByID, boolean pFireEvents) throws Exception
   {
       throw new NotImplementedException();
   }

   public void unaccept(long assetid, long pUpdatedByID, boolean pFireEvents) throws Exception
   {
       throw new NotImplementedException();
   }

   public void unassign(long assetid, long updatedByID, boolean pFireEvents) throws Exception
   {
       throw new NotImplementedException();
   }

   public void unregister(long assetid, boolean pFireEvents) throws Exception
   {
       throw new NotImplementedException();
   }

   public void unsubmit(long assetid, long pUpdatedByID, boolean pFireEvents) throws Exception
   {
       throw new NotImplementedException();
   }

   /**
    * Both unsubmit forms with a connection throw.
    */
   public void unsubmit(DBconnection pConn, long assetid, long pUpdatedByID, boolean pFireEvents) throws Exception
   {
       throw new NotImplementedException();
   }

   public boolean saveAsset(Asset asset, long userid, boolean forceinsert, boolean pFireEvents) throws Exception
   {
       throw new NotImplementedException();
   }

   /**
    * This is the widest saveAsset form, and it throws like the rest.
    */
   public boolean saveAsset(DBconnection conn, Asset asset, long userid, boolean forceinsert, boolean pFireEvents) throws Exception
   {
       throw new NotImplementedException();
   }
}
