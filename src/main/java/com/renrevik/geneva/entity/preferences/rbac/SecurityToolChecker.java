/*
 * Answers yes/no permission questions by passing the user's ID, a one-element role context list,
 * and one of four permission strings to RBACHelper.hasPermission, then returning its result
 * unchanged. The class holds no state, and each call builds a fresh context list. Users,
 * departments, role types and the "Cas" entities all share the same create, edit, delete and view
 * permissions, so a single grant covers that action for every entity kind.
 */
package com.renrevik.geneva.entity.preferences.rbac;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.geneva.rbac.base.RBACHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * This class does access control checks that are related to the security
 * tool, based on the user's permissions in the "securityTool" role context.
 */
public class SecurityToolChecker {
    /**
     * These names are the permission strings passed to hasPermission. The fields are public and
     * non-final, so reassigning one changes every check that uses it.
     */
    public static String PERM_CREATE                              = "create";
    public static String PERM_EDIT                                = "edit";
    public static String PERM_DELETE                              = "delete";
    public static String PERM_VIEW                                = "view";
    public static String PERM_ASSIGN_CUSTOM_ACCESS_SETTING_TO_ALL = "assignCustomAccessSettingToAll";

    /**
     * A new list is built on each call, so callers cannot share or alter a common context list.
     */
    private static List getRoleContextList() {
        List lListRoleContexts = new LinkedList();
        lListRoleContexts.add("securityTool");
        return lListRoleContexts;
    }

    public static boolean canAssignAccessSettingToAll(DBconnection pConn, ISecUser pSecUser) {
        return RBACHelper.getInstance().hasPermission(pConn, pSecUser.getID(), getRoleContextList(), PERM_ASSIGN_CUSTOM_ACCESS_SETTING_TO_ALL);
    }

    /**
     * Uses the shared create permission, so it returns the same answer as canCreateDepts,
     * canCreateRoleTypes and canCreateCas for the same user.
     */
    public static boolean canCreateUsers(DBconnection pConn, ISecUser pSecUser) {
        return RBACHelper.getInstance().hasPermission(pConn, pSecUser.getID(), getRoleContextList(), PERM_CREATE);
    }

    public static boolean canEditUsers(DBconnection pConn, ISecUser pSecUser) {
        return RBACHelper.getInstance().hasPermission(pConn, pSecUser.getID(), getRoleContextList(), PERM_EDIT);
    }

    public static boolean canDeleteUsers(DBconnection pConn, ISecUser pSecUser) {
        return RBACHelper.getInstance().hasPermission(pConn, pSecUser.getID(), getRoleContextList(), PERM_DELETE);
    }

    public static boolean canViewUsers(DBconnection pConn, ISecUser pSecUser) {
        return RBACHelper.getInstance().hasPermission(pConn, pSecUser.getID(), getRoleContextList(), PERM_VIEW);
    }

    /**
     * Department checks reuse the user permissions; there are no department-specific permission
     * names.
     */
    public static boolean canCreateDepts(DBconnection pConn, ISecUser pSecUser) {
        return RBACHelper.getInstance().hasPermission(pConn, pSecUser.getID(), getRoleContextList(), PERM_CREATE);
    }

    public static boolean canEditDepts(DBconnection pConn, ISecUser pSecUser) {
        return RBACHelper.getInstance().hasPermission(pConn, pSecUser.getID(), getRoleContextList(), PERM_EDIT);
    }

    public static boolean canDeleteDepts(DBconnection pConn, ISecUser pSecUser) {
        return RBACHelper.getInstance().hasPermission(pConn, pSecUser.getID(), getRoleContextList(), PERM_DELETE);
    }

    public static boolean canViewDepts(DBconnection pConn, ISecUser pSecUser) {
        return RBACHelper.getInstance().hasPermission(pConn, pSecUser.getID(), getRoleContextList(), PERM_VIEW);
    }

    /**
     * Role type checks likewise reuse the create, edit, delete and view permissions that the user
     * checks use.
     */
    public static boolean canCreateRoleTypes(DBconnection pConn, ISecUser pSecUser) {
        return RBACHelper.getInstance().hasPermission(pConn, pSecUser.getID(), getRoleContextList(), PERM_CREATE);
    }

    public static boolean canEditRoleTypes(DBconnection pConn, ISecUser pSecUser) {
        return RBACHelper.getInstance().hasPermission(pConn, pSecUser.getID(), getRoleContextList(), PERM_EDIT);
    }

    public static boolean canDeleteRoleTypes(DBconnection pConn, ISecUser pSecUser) {
        return RBACHelper.getInstance().hasPermission(pConn, pSecUser.getID(), getRoleContextList(), PERM_DELETE);
    }

    public static boolean canViewRoleTypes(DBconnection pConn, ISecUser pSecUser) {
        return RBACHelper.getInstance().hasPermission(pConn, pSecUser.getID(), getRoleContextList(), PERM_VIEW);
    }

    /**
     * Session deletion shares the delete permission, so any user who can delete users can also
     * delete sessions.
     */
    public static boolean canDeleteSessions(DBconnection pConn, ISecUser pSecUser) {
        return RBACHelper.getInstance().hasPermission(pConn, pSecUser.getID(), getRoleContextList(), PERM_DELETE);
    }

    /**
     * The "Cas" checks follow the same mapping as users, departments and role types.
     */
    public static boolean canCreateCas(DBconnection pConn, ISecUser pSecUser) {
        return RBACHelper.getInstance().hasPermission(pConn, pSecUser.getID(), getRoleContextList(), PERM_CREATE);
    }

    public static boolean canEditCas(DBconnection pConn, ISecUser pSecUser) {
        return RBACHelper.getInstance().hasPermission(pConn, pSecUser.getID(), getRoleContextList(), PERM_EDIT);
    }

    public static boolean canDeleteCas(DBconnection pConn, ISecUser pSecUser) {
        return RBACHelper.getInstance().hasPermission(pConn, pSecUser.getID(), getRoleContextList(), PERM_DELETE);
    }

    public static boolean canViewCas(DBconnection pConn, ISecUser pSecUser) {
        return RBACHelper.getInstance().hasPermission(pConn, pSecUser.getID(), getRoleContextList(), PERM_VIEW);
    }
}
