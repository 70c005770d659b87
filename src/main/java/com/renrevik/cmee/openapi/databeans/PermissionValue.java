/*
 * Holds a permission name and a textual value, and maps that text onto the Permission value
 * constants, ignoring case.
 */
package com.renrevik.cmee.openapi.databeans;

import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.rbac.base.Permission;

public class PermissionValue 
{
    String mPermissionName = null;
    String mPermissionValue = null;

		
    public PermissionValue()
    {
    }

    public String getPermissionName()
    {
        return mPermissionName;
    }

    public void setPermissionName(String pPermissionName)
    {
        mPermissionName = pPermissionName;
    }

    public String getPermissionValue()
    {
        return mPermissionValue;
    }

    public void setPermissionValue(String pPermissionValue)
    {
        mPermissionValue = pPermissionValue;
    }
    
    /**
     * The value must be set first, because a null value throws NullPointerException. For example,
     * "Grant" gives VALUE_GRANT, while both "deny" and "override_deny" give VALUE_OVERRIDE_DENY.
     */
    public int getRbacPermissionValue()
    {
        int lValue;
        if (mPermissionValue.equalsIgnoreCase("grant"))
            lValue = Permission.VALUE_GRANT;
        else
        if (mPermissionValue.equalsIgnoreCase("deny"))
            lValue = Permission.VALUE_OVERRIDE_DENY;
        else
        if (mPermissionValue.equalsIgnoreCase("inherit"))
            lValue = Permission.VALUE_INHERIT;
        else
        if (mPermissionValue.equalsIgnoreCase("override_deny"))
            lValue = Permission.VALUE_OVERRIDE_DENY;
        else
            throw new LoggableException("Unable to look up permission value [" + mPermissionValue + "]");
        // Any text other than the four accepted words raises LoggableException before this line is
        // reached.
        return lValue;
    }
    
}
