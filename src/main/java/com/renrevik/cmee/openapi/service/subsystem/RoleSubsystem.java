/*
 * Exposes role-type create, read, update, delete and query, plus a user permission check, through
 * a lazily created singleton with no instance state. Every method validates the auth token before
 * opening a connection. The role-type methods then ask SecurityToolChecker whether the token's
 * security user may create, view, edit or delete role types, and throw ERR_USER_NO_PERMISSION if
 * not. Creation and query use a fresh RoleTypeFactory on the connection. Lookup, modify, commit
 * and delete of single role types go through the RBACHelper singleton by name. Results are
 * converted to RoleTypeBean, and connections are released in finally blocks.
 */
package com.renrevik.cmee.openapi.service.subsystem;

import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.databeans.RoleTypeBean;
import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.cmee.openapi.query.RoleCriteria;
import com.renrevik.db.DBconnection;
import com.renrevik.exception.LoggableException;
import com.renrevik.framework.exception.OpenAPIException;
import com.renrevik.geneva.entity.preferences.RoleTypeFactory;
import com.renrevik.geneva.entity.preferences.rbac.SecurityToolChecker;
import com.renrevik.geneva.query.CriteriaParameterProvider;
import com.renrevik.geneva.rbac.base.RBACHelper;
import com.renrevik.geneva.rbac.base.RoleType;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * This subsystem handles Roles.
 */
public class RoleSubsystem extends SubsystemBase
{

    /**
     * Created lazily by getInstance. The subsystem holds no other fields, so each method works
     * only from its arguments.
     */
    protected static RoleSubsystem mInstance = null;

    /**
     * This is the method that you should use to get a singleton instance of this class.
     */
    public static synchronized RoleSubsystem getInstance()
    {
        // The method is synchronized, so concurrent first calls still build only one instance.
        if (mInstance == null)
        {
            mInstance = new RoleSubsystem();
        }

        return (mInstance);
    }

    /**
     * Creation the Role
     * 
     * @param pAuthToken
     *            AuthTokenBean
     * @param pName
     *            String
     * @param pDesc
     *            String
     * @return RoleTypeBean
     * @throws OpenAPIException
     */
    public RoleTypeBean roleCreate(AuthTokenBean pAuthToken, String pName, String pDesc, boolean pDefaultForNewUser)
            throws OpenAPIException
    {

        RoleTypeFactory lRoleTypeFactory = null;
        RoleType lRoleType = null;
        RoleTypeBean lRoleTypeBean = null;
        DBconnection lConn = null;

        // Validated before the try, so a token failure propagates as it is thrown and no
        // connection is opened.
        validateAuthToken(pAuthToken);

        try
        {
            lConn = getConnection(pAuthToken);

            // Permission is checked for the security user resolved from the token. The resulting
            // OpenAPIException passes unchanged through the first catch.
            if (SecurityToolChecker.canCreateRoleTypes(lConn, getSecUser(pAuthToken)) == false)
            {
                throw new OpenAPIException(OAPIMessages.ERR_USER_NO_PERMISSION);
            }

            lRoleTypeFactory = new RoleTypeFactory();

            // The factory's empty entity is cast to RoleType. Only local name, description and the
            // new-user default are set before saving.
            lRoleType = (RoleType) lRoleTypeFactory.getEmptyEntity();

            lRoleType.setLocalName(pName);
            lRoleType.setDesc(pDesc);
            lRoleType.setDefaultForNewUser(pDefaultForNewUser);
            lRoleTypeFactory.save(lConn, lRoleType);

            // The saved role is fetched back through RBACHelper by the given name, and that result
            // is what the bean is built from.
            lRoleType = RBACHelper.getInstance().getRoleType(pName);

            lRoleTypeBean = new RoleTypeBean(lRoleType);
        }
        catch (OpenAPIException oex)
        {
            throw oex;
        }
        catch (Exception e)
        {
            throw new OpenAPIException(OAPIMessages.ERR_ROLETYPE_UNABLE_CREATE_NEW_ROLETYPE, e);
        }
        finally
        {
            cleanupConnection(lConn);
        }

        // Returned after the finally block, so the connection is already released.
        return lRoleTypeBean;
    }

