/*
 * Serves user account operations (create, read, update, status changes, search, and adding or
 * removing roles) from one lazily created shared instance. Most calls follow the same path:
 * validate the auth token, open a connection from it, and check the caller's user permission
 * through SecurityToolChecker. They then read or write users through CMEESecUserFactory and role
 * holders through RBACHelper, and wrap the result in RbacRegistrySecUserBean. Failures come back
 * as OpenAPIException with an OAPIMessages code, and a finally block passes the connection to
 * cleanupConnection. All five status changes go through modifyUserStatus, and passwords are
 * digested only after validation has seen the plain text.
 */
package com.renrevik.cmee.openapi.service.subsystem;

import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.databeans.RbacRegistrySecUserBean;
import com.renrevik.cmee.openapi.databeans.RoleTypeBean;
import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.cmee.openapi.query.UserCriteria;
import com.renrevik.cmee.secureuser.CMEESecUser;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.crypto.EncryptedPassword;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.department.Department;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.secureuser.SecUser;
import com.renrevik.exception.LoggableException;
import com.renrevik.framework.exception.OpenAPIException;
import com.renrevik.geneva.entity.preferences.rbac.SecurityToolChecker;
import com.renrevik.geneva.errors.EntityException;
import com.renrevik.geneva.rbac.base.IPersistable;
import com.renrevik.geneva.rbac.base.IRoleHolder;
import com.renrevik.geneva.rbac.base.RBACHelper;
import com.renrevik.geneva.rbac.base.RoleHolder;
import com.renrevik.geneva.rbac.base.RoleType;
import com.renrevik.geneva.util.interfaces.IParameterProvider;
import com.renrevik.util.Results;

import java.util.Iterator;
import java.util.List;

/**
 * Processes user primitives.
 */

public class UserSubsystem extends SubsystemBase {

    /**
     * Shared instance, created on first use; getInstance is synchronized so two threads calling it
     * first at the same time cannot each build one.
     */
    protected static UserSubsystem mInstance = null;

    public static synchronized UserSubsystem getInstance() {
        if (mInstance == null) {
            mInstance = new UserSubsystem();
        }
        return mInstance;
    }

