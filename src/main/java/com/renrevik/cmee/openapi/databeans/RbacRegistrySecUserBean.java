/*
 * Presents a security user as a bean in one of two modes, fixed by the constructor, since no
 * method here assigns the user afterwards. When built from a CMEESecUser, every setter writes
 * through to that user, every getter reads from it, and the user's role types are loaded once at
 * construction as RoleTypeBean copies. When built with the no-argument constructor there is no
 * user, so setters record values in a map under the public key constants and getValue reads them
 * back. In that mode the property getters, which all go to the user, throw NullPointerException.
 */
package com.renrevik.cmee.openapi.databeans;

import com.renrevik.cmee.secureuser.CMEESecUser;
import com.renrevik.enterprise.department.Department;
import com.renrevik.geneva.rbac.base.IRoleHolder;
import com.renrevik.geneva.rbac.base.RBACHelper;
import com.renrevik.geneva.rbac.base.RoleHolder;
import com.renrevik.geneva.rbac.base.RoleType;

import java.util.HashMap;
import java.util.Map;

public class RbacRegistrySecUserBean
{

    /**
     * Public keys for getValue; each one matches the map entry written by the corresponding setter
     * when there is no user.
     */
    public static final String ID = "ID";
    public static final String USERNAME = "USERNAME";
    public static final String FIRSTNAME = "FIRSTNAME";
    public static final String MIDDLENAME = "MIDDLENAME";
    public static final String LASTNAME = "LASTNAME";
    public static final String EMAIL = "EMAIL";
    public static final String PHONENUMBER = "PHONENUMBER";
    public static final String ACTIVE_STATUS = "ACTIVE_STATUS";
    public static final String PASSWORD = "PASSWORD";
    public static final String MUST_CHANGE_PASSWORD = "MUST_CHANGE_PASSWORD";
    public static final String PASSWORD_NEVER_EXPIRES = "PASSWORD_NEVER_EXPIRES";
    public static final String DEPARTMENTS = "DEPARTMENTS";

    protected CMEESecUser mCmeeSecUser = null;
    private RoleTypeBean[] mRoleTypeBeans = null;
    /**
     * Created only by the no-argument constructor and null when a user is given, so getValue then
     * throws NullPointerException.
     */
    private Map mMap = null;
    private boolean mUsedDefaultConstructor = false;

    public RbacRegistrySecUserBean ()
    {
        mUsedDefaultConstructor = true;
        mMap = new HashMap();
    }
    
    public RbacRegistrySecUserBean(CMEESecUser pCmeeSecUser)
    {
        IRoleHolder lRoleHolder = null;
        RoleType[] lRoleTypes = null;
        RoleTypeBean[] lRoleTypeBeans = null;
        
        // A null user throws NullPointerException at the ID check below.
        mCmeeSecUser = pCmeeSecUser;
        
        // A user with ID 0 gets a role holder with the default role types;
        // any other user gets its own role holder.
        if (mCmeeSecUser.getID() == 0)
        {
            // Builds a new RoleHolder from the sandbox instead of asking RBACHelper for a stored
            // one.
            lRoleHolder = new RoleHolder(RBACHelper.getInstance().getSandbox(), mCmeeSecUser.getID(), RBACHelper.getInstance().getDefaultRoleTypes());
        }
        else
        {
            lRoleHolder = RBACHelper.getInstance().getRoleHolder(mCmeeSecUser.getID(), true);
        }

        // The array is sized from the list and then filled by toArray in list order, and the role
        // type beans below keep that order, so a holder with three role types yields three beans
        // in the same sequence.
        lRoleTypes = new RoleType[lRoleHolder.getRoleTypesList().size()];
        lRoleHolder.getRoleTypesList().toArray(lRoleTypes);
        
        lRoleTypeBeans = new RoleTypeBean[lRoleTypes.length];
        
        for (int i = 0; i < lRoleTypes.length; i++)
        {
            lRoleTypeBeans[i] = new RoleTypeBean(lRoleTypes[i]);
        }
        
        mRoleTypeBeans = lRoleTypeBeans;
    }

    private boolean isCmeeSecUserSet()
    {
        return mCmeeSecUser != null;
    }
    
    /**
     * Reads straight from the user, so without a user this getter and the other property getters
     * throw NullPointerException instead of reading the map.
     */
    public int getActiveStatus()
    {
        return mCmeeSecUser.getActiveStatus();
    }

    /**
     * For example, without a user, setActiveStatus(2) stores the string "2" under ACTIVE_STATUS,
     * so getValue(ACTIVE_STATUS) returns "2", not an Integer.
     */
    public void setActiveStatus(int activeStatus)
    {
        if (isCmeeSecUserSet())
        {
            mCmeeSecUser.setActiveStatus(activeStatus);
        }
        else
        {
            mMap.put(ACTIVE_STATUS,Integer.toString(activeStatus));
        }
    }

