/*
 * Answers role-based permission questions about assets by building a list of role context names
 * and passing it, with a permission name, to the shared RBACHelper. Asset-scoped lists hold the
 * asset's custom access settings when asset CAS is enabled, then the base "cmee" context. Download
 * checks append the file's security settings after that. Overloads that take ids load the user
 * through CMEESecUserFactory or the asset through AssetFactory, then delegate to the overloads
 * that take objects. Some checks combine two permissions, such as asset editing, which needs both
 * "edit" and "launchAssetEditor".
 */
package com.renrevik.cmee.rbac;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.FileInfo;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.geneva.rbac.base.RBACHelper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AssetChecker{

  /**
   * Base role context name: it is appended after the asset's own settings in each asset context
   * list built here, and it is the only context for checks not tied to a particular asset.
   */
  private static final String ASSET_BAS="cmee";

  /** The shared instance returned by getInstance */
  protected static AssetChecker mInstance=null;

  /**
   * Lazily creates the one shared instance; synchronized so two threads making the first call
   * cannot each create one. The class keeps no per-instance state, so the instance only groups the
   * methods.
   */
  public static synchronized AssetChecker getInstance(){
    if (mInstance==null){
      mInstance=new AssetChecker();
    }
    return mInstance;
  }

  /**
   * Aggregates the user's permissions over the "cmee" context alone, without looking at any asset;
   * the map is whatever RBACHelper returns.
   */
  public Map getAssetBasPermissions(long pSecUserId){
    Map lMapPermissions=null;

    List lListRoleContext=new LinkedList();
    lListRoleContext.add(ASSET_BAS);

    lMapPermissions=
        RBACHelper.getInstance().getAggregatedPermissions(pSecUserId, lListRoleContext);

    return lMapPermissions;
  }

  /**
   * Loads the asset and delegates; any exception from the load or the lookup is caught and
   * dropped, so the method then returns null and callers must check for it.
   */
  public Map getPermissions(DBconnection pConn, long pUserId, long pAssetId){
    Map lMapPermissions=null;
    try{

      Asset lAsset=null;
      lAsset=AssetFactory.getInstance().get(pConn, pAssetId);
      lMapPermissions=getPermissions(pUserId, lAsset);

    }catch (Exception e){
    }
    return lMapPermissions;
  }

  /**
   * Takes no connection, only the user id and the asset's context list; for example custom
   * settings [A, B] with asset CAS on give [A, B, cmee], and with it off just [cmee].
   */
  public Map getPermissions(long pUserId, Asset asset){
    Map lMapPermissions=null;
    lMapPermissions=
        RBACHelper.getInstance().getAggregatedPermissions(pUserId, getRoleContextList(asset));

    return lMapPermissions;
  }

  /**
   * This method determines if this secure user is allowed to approve tabs
   * @param pConn
   * @param pSecUser The secure user in question
   * @return True means they can, False means they can not
   */
  public boolean canApproveTabs(DBconnection pConn, ISecUser pSecUser){
    // Checks "approve" in the base context only, ignoring any asset's own settings.
    return RBACHelper.getInstance().hasPermission(
        pConn,
        pSecUser.getID(),
        getAssetBas(),
        "approve");
  }

  /**
   * This method determines if this secure user is allowed to approve tabs for this asset.
   *
   * @param pConn
   * @param pSecUser The secure user in question
   * @param pAsset The asset to check the permission for
   * @return True means they can, False means they can not
   */
  public boolean canApproveTabs(DBconnection pConn, ISecUser pSecUser, Asset pAsset){
    return RBACHelper.getInstance().hasPermission(
        pConn,
        pSecUser.getID(),
        getRoleContextList(pAsset),
        "approve");
  }

  /**
   * This method determines if this secure user is allowed to approve tabs
   *
   * @param pConn
   * @param pSecUser The secure user in question
   * @param pAssetId The id of the asset in question
   * @return True means they can, False means they can not
   */
  public boolean canApproveTabs(DBconnection pConn, ISecUser pSecUser, long pAssetId)
      throws Exception{
    // The asset is loaded from its id first, so a failed load throws before any permission check
    // runs.
    return RBACHelper.getInstance().hasPermission(
        pConn,
        pSecUser.getID(),
        getRoleContextList(pConn, pAssetId),
        "approve");
  }

  public boolean canNotify(DBconnection pConn, ISecUser pSecUser){
    return RBACHelper.getInstance().hasPermission(
        pConn,
        pSecUser.getID(),
        getAssetBas(),
        "notify");
  }

  public boolean canNotify(DBconnection pConn, ISecUser pSecUser, Asset pAsset){
    return RBACHelper.getInstance().hasPermission(
        pConn,
        pSecUser.getID(),
        getRoleContextList(pAsset),
        "notify");
  }

  /**
   * Both permissions are queried in the base context even when the first is false, and both must
   * hold.
   */
  public boolean canEdit(DBconnection pConn, long cmeeSecUserID){
    boolean lCanLaunchAssetEditor=RBACHelper.getInstance().hasPermission(
        pConn,
        cmeeSecUserID,
        getBasRoleContext(),
        "launchAssetEditor");
    boolean lCanEdit=RBACHelper.getInstance().hasPermission(
        pConn,
        cmeeSecUserID,
        getBasRoleContext(),
        "edit");
    return lCanLaunchAssetEditor && lCanEdit;
  }

  /**
   * This is not an asset permission but rather the entity check is located in the AssetChecker
   *
   * @param pConn
   * @param pUser
   * @return
   */
  public boolean canEvaluate(DBconnection pConn, ISecUser pUser){
    return canEvaluate(pConn, pUser.getID());
  }

  /**
   * This is not an asset permission but rather the entity check is located in the AssetChecker
   *
   * @param pConn
   * @param pUserId
   * @return
   */
  public boolean canEvaluate(DBconnection pConn, long pUserId){
    // Uses the "securityTool" context instead of the asset context, passed as a single name rather
    // than a list.
    return RBACHelper.getInstance().hasPermission(pConn, pUserId, "securityTool", "view");
  }

  public boolean canSubmit(DBconnection pConn, ISecUser cmeeSecUser){
    return RBACHelper.getInstance().hasPermission(
        pConn,
        cmeeSecUser.getID(),
        getAssetBas(),
        "submit");
  }

  public boolean canSubmit(DBconnection pConn, long userID){
    // Loads the user from the id, then runs the same base-context "submit" check.
    return canSubmit(pConn, CMEESecUserFactory.getInstance().load(pConn, userID));
  }

  public boolean canSubmit(DBconnection pConn, ISecUser cmeeSecUser, Asset asset){
    return RBACHelper.getInstance().hasPermission(
        pConn,
        cmeeSecUser.getID(),
        getRoleContextList(asset),
        "submit");
  }

  public boolean canSubmit(DBconnection pConn, long userID, Asset asset){
    return canSubmit(pConn, CMEESecUserFactory.getInstance().load(pConn, userID), asset);
  }

  public boolean canSubmit(DBconnection pConn, long userID, long assetID) throws Exception{
    // Chain: id to loaded asset, then to loaded user, then the asset-scoped "submit" check; load
    // failures surface as Exception.
    return canSubmit(pConn, userID, AssetFactory.getInstance().get(pConn, assetID));
  }

  public boolean canView(DBconnection pConn, ISecUser cmeeSecUser, Asset asset){
    return RBACHelper.getInstance().hasPermission(
        pConn,
        cmeeSecUser.getID(),
        getRoleContextList(asset),
        "view");
  }

  public boolean canView(DBconnection pConn, ISecUser cmeeSecUser){
    return RBACHelper.getInstance().hasPermission(
        pConn,
        cmeeSecUser.getID(),
        getAssetBas(),
        "view");
  }

  public boolean canView(DBconnection pConn, long userID, Asset asset){
    return canView(pConn, CMEESecUserFactory.getInstance().load(pConn, userID), asset);
  }

  public boolean canView(DBconnection pConn, long userID, long assetID) throws Exception{
    return canView(pConn, userID, AssetFactory.getInstance().get(pConn, assetID));
  }

  public boolean canView(DBconnection pConn, ISecUser cmeeSecUser, long assetID) throws Exception{
    return canView(pConn, cmeeSecUser, AssetFactory.getInstance().get(pConn, assetID));
  }

  /**
   * Only "edit" in the base context is checked here, while the asset-scoped edit overloads also
   * require "launchAssetEditor".
   */
  public boolean canEdit(DBconnection pConn, ISecUser cmeeSecUser){
    return RBACHelper.getInstance().hasPermission(
        pConn,
        cmeeSecUser.getID(),
        getAssetBas(),
        "edit");
  }

  public boolean canEdit(DBconnection pConn, ISecUser cmeeSecUser, Asset asset){
    return canEdit(pConn, cmeeSecUser.getID(), asset);
  }

  public boolean canEdit(DBconnection pConn, ISecUser cmeeSecUser, long assetID)
      throws Exception{
    return canEdit(pConn, cmeeSecUser, AssetFactory.getInstance().get(pConn, assetID));
  }

  /**
   * Builds the asset's context list twice, once per permission, and both "edit" and
   * "launchAssetEditor" must be granted on it. The ISecUser asset overloads end up here too.
   */
  public boolean canEdit(DBconnection pConn, long userID, Asset asset){
    boolean canEdit=RBACHelper.getInstance().hasPermission(
        pConn,
        userID,
        getRoleContextList(asset),
        "edit");
    boolean canLaunchAssetEditor=RBACHelper.getInstance().hasPermission(
        pConn,
        userID,
        getRoleContextList(asset),
        "launchAssetEditor");
    return canLaunchAssetEditor && canEdit;
  }

  public boolean canReview(DBconnection pConn, ISecUser cmeeSecUser, Asset asset){
    return RBACHelper.getInstance().hasPermission(
        pConn,
        cmeeSecUser.getID(),
        getRoleContextList(asset),
        "review");
  }

  public boolean canAccept(DBconnection pConn, long userID, Asset asset){
    return RBACHelper.getInstance().hasPermission(
        pConn,
        userID,
        getRoleContextList(asset),
        "accept");
  }

  public boolean canAccept(DBconnection pConn, long userID, long assetID) throws Exception{
    // Loads the asset through the three-argument get with false, unlike the two-argument get used
    // by canView and canSubmit.
    return canAccept(pConn, userID, AssetFactory.getInstance().get(pConn, assetID, false));
  }

  public boolean canRegister(DBconnection pConn, ISecUser cmeeSecUser, Asset asset){
    return RBACHelper.getInstance().hasPermission(
        pConn,
        cmeeSecUser.getID(),
        getRoleContextList(asset),
        "register");
  }

  public boolean canRegister(DBconnection pConn, long userID, long assetID) throws Exception{
    return canRegister(pConn,
        CMEESecUserFactory.getInstance().load(pConn, userID),
        AssetFactory.getInstance().get(pConn, assetID, false));
  }

  /**
   * Is the user allowed to extract files from any repository
   */
  public boolean canExtract(DBconnection pConn, ISecUser cmeeSecUser, Asset asset){
    return canExtract(pConn, cmeeSecUser.getID(), asset);
  }

  /**
   * Is the user allowed to extract files from any repository
   */
  public boolean canExtract(DBconnection pConn, long pUserId, Asset asset){
    return RBACHelper.getInstance().hasPermission(
        pConn,
        pUserId,
        getRoleContextList(asset),
        "extract");
  }

  public boolean canEditSecuritySettings(DBconnection pConn, long userID, Asset asset){
    return RBACHelper.getInstance().hasPermission(
        pConn,
        userID,
        getRoleContextList(asset),
        "editSecuritySettings");
  }

  public boolean canDownload(DBconnection pConn, long userID, Asset asset, long fileID)
      throws Exception{
    // Downloading needs "extract" on the asset's contexts first; only then is "download" checked
    // on the wider list that adds the file's settings, so without extract the answer is false
    // whatever the file's settings are. Example: asset contexts [A, cmee] and file settings [F]
    // with file CAS on give [A, cmee, F] for the download check.
    if (canExtract(pConn, userID, asset)){
      return RBACHelper.getInstance().hasPermission(
          pConn,
          userID,
          getRoleContextList(asset, fileID),
          "download");
    }
    return false;
  }

  public boolean canDownload(DBconnection pConn, long userID, long assetID, long fileID)
      throws Exception{
    return canDownload(pConn, userID, AssetFactory.getInstance().get(pConn, assetID, false), fileID);
  }

  /**
   * Collects users holding "launchAssetEditor" in the "cmee" context. Each id is cast to Long, and
   * users that load as null are left out, so the result can be shorter than the id list.
   */
  public List getLaunchAssetEditorPrivlegedUsers(DBconnection pConn){
    Iterator userIDs=null;
    Long userID=null;
    userIDs=RBACHelper.getInstance().getPrivilegedUsers(pConn, ASSET_BAS, "launchAssetEditor")
        .iterator();
    List cmeeSecUsers=new LinkedList();
    ISecUser cmeeSecUser;
    while (userIDs.hasNext()){
      userID=(Long)userIDs.next();
      cmeeSecUser=CMEESecUserFactory.getInstance().load(pConn, userID.longValue());
      if (cmeeSecUser!=null){
        cmeeSecUsers.add(cmeeSecUser);
      }
    }
    return cmeeSecUsers;
  }

  public boolean canView(DBconnection pConn, long pUserID, List pSecuritySettingNames)
      throws Exception{
    // The caller's names are copied before "cmee" is appended, so their list is not changed; a
    // null list throws from the LinkedList constructor.
    List lListCasNames=new LinkedList(pSecuritySettingNames);
    lListCasNames.add(ASSET_BAS);

    return RBACHelper.getInstance().hasPermission(
        pConn,
        pUserID,
        lListCasNames,
        "view");
  }

  public boolean canEdit(DBconnection pConn, long pUserID, List pSecuritySettingNames)
      throws Exception{
    List lListCasNames=new LinkedList(pSecuritySettingNames);
    lListCasNames.add(ASSET_BAS);

    // Both checks run on the same list, and the result needs "view" as well as "edit".
    boolean lCanView=RBACHelper.getInstance().hasPermission(
        pConn,
        pUserID,
        lListCasNames,
        "view");

    boolean lCanEdit=RBACHelper.getInstance().hasPermission(
        pConn,
        pUserID,
        lListCasNames,
        "edit");
    return lCanView && lCanEdit;
  }

  /**
   * A new list on each call, so callers may add to it freely; getBasRoleContext builds the same
   * one-element list publicly.
   */
  private List getAssetBas(){
    List lListRoleContetxs=new LinkedList();
    lListRoleContetxs.add(ASSET_BAS);
    return lListRoleContetxs;
  }

  public List getBasRoleContext(){
    List lListRoleContext=new LinkedList();
    lListRoleContext.add(ASSET_BAS);
    return lListRoleContext;
  }

  /**
   * Loads the asset with the two-argument get; any load exception propagates to the caller.
   */
  public List getRoleContextList(DBconnection pConn, long pAssetId) throws Exception{
    // get the asset
    Asset lAsset=AssetFactory.getInstance().get(pConn, pAssetId);

    return getRoleContextList(lAsset);
  }

  /**
   * Builds the role contexts for an asset: its custom access settings (when asset CAS is
   * enabled) followed by the base asset context.
   */
  public List getRoleContextList(Asset pAsset){
    List lListRoleContexts=null;

    // The CAS flag comes from RBACHelper; when it is off, the asset's custom settings are ignored
    // and the list holds only "cmee".
    if (RBACHelper.getInstance().isAssetCasEnabled()){
      // Copied into a new list so that appending "cmee" here, and file settings in the file
      // overload, never alters the asset's own collection.
      lListRoleContexts=new LinkedList(pAsset._getCustomAccessSettings());
    }
    else{
      lListRoleContexts=new LinkedList();
    }

    // The base context goes after any custom settings, so it ends the asset list.
    lListRoleContexts.add(ASSET_BAS);

    return lListRoleContexts;
  }

  /**
   * Builds the asset's role contexts plus the file's security settings when file CAS is enabled.
   */
  public List getRoleContextList(Asset pAsset, long pFileId){
    List lListRoleContexts=null;

    FileInfo lFileInfo=null;
    lListRoleContexts=getRoleContextList(pAsset);
    // The file is looked up in the asset before the flag is tested; an id the asset does not hold
    // yields null, and then only the asset contexts are returned.
    lFileInfo=pAsset.getFile(pFileId);

    if (lFileInfo!=null && RBACHelper.getInstance().isFileCasEnabled()){
      lListRoleContexts.addAll(lFileInfo._getSecuritySettings());
    }

    return lListRoleContexts;
  }

}