    public RbacRegistrySecUserBean userCreate(AuthTokenBean pAuthToken,
                                              String pUserName,
                                              String pFirstName,
                                              String pLastName,
                                              String pEmail,
                                              String pPassword,
                                              boolean pMustChangePassword,
                                              boolean pPasswordNeverExpires,
                                              boolean pAssignDefaultRoles) throws OpenAPIException {

        // The token is checked before any connection is requested, so an invalid token never opens
        // a connection.
        this.validateAuthToken(pAuthToken);

        DBconnection lConn = null;

        try {

            lConn = this.getConnection(pAuthToken);

            // The permission check uses the caller resolved from the token and runs before any
            // user object is built.
            if (!SecurityToolChecker.canCreateUsers(lConn, this.getSecUser(pAuthToken))) {
                throw new OpenAPIException(OAPIMessages.ERR_USER_NO_PERMISSION);
            }

            RbacRegistrySecUserBean lRbacRegistrySecUserBean = null;
            CMEESecUser lCmeeSecUser = null;
            EncryptedPassword lEncryptedPassword = null;
            RoleHolder lRoleHolder = null;

            lCmeeSecUser = new CMEESecUser();
            lEncryptedPassword = new EncryptedPassword();
            lCmeeSecUser.setUserName(pUserName);
            lCmeeSecUser.setFirstname(pFirstName);
            lCmeeSecUser.setLastname(pLastName);
            lCmeeSecUser.setEmailAddress(pEmail);
            lCmeeSecUser.setPassword(pPassword);
            lCmeeSecUser.setMustChangePassword(pMustChangePassword);
            lCmeeSecUser.setPasswordNeverExpires(pPasswordNeverExpires);

            // Validation gets the plain-text password so password rules apply to what the caller
            // typed. The digest replaces it only once validation passes; digesting first would
            // validate the hash instead.
            Results lResults = CMEESecUserFactory.getInstance().validate(lConn, lCmeeSecUser, true);
            if (!lResults.isSuccess()) {
                // The validation messages travel in the exception text through
                // lResults.toString().
                throw new OpenAPIException(OAPIMessages.ERR_USER_UNABLE_TO_CREATE_NEW_USER,
                        "SEVERE", lResults.toString());
            }

            lCmeeSecUser.setPassword(lEncryptedPassword.digest(pPassword));
            // save's return value replaces the local object so that getID() below sees the stored
            // user's id.
            lCmeeSecUser = CMEESecUserFactory.getInstance().save(lConn, lCmeeSecUser);

            if (pAssignDefaultRoles) {
                // The role holder is fetched for the newly saved id, opened with modify, given the
                // default role types, and committed. A failure in this block is still reported as
                // ERR_USER_UNABLE_TO_CREATE_NEW_USER even though save has already run.
                lRoleHolder = (RoleHolder) RBACHelper.getInstance().getRoleHolder(lCmeeSecUser.getID(), true);
                lRoleHolder = (RoleHolder) RBACHelper.getInstance().modify(lRoleHolder);

                lRoleHolder.addDefaultRolesTypes(true);

                RBACHelper.getInstance().commit(lRoleHolder);
            }

            lRbacRegistrySecUserBean = new RbacRegistrySecUserBean(lCmeeSecUser);

            return lRbacRegistrySecUserBean;
        }
        catch (OpenAPIException oapie) {
            // An OpenAPIException (permission or validation) is logged and rethrown unchanged; any
            // other exception is logged and wrapped with the create-failure code.
            new LoggableException(oapie).log();
            throw oapie;
        }
        catch (Exception e) {
            new LoggableException(e).log();
            throw new OpenAPIException(OAPIMessages.ERR_USER_UNABLE_TO_CREATE_NEW_USER, e);
        }
        finally {
            // Runs on every path; if getConnection itself threw, cleanupConnection receives null.
            cleanupConnection(lConn);
        }
    }


