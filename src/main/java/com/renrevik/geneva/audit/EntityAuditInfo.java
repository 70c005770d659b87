package com.renrevik.geneva.audit;

import com.renrevik.geneva.entity.IEntity;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * One audit-log row: who did what to which entity, and when. AuditInfoFactory saves and loads it.
 */
public class EntityAuditInfo {
	/**
	 * Values for actionType. The factory queries match them exactly, for example "CREATE".
	 */
	public static final String ACTION_CREATE = "CREATE";
	public static final String ACTION_MODIFY = "MODIFY";
	public static final String ACTION_DELETE = "DELETE";
	/** internal id assigned to this entity; Do not use explicitly */
	protected long id;
	/** type of action perfomed (CREATE, MODIFY , etc) */
	protected String actionType;
	/** description of action perfomed */
	protected String actionData;
	/** date of action */
	protected Date actionDate;
	/**
	 * Filled from IEntity by setPerformedOn. A null entity leaves these as null and 0.
	 */
	protected String performedOnEntity;
	protected long performedOnID;
	protected String performedByEntity;
	protected long performedByID;
   /**
    * The request is kept out of any serialization and is never written by AuditInfoFactory.save.
    */
   transient HttpServletRequest request;

	public EntityAuditInfo() {
	
	}
	public EntityAuditInfo(HttpServletRequest request, IEntity performedBy, IEntity performedOn, String actionType, String actionData) {
		this(request, performedBy, performedOn, actionType, actionData, null);
	}
	   public EntityAuditInfo(IEntity performedBy, IEntity performedOn, String actionType, String actionData, Date actionDate) {
	        this (null, performedBy, performedOn, actionType, actionData, actionDate);
	   }

   public EntityAuditInfo(IEntity performedBy, IEntity performedOn, String actionType, String actionData) {
       this (null, performedBy, performedOn, actionType, actionData, null);
   }

	   /**
	    * Every other argument constructor ends here. The no-argument constructor does not, and it
	    * leaves the ID at 0.
	    */
	   public EntityAuditInfo(HttpServletRequest request, IEntity performedBy, IEntity performedOn, String actionType, String actionData, Date actionDate) {
        setRequest(request);

	    setPerformedBy(performedBy);
		setPerformedOn(performedOn);
		setActionType(actionType);
		setActionData(actionData);
		setActionDate(actionDate);
		// Draws an ID at construction, which opens its own database connection. A 0 result is
		// replaced later by save() when inserting.
		setId(AuditInfoFactory.getInstance().getNextID());
	}
	/**
	 * A null entity is ignored, so earlier values are left in place.
	 */
	public void setPerformedBy(IEntity performedBy) {
		if (performedBy != null) {
			setPerformedByEntity(performedBy.getEntityType());
			setPerformedByID(performedBy.getID());
		}
	}
	public void setPerformedOn(IEntity performedOn) {
		if (performedOn != null) {
			setPerformedOnEntity(performedOn.getEntityType());
			setPerformedOnID(performedOn.getID());
		}
	}

	/**
	 * @return the actionData
	 */
	public String getActionData() {
		return actionData;
	}
	/**
	 * @return the actionDate
	 */
	public Date getActionDate() {
		return actionDate;
	}
	/**
	 * @return the actionType
	 */
	public String getActionType() {
		return actionType;
	}
	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}
	/**
	 * @return the performedByEntity
	 */
	public String getPerformedByEntity() {
		return performedByEntity;
	}
	/**
	 * @return the performedByID
	 */
	public long getPerformedByID() {
		return performedByID;
	}
	/**
	 * @return the performedOnEntity
	 */
	public String getPerformedOnEntity() {
		return performedOnEntity;
	}
	/**
	 * @return the performedOnID
	 */
	public long getPerformedOnID() {
		return performedOnID;
	}
	/**
	 * @param actionData the actionData to set
	 */
	public void setActionData(String actionData) {
		this.actionData = actionData;
	}
	/**
	 * @param actionDate the actionDate to set
	 */
	public void setActionDate(Date actionDate) {
		this.actionDate = actionDate;
	}
	/**
	 * @param actionType the actionType to set
	 */
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}
	/**
	 * @param performedByEntity the performedByEntity to set
	 */
	public void setPerformedByEntity(String performedByEntity) {
		this.performedByEntity = performedByEntity;
	}
	/**
	 * @param performedByID the performedByID to set
	 */
	public void setPerformedByID(long performedByID) {
		this.performedByID = performedByID;
	}
	/**
	 * @param performedOnEntity the performedOnEntity to set
	 */
	public void setPerformedOnEntity(String performedOnEntity) {
		this.performedOnEntity = performedOnEntity;
	}
	/**
	 * @param performedOnID the performedOnID to set
	 */
	public void setPerformedOnID(long performedOnID) {
		this.performedOnID = performedOnID;
	}

    public HttpServletRequest getRequest() {
        return request;
    }
    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }


}
