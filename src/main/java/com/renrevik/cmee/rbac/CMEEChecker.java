/*
 * Static permission checks for application-wide areas rather than single assets. Each check builds
 * a one-element context list ("cmee", "securityTool" or "systemAdministration") and asks
 * RBACHelper whether the user holds the named permission there. Overloads taking an ISecUser read
 * its id and delegate to the id form where one exists. isAdmin works differently: it looks up the
 * user's role holder and tests for the admin role.
 */
package com.renrevik.cmee.rbac;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.geneva.rbac.base.IPermissionType;
import com.renrevik.geneva.rbac.base.IRoleHolder;
import com.renrevik.geneva.rbac.base.RBACHelper;
import com.renrevik.geneva.rbac.base.RoleType;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CMEEChecker implements IPermissionType {

  /**
   * Fetched once when the class loads; only isAdmin reads it, while the other checks call
   * RBACHelper.getInstance directly.
   */
  private static RBACHelper rbacHelper;
  static {
    rbacHelper = RBACHelper.getInstance();
  }

  /**
   * A fresh list on each call, so a caller changing it cannot affect later checks.
   */
  private static List getCmeeRoleContextList() {
    List lListRoleContexts = new LinkedList();
    lListRoleContexts.add("cmee");
    return lListRoleContexts;
  }
  
  
  /**
   * Public, unlike the "cmee" builder, so other classes can reuse the security tool context.
   */
  public static List getSecurityToolRoleContextList() {
    List lListRoleContexts = new LinkedList();
    lListRoleContexts.add("securityTool");
    return lListRoleContexts;
  }

  public static List getSystemAdministrationRoleContextList() {
    List lListRoleContexts = new LinkedList();
    lListRoleContexts.add("systemAdministration");
    return lListRoleContexts;
  }

  public static boolean canEdit(DBconnection pConn, ISecUser secUser) {
    return RBACHelper.getInstance().hasPermission(pConn, 
      secUser.getID(), 
      getCmeeRoleContextList(), 
      "edit");
  }

  public static boolean canEditSecurity(DBconnection pConn, ISecUser secUser) {
    return RBACHelper.getInstance().hasPermission(pConn, 
      secUser.getID(), 
      getSecurityToolRoleContextList(), 
      "edit");
  }

  public static boolean canViewSecurity(DBconnection pConn, ISecUser secUser) {
    return RBACHelper.getInstance().hasPermission(pConn, 
      secUser.getID(), 
      getSecurityToolRoleContextList(), 
      "view");
  }
  
  public static boolean canEditSystemAdministration(DBconnection pConn, ISecUser secUser) {
    return RBACHelper.getInstance().hasPermission(pConn, 
      secUser.getID(), 
      getSystemAdministrationRoleContextList(), 
      "edit");
  }

  
  public static boolean canEditRepositoryHosts(DBconnection pConn, ISecUser secUser) {
    return RBACHelper.getInstance().hasPermission(pConn, 
      secUser.getID(), 
      getCmeeRoleContextList(), 
      "editRepositoryHosts");
  }
  
  public static boolean canEditAssetTypes(DBconnection pConn, ISecUser secUser) {
    return canEditAssetTypes(pConn, secUser.getID());
  }

  public static boolean canEditAssetTypes(DBconnection pConn, long secUserID) {
    return RBACHelper.getInstance().hasPermission(pConn, secUserID, getCmeeRoleContextList(), "editAssetType");
  }
  
  public static boolean canLaunchAssetEditor(DBconnection pConn, ISecUser secUser) {
    return canLaunchAssetEditor(pConn, secUser.getID());
  }
  
  public static boolean canLaunchAssetEditor(DBconnection pConn, long secUserID) {
    return RBACHelper.getInstance().hasPermission(pConn, secUserID, getCmeeRoleContextList(), "launchAssetEditor");
  }  
  
  public static Map getPermissions(ISecUser cmeeSecUser) {
    // Aggregates permissions over "cmee" only, with no connection argument.
    return RBACHelper.getInstance().getAggregatedPermissions(cmeeSecUser.getID(), getCmeeRoleContextList());
  }

  public static boolean isAdmin(ISecUser pSecUser) {
    // The user counts as admin whenever the role holder reports any non-null role type for the
    // admin role.
    IRoleHolder lRoleHolder = rbacHelper.getRoleHolder(pSecUser.getID(), true);  
    RoleType lType = lRoleHolder.getRoleType(RBACHelper.getInstance().getAdminRole());
    if (lType != null) {
      return true;
    }
    return false;
  }
}