    /**
     * Returns null when no user has that id, which callers must tell apart from an error.
     * Exceptions here are not logged, and failures use the ERR_AUTH_UNABLE_TO_RETRIEVE_USER code.
     */
    public RbacRegistrySecUserBean userRead(AuthTokenBean pAuthToken, long pId) throws OpenAPIException {

        this.validateAuthToken(pAuthToken);

        DBconnection lConn = null;

        try {

            lConn = this.getConnection(pAuthToken);

            if (!SecurityToolChecker.canViewUsers(lConn, this.getSecUser(pAuthToken))) {
                throw new OpenAPIException(OAPIMessages.ERR_USER_NO_PERMISSION);
            }

            CMEESecUser lCmeeSecUser = null;
            RbacRegistrySecUserBean lRbacRegistrySecUserBean = null;

            lCmeeSecUser = CMEESecUserFactory.getInstance().load(lConn, pId, false);
            // A missing user is a normal null result, not an exception.
            if (lCmeeSecUser == null) return null;

            lRbacRegistrySecUserBean = new RbacRegistrySecUserBean(lCmeeSecUser);

            return lRbacRegistrySecUserBean;
        }
        catch (OpenAPIException oe) {
            throw oe;
        }
        catch (Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_AUTH_UNABLE_TO_RETRIEVE_USER, e);
        }
        finally {
            cleanupConnection(lConn);
        }
    }


    /**
     * Looks up the user that belongs to the given auth token.
     *
     * @param pAuthToken                    AuthTokenBean
     * @return RbacRegistrySecUserBean
     * @throws OpenAPIException
     */
    public RbacRegistrySecUserBean userReadByAuthToken(AuthTokenBean pAuthToken) throws OpenAPIException {

        // No connection is opened and no permission check is made; the bean is built straight from
        // the user that getSecUser resolves for the token.
        this.validateAuthToken(pAuthToken);

        CMEESecUser lCmeeSecUser = null;
        RbacRegistrySecUserBean lRbacRegistrySecUserBean = null;

        try {
            ISecUser lSecUser = this.getSecUser(pAuthToken);
            lCmeeSecUser = new CMEESecUser(lSecUser);

        } catch (Exception e) {

            throw new OpenAPIException(OAPIMessages.ERR_AUTH_UNABLE_TO_RETRIEVE_USER, e);
        }

        if (lCmeeSecUser != null) {

            lRbacRegistrySecUserBean = new RbacRegistrySecUserBean(lCmeeSecUser);

            return lRbacRegistrySecUserBean;
        }

        return null;
    }


    /**
     * Overwrites the stored user's fields with the bean's string values, then replaces the user's
     * whole role set with the bean's role types. The returned bean is built from the in-memory
     * user after save, so it carries the digested password, not a fresh read.
     */
    public RbacRegistrySecUserBean userUpdate(AuthTokenBean pAuthToken, RbacRegistrySecUserBean pRbacRegistrySecUserBean) throws OpenAPIException {

        this.validateAuthToken(pAuthToken);

        RbacRegistrySecUserBean lRbacRegistrySecUserBean = null;
        CMEESecUser lCmeeSecUser = null;

        IRoleHolder lRoleHolder = null;
        RoleType lRoleType = null;

        EncryptedPassword lEncryptedPassword = null;

        String lPassword = null;

        Results lResults = null;

        RoleTypeBean lRoleTypeBean = null;

        DBconnection lConn = null;

        try {

            lConn = this.getConnection(pAuthToken);

            if (!SecurityToolChecker.canEditUsers(lConn, this.getSecUser(pAuthToken))) {
                throw new OpenAPIException(OAPIMessages.ERR_USER_NO_PERMISSION);
            }

            lEncryptedPassword = new EncryptedPassword();

            // Bean values are strings and are parsed here. A missing or non-numeric ID raises
            // NumberFormatException, which the generic catch wraps as
            // ERR_USER_UNABLE_TO_UPDATE_USER.
            long lId = Long.parseLong((String) pRbacRegistrySecUserBean.getValue("ID"));

            lCmeeSecUser = CMEESecUserFactory.getInstance().load(lConn, lId);

            // ACTIVE_STATUS must parse as an int; for example "1" becomes 1, and an empty string
            // fails the update.
            lCmeeSecUser.setActiveStatus(Integer.parseInt((String) pRbacRegistrySecUserBean.getValue("ACTIVE_STATUS")));
            lCmeeSecUser.setLastname((String) pRbacRegistrySecUserBean.getValue("LASTNAME"));
            lCmeeSecUser.setFirstname((String) pRbacRegistrySecUserBean.getValue("FIRSTNAME"));
            lCmeeSecUser.setUserName((String) pRbacRegistrySecUserBean.getValue("USERNAME"));
            lCmeeSecUser.setEmailAddress((String) pRbacRegistrySecUserBean.getValue("EMAIL"));
            // new Boolean(String) is true only for "true" in any letter case; "yes", "1" or null
            // all give false.
            lCmeeSecUser.setMustChangePassword(new Boolean((String) pRbacRegistrySecUserBean.getValue("MUST_CHANGE_PASSWORD")));
            lCmeeSecUser.setPasswordNeverExpires(new Boolean((String) pRbacRegistrySecUserBean.getValue("PASSWORD_NEVER_EXPIRES")));

            // Passwords with the "v1_" prefix are already digested
            lPassword = (String) pRbacRegistrySecUserBean.getValue("PASSWORD");
            // If PASSWORD is null, this call throws and the update fails. A prefixed value leaves
            // the loaded password in place; any other value is set in plain text so validation
            // below checks it.
            if (!lPassword.startsWith("v1_")) {
                lCmeeSecUser.setPassword(lPassword);
            }

            lCmeeSecUser.setPhoneNumber((String) pRbacRegistrySecUserBean.getValue("PHONENUMBER"));
            // The DEPARTMENTS value must already be a Department array, or the cast fails.
            lCmeeSecUser.setDepartments((Department[]) pRbacRegistrySecUserBean.getValue("DEPARTMENTS"));

            // validation happens here            
            lResults = CMEESecUserFactory.getInstance().validate(lConn, lCmeeSecUser, true);
            if (!lResults.isSuccess()) {
                throw new OpenAPIException(OAPIMessages.ERR_USER_UNABLE_TO_UPDATE_USER, "SEVERE", lResults.toString());
            }

            // Same prefix test as above; the plain password is replaced by its digest only after
            // validation has passed.
            if (!lPassword.startsWith("v1_")) {
                lCmeeSecUser.setPassword(lEncryptedPassword.digest(lPassword));
            }

            CMEESecUserFactory.getInstance().save(lConn, lCmeeSecUser);


            // Role Holder operation starts here
            lRoleHolder = RBACHelper.getInstance().getRoleHolder(lId, true);

            lRoleHolder = (IRoleHolder) RBACHelper.getInstance().modify((IPersistable) lRoleHolder);

            // Every existing role is removed first, so the bean's role list becomes the complete
            // new set. A null role list therefore leaves the user with no roles.
            lRoleHolder.clearRoleTypes();


            if (pRbacRegistrySecUserBean.getRoleTypes() == null) {

            } else  {
                // getRoleTypes() is called on every pass of the loop. Null entries and names that
                // getRoleType cannot resolve are skipped silently; for example, the names admin
                // and an unknown one yield only admin.
                for (int i = 0; i < pRbacRegistrySecUserBean.getRoleTypes().length; i++) {
                    lRoleTypeBean = pRbacRegistrySecUserBean.getRoleTypes()[i];
                    if (lRoleTypeBean != null) {
                        lRoleType = RBACHelper.getInstance().getRoleType(lRoleTypeBean.getName());
                        if (lRoleType != null) {
                            lRoleHolder.addRoleType(lRoleType.getName());
                        }
                    }
                }
            }

            // The role changes persist only at this commit; an exception before it leaves the role
            // holder uncommitted, although the user save above has already run.
            RBACHelper.getInstance().commit((IPersistable) lRoleHolder);
            // Role Holder operation ends here

        } catch (OpenAPIException oapie) {
            new LoggableException(oapie).log();
            throw oapie;
        }
        catch (Exception e) {
            new LoggableException(e).log();
            throw new OpenAPIException(OAPIMessages.ERR_USER_UNABLE_TO_UPDATE_USER, e);
        } finally {
            cleanupConnection(lConn);
        }


        if (lCmeeSecUser != null) {
            lRbacRegistrySecUserBean = new RbacRegistrySecUserBean(lCmeeSecUser);
            return lRbacRegistrySecUserBean;
        }

        return null;
    }


    /**
     * Shared by the status methods below: it checks edit permission, loads the user by id, sets
     * the given status, saves, and returns the saved user as a bean.
     */
    private RbacRegistrySecUserBean modifyUserStatus(AuthTokenBean pAuthToken, long pId, int pStatus) throws OpenAPIException {

        this.validateAuthToken(pAuthToken);

        DBconnection lConn = null;

        RbacRegistrySecUserBean lRbacRegistrySecUserBean = null;

        try {

            lConn = this.getConnection(pAuthToken);


            try {
                if (!SecurityToolChecker.canEditUsers(lConn, this.getSecUser(pAuthToken))) {
                    throw new OpenAPIException(OAPIMessages.ERR_USER_NO_PERMISSION);
                }

            } catch (OpenAPIException oex) {
                throw oex;
            } catch (Exception ex) {
                // A non-OpenAPIException from the permission check is rethrown as
                // LoggableException and handled by the outer catches.
                throw new LoggableException(ex);
            }

            CMEESecUser lCmeeSecUser = null;

            try {


                lCmeeSecUser = CMEESecUserFactory.getInstance().load(lConn, pId);

                if (lCmeeSecUser == null) {
                    // An unknown id is turned into an exception here, so the caller receives
                    // ERR_USER_UNABLE_TO_UPDATE_USER rather than null.
                    throw new RuntimeException("user id[" + pId + "] does not exist");
                }

                lCmeeSecUser.setActiveStatus(pStatus);

                lCmeeSecUser = CMEESecUserFactory.getInstance().save(lConn, lCmeeSecUser);

                lRbacRegistrySecUserBean = new RbacRegistrySecUserBean(lCmeeSecUser);

            } catch (Exception e) {
                new LoggableException(e).log();
                throw new OpenAPIException(OAPIMessages.ERR_USER_UNABLE_TO_UPDATE_USER, e);
            }

        } catch (OpenAPIException oe) {
            throw oe;
        } catch (Exception e) {
            new LoggableException(e).log();
            throw new OpenAPIException(OAPIMessages.ERR_USER_UNABLE_TO_UPDATE_USER, e);
        } finally {
            cleanupConnection(lConn);
        }

        return lRbacRegistrySecUserBean;
    }


    public RbacRegistrySecUserBean userDelete(AuthTokenBean pAuthToken, long pId) throws OpenAPIException {
        // A delete only sets STATUS_INACTIVE, exactly like userDeactivate; no row is removed.
        return modifyUserStatus(pAuthToken, pId, ISecUser.STATUS_INACTIVE);
    }

    public RbacRegistrySecUserBean userActivate(AuthTokenBean pAuthToken, long pId) throws OpenAPIException {
        return modifyUserStatus(pAuthToken, pId, ISecUser.STATUS_ACTIVE);
    }

    public RbacRegistrySecUserBean userDeactivate(AuthTokenBean pAuthToken, long pId) throws OpenAPIException {
        return modifyUserStatus(pAuthToken, pId, ISecUser.STATUS_INACTIVE);
    }

    public RbacRegistrySecUserBean userLockout(AuthTokenBean pAuthToken, long pId) throws OpenAPIException {
        return modifyUserStatus(pAuthToken, pId, ISecUser.STATUS_PASSWORD_LOCKED_OUT);
    }

    public RbacRegistrySecUserBean userUnapprove(AuthTokenBean pAuthToken, long pId) throws OpenAPIException {
        return modifyUserStatus(pAuthToken, pId, ISecUser.STATUS_UNAPPROVED);
    }

    /**
     * Returns an empty array, never null, when nothing matches. Note that a role-name criterion on
     * the caller's UserCriteria is rewritten in place.
     */
    public RbacRegistrySecUserBean[] userQuery(AuthTokenBean pAuthToken, UserCriteria pCriteria) throws OpenAPIException {

        this.validateAuthToken(pAuthToken);

        com.renrevik.db.DBconnection lConn = null;

        // The empty default is what is returned when the factory gives back null or an empty list.
        RbacRegistrySecUserBean[] lRbacRegistrySecUserBeans = new RbacRegistrySecUserBean[0];

        try {

            lConn = this.getConnection(pAuthToken);


            if (!SecurityToolChecker.canViewUsers(lConn, this.getSecUser(pAuthToken))) {
                throw new OpenAPIException(OAPIMessages.ERR_USER_NO_PERMISSION);
            }

            List lUsers = null;
            Iterator lIteratorUsers = null;

            IParameterProvider lSearchCriteria = null;

            SecUser lSecUser = null;
            CMEESecUser lCmeeSecUser = null;

            RbacRegistrySecUserBean lRbacRegistrySecUserBean = null;

            int i = 0;
            long id = 0L;
            // Replace the role name criteria with the role's id
            if (null != pCriteria  && pCriteria.getRoleCriteria() != null && pCriteria.getRoleCriteria().length() > 0) {


                // getRoleId returns 0 when no role has that name.
                id = this.getRoleId(lConn, pCriteria.getRoleCriteria());

                // Role terms already collected under "search.users.role" are cleared before the
                // name is replaced by an id.
                pCriteria.findSearchTerms("search.users.role").clear();

                if (id > 0) {

                    pCriteria.setRoleCriteria("" + id);

                } else {
                    // An unknown role name becomes "-1" instead of being dropped, so the search
                    // still carries a role filter.
                    pCriteria.setRoleCriteria("-1");
                }

            }

            lSearchCriteria = new com.renrevik.geneva.query.CriteriaParameterProvider(pCriteria);

            lUsers = CMEESecUserFactory.getInstance().get(lConn, lSearchCriteria);

            if (lUsers != null && lUsers.size() > 0) {

                // The array is sized to the list, and i fills it in list order.
                lRbacRegistrySecUserBeans = new RbacRegistrySecUserBean[lUsers.size()];

                for (lIteratorUsers = lUsers.iterator(); lIteratorUsers.hasNext();) {
                    lSecUser = (SecUser) lIteratorUsers.next();
                    lCmeeSecUser = new CMEESecUser(lSecUser);
                    lRbacRegistrySecUserBean = new RbacRegistrySecUserBean(lCmeeSecUser);
                    lRbacRegistrySecUserBeans[i++] = lRbacRegistrySecUserBean;
                }
            }

        } catch (OpenAPIException oex) {
            throw oex;
        } catch (Exception e) {
            new LoggableException(e).log();
            throw new OpenAPIException(OAPIMessages.ERR_USER_UNABLE_TO_QUERY_USERS, e);
        } finally {

            cleanupConnection(lConn);
        }

        return lRbacRegistrySecUserBeans;
    }


    /**
     * The first connection serves only the permission check and is released at 481, before any
     * role work. The role change itself goes through RBACHelper, and the final userRead opens its
     * own connection and also requires view permission.
     */
    public RbacRegistrySecUserBean userAddRole(AuthTokenBean pAuthToken, long pRbacRegistrySecUserBeanId, String pRoleName) throws OpenAPIException {


        RbacRegistrySecUserBean lRbacRegistrySecUserBean = null;
        IRoleHolder lRoleHolder = null;

        this.validateAuthToken(pAuthToken);

        com.renrevik.db.DBconnection lConn = null;


        try {

            lConn = this.getConnection(pAuthToken);


            if (!SecurityToolChecker.canEditUsers(lConn, this.getSecUser(pAuthToken))) {
                throw new OpenAPIException(OAPIMessages.ERR_USER_NO_PERMISSION);
            }

        } catch (OpenAPIException oex) {
            throw oex;
        } catch (Exception ex) {
            // Exceptions other than OpenAPIException from the permission check are rethrown as
            // LoggableException, not wrapped with a user error code.
            throw new LoggableException(ex);
        } finally {
            cleanupConnection(lConn);
        }


        try {

            // An unknown role name is an error here and ends as ERR_USER_UNABLE_TO_UPDATE_USER.
            if (RBACHelper.getInstance().getRoleType(pRoleName) == null) {
                throw new RuntimeException("Unable to add role [" + pRoleName + "] to user");
            }

            lRoleHolder = RBACHelper.getInstance().getRoleHolder(pRbacRegistrySecUserBeanId);

            if (lRoleHolder == null) {
                throw new RuntimeException("Unable to retrieve RoleHolder id [" + pRbacRegistrySecUserBeanId + "]");
            }

            lRoleHolder = (IRoleHolder) RBACHelper.getInstance().modify((IPersistable) lRoleHolder);

            lRoleHolder.addRoleType(pRoleName);

            RBACHelper.getInstance().commit((IPersistable) lRoleHolder);

            // Any OpenAPIException from userRead, such as a missing view permission, is caught
            // just below and rewrapped as ERR_USER_UNABLE_TO_UPDATE_USER.
            lRbacRegistrySecUserBean = this.userRead(pAuthToken, pRbacRegistrySecUserBeanId);

            return lRbacRegistrySecUserBean;

        } catch (Exception e) {

            new LoggableException(e).log();

            throw new OpenAPIException(OAPIMessages.ERR_USER_UNABLE_TO_UPDATE_USER, e);
        }

    }


    /**
     * Unlike userAddRole, an unknown role name is not an error: nothing changes and the method
     * returns null. Otherwise the role holder is changed and committed, and the user is reloaded
     * to build the result.
     */
    public RbacRegistrySecUserBean userRemoveRole(AuthTokenBean pAuthToken, long pRbacRegistrySecUserBeanId, String pRoleName) throws OpenAPIException {

        RbacRegistrySecUserBean lRbacRegistrySecUserBean = null;
        CMEESecUser lCmeeSecUser = null;

        IRoleHolder lRoleHolder = null;

        this.validateAuthToken(pAuthToken);

        com.renrevik.db.DBconnection lConn = null;
        
        try {

            lConn = this.getConnection(pAuthToken);

            try {

                if (!SecurityToolChecker.canEditUsers(lConn, this.getSecUser(pAuthToken))) {
                    throw new OpenAPIException(OAPIMessages.ERR_USER_NO_PERMISSION);
                }

            } catch (OpenAPIException oex) {
                throw oex;
            } catch (Exception ex) {
                throw new LoggableException(ex);
            }

            try {

                // Leaving this branch empty keeps lCmeeSecUser null, which produces the null
                // return at 571.
                if (RBACHelper.getInstance().getRoleType(pRoleName) == null) {
                    
                } else {
                    
                    lRoleHolder = RBACHelper.getInstance().getRoleHolder(pRbacRegistrySecUserBeanId);
    
                    if (lRoleHolder == null) {
                        throw new RuntimeException("Unable to retrieve RoleHolder id [" + pRbacRegistrySecUserBeanId + "]");
                    }
    
                    lRoleHolder = (IRoleHolder) RBACHelper.getInstance().modify((IPersistable) lRoleHolder);
    
                    lRoleHolder.removeRoleType(pRoleName);
    
                    RBACHelper.getInstance().commit((IPersistable) lRoleHolder);
    
                    // Reloaded after the commit so the bean is built from the stored user.
                    lCmeeSecUser = CMEESecUserFactory.getInstance().load(lConn, pRbacRegistrySecUserBeanId, false);
                }
                
            } catch (Exception e) {
                new LoggableException(e).log();
                throw new OpenAPIException(OAPIMessages.ERR_USER_UNABLE_TO_UPDATE_USER, e);
            }

            if (lCmeeSecUser == null) {
                return null;
            }
            
            lRbacRegistrySecUserBean = new RbacRegistrySecUserBean(lCmeeSecUser);
            return lRbacRegistrySecUserBean;
            
        } catch (OpenAPIException oe) {
            throw oe;
        } catch (Exception ex) {
            // Exceptions that are not OpenAPIException leave as LoggableException, without a user
            // error code.
            throw new LoggableException(ex);
        } finally {
            cleanupConnection(lConn);
        }
    }
    
    /**
     * Looks up a role type's id by exact name in entsecroletypes. It returns 0 when no row
     * matches; if several match, the last fetched row wins.
     */
    private long getRoleId(DBconnection pConn, String roleName) throws EntityException {

        long roleId = 0;
        DBcursorEx cursor = null;
        StringBuffer sql = null;

        try {

            cursor = pConn.getNewCursor("users");

            // The name passes through cursor.format before it is joined into the SQL text.
            sql = new StringBuffer("select id from entsecroletypes e where e.name=" + cursor.format(roleName));

            boolean rcBool = cursor.doSelect(sql.toString());
            while (rcBool && cursor.fetch()) {
                roleId = cursor.getLong("id");
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Failures are printed and rethrown as EntityException, which userQuery turns into
            // ERR_USER_UNABLE_TO_QUERY_USERS.
            throw new EntityException (e);
        } finally {
            if (cursor != null) {
               // The cursor is released on every path, including a failed select.
               cursor.cleanup();
            }
        }
        return roleId;
    }
}
