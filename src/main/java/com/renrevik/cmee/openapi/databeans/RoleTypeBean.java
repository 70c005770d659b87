/*
 * Copies a RoleType's description, ID, names, status and new-user default into plain bean
 * properties, or starts empty when the no-argument constructor is used. It also satisfies
 * IDataBean through getID and setID.
 */
package com.renrevik.cmee.openapi.databeans;

import com.renrevik.geneva.rbac.base.RoleType;

public class RoleTypeBean implements IDataBean 
{
    RoleType mRoleType = null;
    private String mDesc = null;
    private long mID = 0;
    private String mName = null;
    private String mOriginalFQName = null;
    private int mStatus = 0;
    private boolean mDefaultForNewUser = false;
    
    public RoleTypeBean()
    {
    }

    /**
     * Values are read once through the setters, so later changes to the RoleType are not reflected
     * here, and a null argument throws NullPointerException.
     */
    public RoleTypeBean(RoleType pRoleType)
    {
        setDescription(pRoleType.getDesc());
        setID(pRoleType.getID());
        // The RoleType's getName value goes to OriginalFQName while its local name becomes Name,
        // so getName on this bean returns the local form.
        setOriginalFQName(pRoleType.getName());
        setName(pRoleType.getLocalName());
        setStatus(pRoleType.getStatus());
        setDefaultForNewUser(pRoleType.isDefaultForNewUser());
    }

    public long getID()
    {
        return mID;
    }

    public void setID(long pId)
    {
        mID = pId;
    }

    public int getStatus()
    {
        return mStatus;
    }

    public void setStatus(int pActiveStatus)
    {
        mStatus = pActiveStatus;
    }

    public String getDescription()
    {
        return mDesc;
    }

    public void setDescription(String pDesc)
    {
        mDesc = pDesc;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String pName)
    {
        mName = pName;
    }

    public String getOriginalFQName()
    {
        return mOriginalFQName;
    }

    public void setOriginalFQName(String pOriginalName)
    {
        mOriginalFQName = pOriginalName;
    }

    public boolean isDefaultForNewUser()
    {
        return mDefaultForNewUser;
    }

    public void setDefaultForNewUser(boolean pDefaultForUserNewUser)
    {
        mDefaultForNewUser = pDefaultForUserNewUser;
    }
}
