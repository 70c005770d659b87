package com.renrevik.enterprise.department;

import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.util.interfaces.Factory;

import java.util.Date;

/**
 * A department users belong to (table <code>departments</code>). The name is unique, so it is
 * also the department's key.
 */
public class Department implements IEntity, Cloneable {
    private long mID;
    private String mName;
    private String mDescription;
    private Date mUpdatedDate;
    private int mActiveStatus = Factory.ACTIVE;
    private String mEntityType = "department";
    private boolean mOverWriteFlag;

    public Department() {
    }

    public long getID() {
        return mID;
    }

    public void setID(long pID) {
        mID = pID;
    }

    public String getName() {
        return mName;
    }

    public void setName(String pName) {
        mName = pName;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String pDescription) {
        mDescription = pDescription;
    }

    public Date getUpdatedDate() {
        return mUpdatedDate;
    }

    public void setUpdatedDate(Date pDate) {
        mUpdatedDate = pDate;
    }

    /**
     * Sets the active status from the <code>inactive</code> column's opposite.
     */
    public void setActive(boolean pActive) {
        mActiveStatus = pActive ? Factory.ACTIVE : Factory.INACTIVE;
    }

    public int getActiveStatus() {
        return mActiveStatus;
    }

    public void setActiveStatus(int pActiveStatus) {
        mActiveStatus = pActiveStatus;
    }

    public String getEntityType() {
        return mEntityType;
    }

    public void setEntityType(String pEntityType) {
        mEntityType = pEntityType;
    }

    /**
     * The key is the name, which stays the same between systems where the id does not.
     */
    public String getKey() {
        return mName;
    }

    public void setKey(String pKey) {
        mName = pKey;
    }

    public boolean getOverWriteFlag() {
        return mOverWriteFlag;
    }

    public void setOverWriteFlag(boolean pFlag) {
        mOverWriteFlag = pFlag;
    }

    public String getDisplayName() {
        return mName;
    }

    /**
     * A copy that shares no mutable state with this department.
     */
    public Object clone() {
        try {
            Department lRet = (Department)super.clone();
            if (mUpdatedDate != null) {
                lRet.mUpdatedDate = (Date)mUpdatedDate.clone();
            }
            return lRet;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