    /**
     * Read the security role by the name
     * 
     * @param pAuthToken
     *            AuthTokenBean
     * @param pName
     *            String
     * @return RoleTypeBean
     * @throws OpenAPIException
     */
    public RoleTypeBean roleRead(AuthTokenBean pAuthToken, String pName) throws OpenAPIException
    {
        RoleType lRoleType = null;
        RoleTypeBean lRoleTypeBean = null;
        DBconnection lConn = null;

        validateAuthToken(pAuthToken);

        try
        {
            lConn = getConnection(pAuthToken);
            // The connection serves only this permission check and is released by the finally
            // below before the lookup runs.
            if (SecurityToolChecker.canViewRoleTypes(lConn, getSecUser(pAuthToken)) == false)
            {
                throw new OpenAPIException(OAPIMessages.ERR_USER_NO_PERMISSION);
            }

        }
        catch (OpenAPIException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            // Non-API failures of the check are wrapped in LoggableException rather than an
            // OpenAPIException message.
            throw new LoggableException(ex);
        }
        finally
        {
            cleanupConnection(lConn);
        }

        try
        {
            // The lookup takes only the name; the connection is not passed.
            lRoleType = RBACHelper.getInstance().getRoleType(pName);
        }
        catch (Exception e)
        {
            throw new OpenAPIException(OAPIMessages.ERR_ROLETYPE_UNABLE_TO_RETRIEVE_ROLETYPE, e);
        }

        // An unknown name gives a null return rather than an exception.
        if (lRoleType != null)
        {
            lRoleTypeBean = new RoleTypeBean(lRoleType);
        }
        return lRoleTypeBean;
    }

    /**
     * Update the security role for editing support
     * 
     * @param pAuthToken
     *            AuthTokenBean
     * @param pRoleTypeBean
     *            RoleTypeBean
     * @return RoleTypeBean
     * @throws OpenAPIException
     */
    public RoleTypeBean roleUpdate(AuthTokenBean pAuthToken, RoleTypeBean pRoleTypeBean) throws OpenAPIException
    {
        RoleType lRoleType = null;
        RoleTypeBean lRoleTypeBean = null;
        DBconnection lConn = null;

        validateAuthToken(pAuthToken);

        try
        {
            lConn = getConnection(pAuthToken);

            if (SecurityToolChecker.canEditRoleTypes(lConn, getSecUser(pAuthToken)) == false)
            {
                // There is no separate OpenAPIException catch in this method, so this denial is
                // logged and rewrapped as the update error below.
                throw new OpenAPIException(OAPIMessages.ERR_USER_NO_PERMISSION);
            }

            // fq name is the name when the role type lst has been read
            lRoleType = RBACHelper.getInstance().getRoleType(pRoleTypeBean.getOriginalFQName());

            // confirm that the role type exist
            if (lRoleType == null)
            {
                // Not-found and duplicate-name cases throw RuntimeException, which the single
                // catch below logs and turns into ERR_ROLETYPE_UNABLE_TO_UPDATE_ROLETYPE.
                throw new RuntimeException("RoleType name[" + pRoleTypeBean.getName() + "] cannot be found to be updated");
            }
            else
            {
                // if new name is being used then verify the new name does not exist already
                if (!lRoleType.getLocalName().equals(pRoleTypeBean.getName())
                        && RBACHelper.getInstance().getRoleType(pRoleTypeBean.getName()) != null)
                {
                    // Example: renaming A to B fails here if B already resolves, while keeping the
                    // name A skips the duplicate lookup.
                    throw new RuntimeException("RoleType name[" + pRoleTypeBean.getName() + "] already exists");
                }

                // edit the role
                lRoleType = (RoleType) RBACHelper.getInstance().modify(lRoleType);

                // Fields are set on the object returned by modify, not on the original lookup, and
                // that object is what commit receives.
                lRoleType.setDesc(pRoleTypeBean.getDescription());
                lRoleType.setLocalName(pRoleTypeBean.getName());
                lRoleType.setStatus(pRoleTypeBean.getStatus());
                lRoleType.setDefaultForNewUser(pRoleTypeBean.isDefaultForNewUser());
                RBACHelper.getInstance().commit(lRoleType);
            }
        }
        catch (Exception e)
        {
            new LoggableException(e).log();
            throw new OpenAPIException(OAPIMessages.ERR_ROLETYPE_UNABLE_TO_UPDATE_ROLETYPE, e);
        }
        finally
        {
            cleanupConnection(lConn);
        }

        // On success lRoleType is never null here, because the not-found case throws before it.
        if (lRoleType != null)
        {
            lRoleTypeBean = new RoleTypeBean(lRoleType);
        }

        return lRoleTypeBean;
    }

