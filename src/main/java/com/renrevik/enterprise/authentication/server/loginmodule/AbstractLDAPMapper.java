package com.renrevik.enterprise.authentication.server.loginmodule;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.settings.SettingsBroker;

public abstract class AbstractLDAPMapper
{
    public static final String LDAP_MASK_UID = "uid=^";
    public static final String LDAP_MASK_USERNAME = "username=^";
    
    protected String mRBACRoleLDAPAttribute;
    
    protected String mCMEEDeptLDAPAttribute;

    protected String mLDAPMask;

    public AbstractLDAPMapper()
    {
        String lLDAPMask = SettingsBroker.getInstance().getStringSetting("ldap.mask");
        if(lLDAPMask == null || lLDAPMask.length() <= 0)
        {
            throw new RuntimeException(this.getClass().getName() + "::"+"AbstractLDAPMapper() - Property["+"ldap.mask"+"] not set");            
        } else {
            this.mLDAPMask = lLDAPMask;
        }

        // Load the name of the LDAP attribute that contains the name of the RBAC role.
        String lRBACRoleLDAPAttribute = SettingsBroker.getInstance().getStringSetting("ldap.rbac.roleAttrib");
        if(lRBACRoleLDAPAttribute == null || lRBACRoleLDAPAttribute.length() <= 0)
        {
            throw new RuntimeException(this.getClass().getName() + "::"+"AbstractLDAPMapper() - Property["+"ldap.rbac.roleAttrib"+"] not set");            
        } else {
            this.mRBACRoleLDAPAttribute = lRBACRoleLDAPAttribute;
        }

		// Load the name of the LDAP attribute that contains the name of the department.
		String lCMEEDeptLDAPAttribute = SettingsBroker.getInstance().getStringSetting("ldap.deptAttrib");
		if(lCMEEDeptLDAPAttribute == null || lCMEEDeptLDAPAttribute.length() <= 0)
		{
			throw new RuntimeException(this.getClass().getName() + "::"+"AbstractLDAPMapper() - Property["+"ldap.deptAttrib"+"] not set");
		} else {
			this.mCMEEDeptLDAPAttribute = lCMEEDeptLDAPAttribute;
		}
    }
    /**
     * Returns the LDAP DN for the specified user.
     */
    public abstract String getLDAPdn(long pSecUserId);

    /**
     * Returns the value of {@link #mRBACRoleLDAPAttribute}.
     * @return the value of {@link #mRBACRoleLDAPAttribute}.
     */
    public String getRBACRoleLDAPAttribute()
    {
        return mRBACRoleLDAPAttribute;
    }

    /**
     * Sets the value of {@link #mRBACRoleLDAPAttribute}.
     * @param pRBACRoleLDAPAttribute the new value for {@link #mRBACRoleLDAPAttribute}.
     */
    public void setRBACRoleLDAPAttribute(String pRBACRoleLDAPAttribute)
    {
        mRBACRoleLDAPAttribute = pRBACRoleLDAPAttribute;
    }

    /**
	 * Returns the value of {@link #mCMEEDeptLDAPAttribute}.
	 * @return the value of {@link #mCMEEDeptLDAPAttribute}.
	 */
	public String getCMEEDeptLDAPAttribute()
	{
		return mCMEEDeptLDAPAttribute;
	}

	/**
	 * Sets the value of {@link #mCMEEDeptLDAPAttribute}.
	 * @param pCMEEDeptLDAPAttribute the new value for {@link #mCMEEDeptLDAPAttribute}.
	 */
	public void setCMEEDeptLDAPAttribute(String pCMEEDeptLDAPAttribute)
	{
		mCMEEDeptLDAPAttribute = pCMEEDeptLDAPAttribute;
	}

    /**
     * Returns the user name for the specified CMEESecUserId to resolve to
     * the user's LDAP DN. 
     */
    protected String getUserName(long pSecUserId)
    {
        // Local Data Objects
        String lUserName = null;
        int lActiveStatus = 0;

        // Local Work Objects
        DBconnection lConn = null;
        DBcursorEx lCursor = null;
        String lSQLSelect = null;

        try
        {
            // Connect to the DB
            lConn =   new DBconnection("RoleHolderLDAPPersistBroker::lookupUserName(long["+pSecUserId+"]");
            lCursor =  lConn.getNewCursor();

            // Build the select to determine user name
            lSQLSelect = "SELECT USERNAME, ACTIVESTATUS FROM ENTSECUSERS WHERE ID = " + lCursor.format(pSecUserId);

            // Run the select
            boolean rc;
            rc = lCursor.doSelect(lSQLSelect);

            // Load results
            if (rc && lCursor.fetch())
            {
                lUserName = lCursor.getString("USERNAME");
                lActiveStatus = lCursor.getInt("ACTIVESTATUS");
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException(e.getMessage());
        }
        finally
        {
            // Clean up
            if (lCursor != null) lCursor.cleanup();
            if (lConn != null)   lConn.cleanup();
        }

        return lUserName;
    }

    /**
     * Returns the value of {@link #mLDAPMask}.
     * @return the value of {@link #mLDAPMask}.
     */
    public String getLDAPMask()
    {
        return mLDAPMask;
    }

    /**
     * Sets the value of {@link #mLDAPMask}.
     * @param pLDAPMask the new value for {@link #mLDAPMask}.
     */
    public void setLDAPMask(String pLDAPMask)
    {
        this.mLDAPMask = pLDAPMask;
    }

    /**
     * Replaces each "name=^" of pMaskField within pFullMask with "name=" followed by pValue.
     */
    protected String replaceMaskField(String pFullMask, String pMaskField, String pValue)
    {
        return replaceMaskField(pFullMask, pMaskField, pValue, "");
    }

    /**
     * Replaces each "name=^" of pMaskField within pFullMask with "name=" followed by pValue.
     */
    protected String replaceMaskField(String pFullMask, String pMaskField, String pValue, String pSubstituteOptions)
    {
        // Local Work Objects
        int lIndex = pMaskField.indexOf("=^");

        String lNewMask = null;
        String lMaskName = null;
        String lNewMaskNameValue = null;
        String lSubstituteExpression = null;

        if (lIndex == -1)
        {
            throw new RuntimeException(this.getClass().getName()+"::replaceMaskField(String pMaskField, String pValue) pMaskField["+pMaskField+"] must contain the sequence '=^' ");
        }

        lMaskName = pMaskField.substring(0,lIndex);
        lNewMaskNameValue = lMaskName + "=" + pValue; 

        lSubstituteExpression ="s/"+lMaskName+"=\\^"+"/"+lNewMaskNameValue+"/"+pSubstituteOptions;

        lNewMask = this.replace(pFullMask, lMaskName + "=^", lNewMaskNameValue);

        return lNewMask;
    }

    private String replace(String line, String oldString, String newString) 
    {
        int index = 0;
        while ((index = line.indexOf(oldString, index)) >= 0) 
        {
            line = line.substring(0, index) + newString + line.substring(index + oldString.length());
            index += newString.length();
        }
        return line;
    }
}
