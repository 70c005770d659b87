package com.renrevik.enterprise.audit.entity;

import java.util.Date;

/**
 * Holds one audit row. An ID of 0 marks a bean not yet stored, which AuditFactory.save inserts
 * rather than updates.
 */
public class AuditBean {
    public static final int STATUS_CLOSED = 0;
    public static final int STATUS_OPEN = 1;
    protected long mID = 0;
    protected String mEntityType = null;
    protected long mEntityID = 0;
    /**
     * New audits start open. STATUS_OPEN and STATUS_CLOSED are the values written to the STATUS
     * column.
     */
    protected int mStatus = STATUS_OPEN;
    protected String mDesc = null;
    protected Date mCreatedDate = null;    //set by AuditFactory on insert
    protected long mCreatedBy = 0;        //ID of user who created this audit

    public AuditBean() {
    }

    /**
     * Leaves the ID at 0 and the created date null, so saving this bean inserts a new row.
     */
    public AuditBean(String pDesc, String pEntityType, long pEntityID, long pUserID) {
      mEntityID = pEntityID;
      mEntityType = pEntityType;
      mDesc = pDesc;
      mCreatedBy = pUserID;
      mStatus = STATUS_OPEN;
    }

    /**
     * @return Returns the createdBy.
     */
    public long getCreatedBy() {
        return mCreatedBy;
    }
    /**
     * @return Returns the createdDate.
     */
    public Date getCreatedDate() {
        // Returns the stored Date itself, so changes the caller makes to it also change this bean.
        return mCreatedDate;
    }
    /**
     * @return Returns the desc.
     */
    public String getDesc() {
        return mDesc;
    }
    /**
     * @return Returns the entityID.
     */
    public long getEntityID() {
        return mEntityID;
    }
    /**
     * @return Returns the entityType.
     */
    public String getEntityType() {
        return mEntityType;
    }
    /**
     * @return Returns the iD.
     */
    public long getID() {
        return mID;
    }
    /**
     * @return Returns the status.
     */
    public int getStatus() {
        return mStatus;
    }
    /**
     * @param createdBy The createdBy to set.
     */
    public void setCreatedBy(long createdBy) {
        mCreatedBy = createdBy;
    }
    /**
     * @param pCreatedDate The createdDate to set.
     */
    public void setCreatedDate(Date pCreatedDate) {
        mCreatedDate = pCreatedDate;
    }
    /**
     * @param pDesc The desc to set.
     */
    public void setDesc(String pDesc) {
        mDesc = pDesc;
    }
    /**
     * @param pEntityID The entityID to set.
     */
    public void setEntityID(long pEntityID) {
        mEntityID = pEntityID;
    }
    /**
     * @param pEntityType The entityType to set.
     */
    public void setEntityType(String pEntityType) {
        mEntityType = pEntityType;
    }
    /**
     * @param pID The iD to set.
     */
    public void setID(long pID) {
        // A non-zero ID makes the next save an update of that row.
        mID = pID;
    }
    /**
     * @param pStatus The status to set.
     */
    public void setStatus(int pStatus) {
        mStatus = pStatus;
    }
}
