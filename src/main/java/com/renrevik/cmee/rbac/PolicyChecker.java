/*
 * Decides whether a user may apply policies: "applyPolicy" is checked in the "policies" context,
 * and the asset form also requires "edit" on the asset's contexts as built by AssetChecker.
 */
package com.renrevik.cmee.rbac;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.geneva.rbac.base.RBACHelper;

public class PolicyChecker{

  /**
   * Passed to RBACHelper as a single context name rather than a list.
   */
  private static String POLICY_ROLECONTEXT_NAME="policies";

  public static boolean canApplyPolicy(DBconnection pConn, long userID){
    return canApplyPolicy(
        pConn,
        CMEESecUserFactory.getInstance().load(pConn, userID));
  }

  public static boolean canApplyPolicy(DBconnection pConn, ISecUser cmeeSecUser){
    return RBACHelper.getInstance().hasPermission(
        pConn,
        cmeeSecUser.getID(),
        POLICY_ROLECONTEXT_NAME,
        "applyPolicy");
  }

  /**
   * The && short-circuits, so the asset edit check runs only when "applyPolicy" was granted; this
   * edit check does not also ask for "launchAssetEditor" as AssetChecker.canEdit does.
   */
  public static boolean canApplyPolicy(DBconnection pConn, long pUserId, Asset pAsset){
    boolean lCanApplyPolicy=false;

    // verify operation is enabled.
    lCanApplyPolicy=RBACHelper.getInstance().hasPermission(
        pConn,
        pUserId,
        POLICY_ROLECONTEXT_NAME,
        "applyPolicy");

    // verify user can also edit the asset
    lCanApplyPolicy=lCanApplyPolicy &&
        RBACHelper.getInstance().hasPermission(
            pConn,
            pUserId,
            AssetChecker.getInstance().getRoleContextList(pAsset),
            "edit");

    return lCanApplyPolicy;
  }
}
