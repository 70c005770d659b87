/*
 * Holds another IEntity and forwards each entity accessor and mutator to it, so the ID, active
 * status, type, key, updated date, overwrite flag and display name all live in the held object.
 * Setting a new entity redirects all later calls to that one.
 */
package com.renrevik.geneva.util;

import com.renrevik.geneva.entity.IEntity;

public class EntityImpl implements IEntity
{

	/**
	 * Protected so subclasses can read or swap the held entity directly.
	 */
	protected IEntity mEntity;

	/**
	 * Leaves the held entity null, so setEntity must run before any forwarding method, each of
	 * which would otherwise throw NullPointerException.
	 */
	public EntityImpl()
	{
	}

	public EntityImpl(IEntity pEntity)
	{
		this.setEntity(pEntity);
	}
	/**
	 * Sets the entity.
	 * @param pEntity The entity to set
	 */
	public void setEntity(IEntity pEntity)
	{
		this.mEntity = pEntity;
	}

	/**
	 * Returns the entity.
	 * @return IEntity
	 */
	public IEntity getEntity()
	{
		return mEntity;
	}

	/**
	 * @see com.renrevik.geneva.entity.IEntity#getActiveStatus()
	 */
	public int getActiveStatus()
	{
		return mEntity.getActiveStatus();
	}

	/**
	 * @see com.renrevik.geneva.entity.IEntity#getID()
	 */
	public long getID()
	{
		return mEntity.getID();
	}

	/**
	 * @see com.renrevik.geneva.entity.IEntity#setActiveStatus(int)
	 */
	public void setActiveStatus(int pActiveStatus)
	{
		mEntity.setActiveStatus(pActiveStatus);
	}

	/**
	 * @see com.renrevik.geneva.entity.IEntity#setID(long)
	 */
	public void setID(long pID)
	{
		mEntity.setID(pID);
	}

	public void setEntityType(String pEntityType)
	{
		mEntity.setEntityType(pEntityType);
	}

	public String getEntityType()
	{
		return mEntity.getEntityType();
	}

	public java.util.Date getUpdatedDate()
	{
		return mEntity.getUpdatedDate();
	}

	public void setUpdatedDate(java.util.Date pDate)
	{
		mEntity.setUpdatedDate(pDate);
	}
	
	public boolean getOverWriteFlag()
	{
		return mEntity.getOverWriteFlag();
	}

	public void setOverWriteFlag(boolean pFlag)
	{
		mEntity.setOverWriteFlag(pFlag);
	}

	public String getDisplayName()
	{
		return mEntity.getDisplayName();
	}

	public String getKey()
	{
		return mEntity.getKey();
	}

	public void setKey(String pKey)
	{
		mEntity.setKey(pKey);
	}

}
