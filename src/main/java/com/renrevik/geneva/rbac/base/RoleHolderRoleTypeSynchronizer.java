/*
 * Brings the role types of one user's role holder into line with a given source: a list of names,
 * the roles the servlet container reports for the request, or the application's default role
 * types. Each method fetches the holder from the RBACHelper singleton, passes it through modify,
 * changes the object that modify returns and then commits that same object. The holder that is
 * changed and committed is always the one returned by modify, so that order must be kept.
 */
package com.renrevik.geneva.rbac.base;

import com.renrevik.geneva.util.interfaces.IRoleTypeSynchronizer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class RoleHolderRoleTypeSynchronizer implements IRoleTypeSynchronizer {

    public void synch(long pSecUserId, List pListRoleTypeNames, boolean pAddDefaultRoleTypes, boolean pIgnoreCase, boolean pAllowHiearchicalRoleTypes, boolean pAutoCreateRoleTypeIfMissing) {

        RoleHolder lRoleHolder = null;
        Iterator lIterator = null;
        RoleType lRoleType = null;

        // When defaults are wanted, their names are appended to the caller's list in place. The
        // list must therefore be modifiable, and the caller sees the extra names afterwards. A
        // name already in the list is appended again, and no duplicate check happens here.
        if (pAddDefaultRoleTypes) {
            lIterator = RBACHelper.getInstance().getDefaultRoleTypes().values().iterator();
            while (lIterator.hasNext()) {
                lRoleType = (RoleType) lIterator.next();
                pListRoleTypeNames.add(lRoleType.getName());
            }
        }
        lRoleHolder = (RoleHolder) RBACHelper.getInstance().getRoleHolder(pSecUserId, true);
        lRoleHolder = (RoleHolder) RBACHelper.getInstance().modify(lRoleHolder);
        lRoleHolder.synchRoleTypes(pListRoleTypeNames, pIgnoreCase, pAllowHiearchicalRoleTypes, pAutoCreateRoleTypeIfMissing);
        RBACHelper.getInstance().commit(lRoleHolder);
    }

    /**
     * Synch role holders roles with the declared roles in the application<br>
     * server, based on the http servlet request
     * @param pSecUserId long the id of the role holder
     * @param pHttpServletRequest HttpServletRequest the http servlet request
     */
    public void synch(long pSecUserId, HttpServletRequest pHttpServletRequest) {

        RoleHolder lRoleHolder = null;
        Iterator lIterator = null;
        RoleType lRoleType = null;
        List lRbacRoles = null;

        lRoleHolder = (RoleHolder) RBACHelper.getInstance().getRoleHolder(pSecUserId, true);
        lRoleHolder = (RoleHolder) RBACHelper.getInstance().modify(lRoleHolder);
        // Clearing first means any role type the request does not confirm is dropped. For example,
        // a user holding A and B whose request reports only B ends with B alone.
        lRoleHolder.clearRoleTypes();
        // The loop walks a copy of the helper's role types, not the map's own values view.
        lRbacRoles = new LinkedList(RBACHelper.getInstance().getRoleTypes().values());
        lIterator = lRbacRoles.iterator();
        while (lIterator.hasNext()) {
            lRoleType = (RoleType) lIterator.next();
            if (pHttpServletRequest.isUserInRole(lRoleType.getName())) {
                lRoleHolder.addRoleType(lRoleType.getName());
            }
        }
        RBACHelper.getInstance().commit(lRoleHolder);
    }

    /**
     * Add the default roles to the user
     * @param pSecUserId long
     * @param pClearExistingRoles boolean
     */
    public void addDefaultRolesToUser(long pSecUserId, boolean pClearExistingRoles) {
        RoleHolder lRoleHolder = null;
        lRoleHolder = (RoleHolder) RBACHelper.getInstance().getRoleHolder(pSecUserId, true);
        lRoleHolder = (RoleHolder) RBACHelper.getInstance().modify(lRoleHolder);
        lRoleHolder.addDefaultRolesTypes(pClearExistingRoles);
        RBACHelper.getInstance().commit(lRoleHolder);
    }
}