    /**
     * Delete the security role
     * 
     * @param pAuthToken
     *            AuthTokenBean
     * @param pName
     *            String
     * @throws OpenAPIException
     */
    public void roleDelete(AuthTokenBean pAuthToken, String pName) throws OpenAPIException
    {
        RoleType lRoleType = null;
        DBconnection lConn = null;

        validateAuthToken(pAuthToken);

        try
        {
            lConn = getConnection(pAuthToken);

            // Checked before the lookup, so a user without delete rights learns nothing about
            // whether the name exists.
            if (SecurityToolChecker.canDeleteRoleTypes(lConn, getSecUser(pAuthToken)) == false)
            {
                throw new OpenAPIException(OAPIMessages.ERR_USER_NO_PERMISSION);
            }

            lRoleType = RBACHelper.getInstance().getRoleType(pName);

            if (lRoleType == null)
            {
                // This RuntimeException falls to the second catch and becomes
                // ERR_ROLETYPE_UNABLE_TO_DELETE_ROLETYPE.
                throw new RuntimeException("RoleType name[" + pName + "] does not exist");
            }
            else
            {
                RBACHelper.getInstance().delete(lRoleType);
            }
        }
        catch (OpenAPIException oex)
        {
            // Keeps the permission error as it is rather than rewrapping it as a delete failure.
            throw oex;
        }
        catch (Exception e)
        {
            new LoggableException(e).log();
            throw new OpenAPIException(OAPIMessages.ERR_ROLETYPE_UNABLE_TO_DELETE_ROLETYPE, e);
        }
        finally
        {
            cleanupConnection(lConn);
        }
    }

    /**
     * Query the security roles matching the criteria
     * 
     * @param pAuthToken
     *            AuthTokenBean
     * @param pCriteria
     *            RoleCriteria
     * @return RoleTypeBean[]
     * @throws OpenAPIException
     */
    public RoleTypeBean[] roleQuery(AuthTokenBean pAuthToken, RoleCriteria pCriteria) throws OpenAPIException
    {
        // Starts as an empty array, so a query with no matches returns length zero, not null.
        RoleTypeBean[] lRoleTypeBeans = new RoleTypeBean[0];
        List lRoleTypes = null;
        Iterator lIteratorRoleTypes = null;
        IParameterProvider lSearchCriteria = null;
        RoleType lRoleType = null;
        RoleTypeBean lRoleTypeBean = null;
        RoleTypeFactory lRoleTypeFactory = null;
        DBconnection lConn = null;
        int i = 0;

        validateAuthToken(pAuthToken);
        try
        {
            lConn = getConnection(pAuthToken);
            if (SecurityToolChecker.canViewRoleTypes(lConn, getSecUser(pAuthToken)) == false)
            {
                throw new OpenAPIException(OAPIMessages.ERR_USER_NO_PERMISSION);
            }
            lRoleTypeFactory = new RoleTypeFactory();
            // The criteria object is adapted into a parameter provider for the factory's get.
            lSearchCriteria = new CriteriaParameterProvider(pCriteria);
            lRoleTypes = lRoleTypeFactory.get(lConn, lSearchCriteria);

            if (lRoleTypes != null && lRoleTypes.size() > 0)
            {
                lRoleTypeBeans = new RoleTypeBean[lRoleTypes.size()];
                lIteratorRoleTypes = lRoleTypes.iterator();
                while (lIteratorRoleTypes.hasNext())
                {
                    lRoleType = (RoleType) lIteratorRoleTypes.next();
                    lRoleTypeBean = new RoleTypeBean(lRoleType);
                    // i follows the iterator, so the beans keep the list order and exactly fill
                    // the array sized from the list.
                    lRoleTypeBeans[i++] = lRoleTypeBean;
                }

            }
        }
        catch (Exception e)
        {
            // With no OpenAPIException catch, a permission denial is reported as the query error.
            throw new OpenAPIException(OAPIMessages.ERR_ROLETYPE_UNABLE_TO_QUERY_ROLETYPES, e);
        }
        finally
        {
            cleanupConnection(lConn);
        }
        return lRoleTypeBeans;

    }

    /**
     * Whether the user holds the permission in the role contexts, as RBACHelper evaluates it.
     * 
     * @param pAuthToken
     *            AuthTokenBean
     * @param pUserID
     *            long
     * @param pRoleContextNames
     *            String[]
     * @param pPermissionName
     *            String
     * @return boolean
     * @throws OpenAPIException
     */
    public boolean rbacHasPermission(AuthTokenBean pAuthToken, long pUserID, String[] pRoleContextNames,
            String pPermissionName) throws OpenAPIException
    {
        DBconnection lConn = null;

        validateAuthToken(pAuthToken);
        try
        {
            lConn = getConnection(pAuthToken);
            // Unlike the role-type methods, no SecurityToolChecker check is made. Role context
            // names are passed as a fixed-size list view of the array, and a null array throws and
            // becomes ERR_UNKNOWN.
            return getRBAC().hasPermission(lConn, pUserID, Arrays.asList(pRoleContextNames), pPermissionName);
        }
        catch (OpenAPIException oex)
        {
            throw oex;
        }
        catch (Exception e)
        {
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        }
        finally
        {
            cleanupConnection(lConn);
        }
    }

}
