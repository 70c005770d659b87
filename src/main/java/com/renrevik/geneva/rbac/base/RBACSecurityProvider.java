package com.renrevik.geneva.rbac.base;

import com.renrevik.db.DBconnection;
import com.renrevik.security.AbstractSecurityProvider;

import java.util.Map;

/**
 * Security provider that checks RBAC permissions for a SecUserId within the configured RoleContext.
 *
 */
public class RBACSecurityProvider extends AbstractSecurityProvider
{
	/** RoleContext Attribute Key Name
	 * @vsi pattribute
	 * @vsi type="String"
	 **/
	public static final String ATTRIB_ROLECONTEXT =
		"rolecontext";

    public RBACSecurityProvider()
    {
    }

    /**
     * Returns true only when the check below finishes and grants access. It reads "secUserId" (a
     * numeric string) and "permissionTypeName" from the map, and the role context name from this
     * provider's "rolecontext" parameter.
     */
    public boolean hasPermission(Map pParameters)
    {
    	String lSecUserId = null;
    	String lRoleContextName = null;
    	String lPermissionTypeName = null;
    	IRoleHolder lRoleHolder = null;
        boolean lHasPermission = false;		//default to nope
        DBconnection lConn = null;

    	lRoleContextName = getRoleContextName();

        // get the secuserid from the parameters
        lSecUserId = (String)pParameters.get("secUserId");

        // get the permission type from the parameters
        lPermissionTypeName = (String)pParameters.get("permissionTypeName");

		// A missing or non-numeric secUserId fails inside this block, so it surfaces as this
		// RuntimeException rather than as the input check below.
		try {
			lRoleHolder = RBACHelper.getInstance().getRoleHolder(Long.parseLong(lSecUserId), true); 
		} 
		catch (Exception e) {
			throw new RuntimeException(				getClass().getName() +
				"::hasPermission(Map pParameters) unable to retrieve RoleHolder for id[" + lSecUserId + "]");
		}
			
		// verify all inputs
		if (lSecUserId == null ||
			lRoleContextName == null ||
            lPermissionTypeName == null ||
            lRoleHolder == null)
        {
			throw new RuntimeException(				getClass().getName() +
				"::hasPermission(Map pParameters) " +
				"secUserId[" + lSecUserId + "] roleContextName[" + lRoleContextName + "] permissionTypeName[" + lPermissionTypeName + "]");
        }
		
		try
		{
	        lConn = new DBconnection("RBACSecurityProvider.hasPermission()");
			lHasPermission = RBACHelper.getInstance().hasPermission(
				lConn,
				Long.parseLong(lSecUserId),		
				lRoleContextName,
				lPermissionTypeName);
		}
		catch(Exception e)
		{
			// Any failure in the check is only printed and the result stays false, so errors deny
			// access.
			e.printStackTrace();
		}
		finally
		{
			// Released on every path, including after a failed check.
			if (lConn != null)
				lConn.cleanup();
		}

        return lHasPermission;
    }

    /**
     * Get the RoleContext Name.
     *
     * @return get the roleContextName from the parameters
     */
    public String getRoleContextName()
    {
    	return (getParameter(ATTRIB_ROLECONTEXT));
    }
}
