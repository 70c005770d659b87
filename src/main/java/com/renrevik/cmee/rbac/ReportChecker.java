/*
 * Checks whether a user may view reports, using the single "reportTool" context with RBACHelper.
 */
package com.renrevik.cmee.rbac;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.geneva.rbac.base.RBACHelper;

import java.util.LinkedList;
import java.util.List;

public class ReportChecker{

  public static String gViewPermission="view";

  private static RBACHelper rbacHelper;
  static{
    rbacHelper=RBACHelper.getInstance();
  }

  /**
   * @return The role context list holding the report tool context
   */
  private static List getRoleContextList(){
    List lListRoleContexts=new LinkedList();
    lListRoleContexts.add("reportTool");
    return lListRoleContexts;
  }

  /**
   * Reads the user's id directly, so a null user throws here.
   */
  public static boolean canView(DBconnection pConn, ISecUser secUser){
    return rbacHelper.hasPermission(pConn, secUser.getID(), getRoleContextList(), "view");
  }
}