    public long getID()
    {
        return mCmeeSecUser.getID();
    }

    public void setID(long id)
    {
        if (isCmeeSecUserSet())
        {
            mCmeeSecUser.setID(id);
        }
        else
        {
            mMap.put(ID,Long.toString(id));
        }
    }

    public String getUserName()
    {
        return mCmeeSecUser.getUserName();
    }

    public void setUserName(String pUserName)
    {
        if (isCmeeSecUserSet())
        {
            mCmeeSecUser.setUserName(pUserName);
        }
        else
        {
            mMap.put(USERNAME,pUserName);
        }
    }

    public String getFirstName()
    {
        return mCmeeSecUser.getFirstname();
    }

    public void setFirstName(String pFirstName)
    {
        if (isCmeeSecUserSet())
        {
            mCmeeSecUser.setFirstname(pFirstName);
        }
        else
        {
            mMap.put(FIRSTNAME,pFirstName);
        }
    }
    
    public String getLastName()
    {
        return mCmeeSecUser.getLastname();
    }

    public void setLastName(String pLastName)
    {
        if (isCmeeSecUserSet())
        {
            mCmeeSecUser.setLastname(pLastName);
        }
        else
        {
            mMap.put(LASTNAME,pLastName);
        }
    }


    /**
     * Null when there is no user, until setRoleTypes is called.
     */
    public RoleTypeBean[] getRoleTypes()
    {
        return mRoleTypeBeans;
    }
    

    /**
     * Replaces only this bean's array; neither the user nor the RBAC role holder is updated.
     */
    public void setRoleTypes(RoleTypeBean[] pRoleTypeBeans)
    {
        mRoleTypeBeans = pRoleTypeBeans;
    }
    
    public Department[] getDepartments()
    {
        return mCmeeSecUser.getDepartments();
    }
    
    public void setDepartments(Department[] pDepartments)
    {
        if (isCmeeSecUserSet())
        {
            mCmeeSecUser.setDepartments(pDepartments);
        }
        else
        {
            // Stores the Department array itself rather than a string, so the result of
            // getValue(DEPARTMENTS) must be cast to Department[].
            mMap.put(DEPARTMENTS,pDepartments);
        }
    }

    public String getPassword()
    {
        return mCmeeSecUser.getPassword();
    }

    public void setPassword(String pPassword)
    {
        if (isCmeeSecUserSet())
        {
            mCmeeSecUser.setPassword(pPassword);
        }
        else
        {
            mMap.put(PASSWORD,pPassword);
        }
    }

    public String getPhoneNumber()
    {
        return mCmeeSecUser.getPhoneNumber();
    }

    public void setPhoneNumber(String pPhoneNumber)
    {
        if (isCmeeSecUserSet())
        {
            mCmeeSecUser.setPhoneNumber(pPhoneNumber);
        }
        else
        {
            mMap.put(PHONENUMBER,pPhoneNumber);
        }
    }

    public String getEmail()
    {
        return mCmeeSecUser.getEmailAddress();
    }

    public void setEmail(String pEmail)
    {
        if (isCmeeSecUserSet())
        {
            mCmeeSecUser.setEmailAddress(pEmail);
        }
        else
        {
            mMap.put(EMAIL,pEmail);
        }
    }


    public boolean isMustChangePassword()
    {
        return mCmeeSecUser.isMustChangePassword();
    }

    /**
     * Without a user, booleans are stored as "true" or "false" through String.valueOf.
     */
    public void setMustChangePassword(boolean pMustChangePassword)
    {
        if (isCmeeSecUserSet())
        {
            mCmeeSecUser.setMustChangePassword(pMustChangePassword);
        }
        else
        {
            mMap.put(MUST_CHANGE_PASSWORD,String.valueOf(pMustChangePassword));
        }
    }

    public boolean isPasswordNeverExpires()
    {
        return mCmeeSecUser.isPasswordNeverExpires();
    }

    public void setPasswordNeverExpires(boolean pPasswordNeverExpires)
    {
        if (isCmeeSecUserSet())
        {
            mCmeeSecUser.setPasswordNeverExpires(pPasswordNeverExpires);
        }
        else
        {
            mMap.put(PASSWORD_NEVER_EXPIRES,String.valueOf(pPasswordNeverExpires));
        }
    }

    /**
     * Returns null for a key that was never set, and when a setter is called more than once the
     * map holds the latest value.
     */
    public Object getValue(String pKey)
    {
        return  mMap.get(pKey);
    }

}
