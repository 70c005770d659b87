/*
 * Holds the state shared by persistent entities: a numeric id that also serves as string key and
 * sort value, an active status, creator and modifier names with dates, separate creation and
 * modification audit objects, and an entity type that must be set before it is read. Sorting
 * ignores the requested field, and the lifecycle accessors keep no state, answering null or true.
 */
package com.renrevik.geneva.entity;

import com.renrevik.geneva.audit.EntityAuditInfo;
import com.xa.util.ObjectX;

import java.util.Date;
import java.util.HashMap;

/**
 * Base object representation of a persistent entity.
 * @see IEntity
 */
public class BaseEntity extends ObjectX implements IEntity, ISortableEntity, IEntityLifecycle {

	private long _id;
	private int _activeStatus;
	private String _createdBy;
	private Date _createdDate;
	private String _modifiedBy;
	private Date _modifiedDate;
	private EntityAuditInfo _modified;
	private EntityAuditInfo _created;
	private String _relationship;
	
	/**
	 * Stays null until setEntityType is called, and getEntityType throws while it is null, so
	 * whoever builds the entity must set it before any code asks for the type.
	 */
	private String entityType = null;

	private HashMap mLinksMap = null;

	public BaseEntity() {
		String cls = "";
		String pkg = "";
		mLinksMap = null;
		entityType = null;
	}
	public int getActiveStatus() {
		return _activeStatus;
	}

	public String getCreatedBy() {
		return _createdBy;
	}
	
	public java.util.Date getCreatedDate() {
		return _createdDate;
	}
	
	public long getID() {
		return _id;
	}
	
	public String getModifiedBy() {
		return _modifiedBy;
	}
	
	public java.util.Date getModifiedDate() {
		return _modifiedDate;
	}
	public void setActiveStatus(int activeStatus) {
		_activeStatus = activeStatus;
	}

	public void setCreatedBy(String createdBy) {
		_createdBy = createdBy;
	}

	public void setCreatedDate(Date createdDate) {
		_createdDate = createdDate;
	}

	public void setID(long id) {
		_id = id;
	}
	
	public void setModifiedBy(String modifiedBy) {
		_modifiedBy = modifiedBy;
	}

	public void setModifiedDate(Date modifiedDate) {
		_modifiedDate = modifiedDate;
	}

	/* (non-Javadoc)
	 * @see com.renrevik.geneva.entity.ISortableEntity#getComparatorValue(java.lang.String)
	 */
	public Object getComparatorValue(String sortBy)
	{
		// Every sortBy value gives the id narrowed to int, so ids beyond the int range keep only
		// their low 32 bits, e.g. 4294967297 sorts as 1.
		return new Integer((int)getID());
	}
	
	public EntityAuditInfo getCreated()
	{
		return _created;
	}

	public EntityAuditInfo getLastModified()
	{
		return _modified;
	}

	/**
	 * @param created the creation audit info
	 */
	public void setCreated(EntityAuditInfo created)
	{
		_created = created;
	}

	/**
	 * @param modified the last modification audit info
	 */
	public void setLastModified(EntityAuditInfo modified)
	{
		_modified = modified;
	}

	/**
	 * @see com.renrevik.geneva.entity.IEntity#setEntityType(String)
	 */
	public void setEntityType(String entitytype)
	{
		this.entityType = entitytype;
	}

	/**
	 * @see com.renrevik.geneva.entity.IEntity#getEntityType()
	 */
	public String getEntityType() 
	{
		// Throwing here makes a missing type show up at the first read instead of as a null passed
		// further along.
		if(entityType == null)
		{
			throw new RuntimeException(this.getClass().getName()+ "::getEntityType() entityType has not been set (possibly by the portlet)");
		}
		return this.entityType;
	}

	public static void main(String[] args)
	{
		BaseEntity be = new BaseEntity();
		
	}
	public String getKey()
	{
		// The key is the decimal id, e.g. id 42 gives "42", and setKey reverses it.
		return String.valueOf(this.getID());
	}

	public void setKey(String pKey)
	{
		// Long.parseLong throws NumberFormatException for a null, empty or non-numeric key,
		// leaving the id unchanged.
		this.setID(Long.parseLong(pKey));
	}
    /* (non-Javadoc)
     * @see com.renrevik.geneva.entity.IEntityLifecycle#setUpdatedDate(java.util.Date)
     */
    public void setUpdatedDate(Date pDate)
    {
        // does nothing here.
    }
    
    /* (non-Javadoc)
     * @see com.renrevik.geneva.entity.IEntityLifecycle#getUpdatedDate()
     */
    public Date getUpdatedDate()
    {
        // does nothing here.
        return null;
    }
    
    /* (non-Javadoc)
     * @see com.renrevik.geneva.entity.IEntityLifecycle#getOverWriteFlag()
     */
    public boolean getOverWriteFlag()
    {
    	// Fixed at true; setOverWriteFlag stores nothing, so no call can change this answer.
    	return true;
    }
    
    /* (non-Javadoc)
     * @see com.renrevik.geneva.entity.IEntityLifecycle#setOverWriteFlag(boolean)
     */
    public void setOverWriteFlag(boolean pFlag)
    {
        // does nothing here.
    }
    
    /* (non-Javadoc)
     * @see com.renrevik.geneva.entity.IEntityLifecycle#getDisplayName()
     */
    public String getDisplayName()
    {
        // does nothing here.
        return null;
    }
    

}
