package com.renrevik.cmee.rbac;

import com.renrevik.cmee.entity.project.Project;
import com.renrevik.cmee.factory.ProjectFactory;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.geneva.rbac.base.RBACHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Every permission lookup here uses the single "projectTool" context. A Project argument narrows a
 * check only in canView, through membership.
 */
public class ProjectChecker{

  /**
   * The checks below pass the literal "view", not this field, so changing it does not change them.
   */
  public static String gViewPermission="view";

  private static RBACHelper rbacHelper;
  static{
    rbacHelper=RBACHelper.getInstance();
  }

  /**
   * @return The role context list holding the project tool context
   */
  private static List getRoleContextList(){
    List lListRoleContexts=new LinkedList();
    lListRoleContexts.add("projectTool");
    return lListRoleContexts;
  }

  /**
   * Returns the list of permissions and their values for the specified secure user.
   *
   * @param cmeeSecUser The user to check
   * @param project DOES NOT DO ANYTHING.
   * @return The mappings of permission names to enabled values. (true or false)
   */
  public static Map getPermissions(ISecUser cmeeSecUser, Project project){
    // The project is not used, so the result equals getPermissions(cmeeSecUser).
    return RBACHelper.getInstance().getAggregatedPermissions(
        cmeeSecUser.getID(),
        getRoleContextList());
  }

  public static Map getPermissions(ISecUser cmeeSecUser){
    return RBACHelper.getInstance().getAggregatedPermissions(
        cmeeSecUser.getID(),
        getRoleContextList());
  }

  /**
   * The project is loaded only to call an overload that ignores it. Loading exceptions still
   * propagate.
   */
  public static Map getPermissions(DBconnection pConn, ISecUser cmeeSecUser, long projectID)
      throws Exception{
    return getPermissions(
        cmeeSecUser,
        ProjectFactory.getInstance().getProject(pConn, projectID));
  }

  /**
   * Determines if the specified secure user has create project permissions.
   *
   * @param pConn
   * @param cmeeSecUser The user to check
   * @return <b>True</b> The user has create project permission
   * @return <b>False</b> The user does not have create project permission
   */
  public static boolean canCreate(DBconnection pConn, ISecUser cmeeSecUser){
    return rbacHelper.hasPermission(pConn, cmeeSecUser.getID(), getRoleContextList(),
        "create");
  }

  /**
   * Determines if the specified secure user has create project permissions.
   *
   * @param pConn
   * @param userID The user to check
   * @return <b>True</b> The user has create project permission
   * @return <b>False</b> The user does not have create project permission
   */
  public static boolean canCreate(DBconnection pConn, long userID){
    return canCreate(pConn, CMEESecUserFactory.getInstance().load(pConn, userID));
  }

  /**
   * @param pConn
   * @param cmeeSecUser The user to check
   * @param project
   * @return <b>True</b> The user has edit project permission
   * @return <b>False</b> The user does not have edit project permission
   */
  public static boolean canEdit(DBconnection pConn, ISecUser cmeeSecUser, Project project){
    // The project is not used; this gives the same result as canEdit(pConn, cmeeSecUser).
    return rbacHelper.hasPermission(pConn, cmeeSecUser.getID(), getRoleContextList(),
        "edit");
  }

  /**
   * @param pConn
   * @param userID The user to check
   * @param projectID
   * @return <b>True</b> The user has edit project permission
   * @return <b>False</b> The user does not have edit project permission
   */
  public static boolean canEdit(DBconnection pConn, long userID, long projectID){
    // Loads both the user and the project, although the project does not affect the result.
    return canEdit(pConn, CMEESecUserFactory.getInstance().load(pConn, userID),
        ProjectFactory.getInstance().getProject(pConn, projectID));
  }

  /**
   * Checks whether the user can edit projects.
   *
   * @param pConn
   * @param cmeeSecUser
   * @return If user can edit project.
   */
  public static boolean canEdit(DBconnection pConn, ISecUser cmeeSecUser){
    return rbacHelper.hasPermission(pConn, cmeeSecUser.getID(), getRoleContextList(),
        "edit");
  }

  public static boolean canEdit(DBconnection pConn, long userID){
    return canEdit(pConn, CMEESecUserFactory.getInstance().load(pConn, userID));
  }

  /**
   * Determines if the specified secure user has view project permissions on the specifed project.
   * A user may view any project they are a member of.
   *
   * @param pConn
   * @param cmeeSecUser The user to check
   * @param project The project to check
   * @return <b>True</b> the user ahs view project permission, or the user is a project user.
   * @return <b>False</b> The user does not have view project permission and is not a project user.
   */
  public static boolean canView(DBconnection pConn, ISecUser cmeeSecUser, Project project){
    // Membership grants view before any RBAC lookup. A member is allowed even without the view
    // permission.
    if (ProjectFactory.getInstance().isUserInProject(pConn, project.getID(), cmeeSecUser.getID())){
      return true;
    }
    return rbacHelper.hasPermission(pConn, cmeeSecUser.getID(), getRoleContextList(),
        "view");
  }

  public static boolean canView(DBconnection pConn, ISecUser cmeeSecUser, long projectID){
    return canView(pConn, cmeeSecUser, ProjectFactory.getInstance().getProject(pConn, projectID));
  }

  public static boolean canView(DBconnection pConn, ISecUser cmeeSecUser){
    // A null user gives false here. The other overloads call getID on the user directly.
    if (cmeeSecUser!=null){
      return rbacHelper.hasPermission(pConn, cmeeSecUser.getID(), getRoleContextList(),
          "view");
    }
    else{
      return false;
    }
  }

  /**
   * @param pConn
   * @param cmeeSecUser The user to check
   * @param project
   * @return <b>True</b> The user has apply template permission
   * @return <b>False</b> The user does not have apply template permission
   */
  public static boolean canApplyTemplate(DBconnection pConn, ISecUser cmeeSecUser, Project project){
    // The project is not used; this gives the same result as the two-argument canApplyTemplate.
    return rbacHelper.hasPermission(pConn, cmeeSecUser.getID(), getRoleContextList(),
        "applyTemplate");
  }

  public static boolean canApplyTemplate(DBconnection pConn, ISecUser cmeeSecUser, long projectID){
    return canApplyTemplate(pConn, cmeeSecUser, ProjectFactory.getInstance().getProject(pConn, projectID));
  }

  public static boolean canApplyTemplate(DBconnection pConn, ISecUser cmeeSecUser){
    return rbacHelper.hasPermission(pConn, cmeeSecUser.getID(), getRoleContextList(),
        "applyTemplate");
  }
}
