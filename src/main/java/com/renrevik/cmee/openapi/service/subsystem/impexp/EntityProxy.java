/*
 * Stands for one entity by type and numeric ID, with the loaded entity attached only once it is
 * available. A proxy can be built from an ID alone, as the query parser does, or from an entity
 * whose type and ID are copied into it. The requested flag lets a caller mark that loading was
 * asked for, and a set entity also counts as requested. Two proxies are equal when their IDs match
 * and their entities are either both absent or equal.
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.geneva.entity.IEntity;

/**
 * Holds an Entity ID and (optionally) its associated Entity.
 * 
 */
public class EntityProxy
{
    private String mEntityType = null;
    /**
     * Both constructors overwrite this default.
     */
    private long mId = -99;
    private IEntity mEntity = null;
    private boolean mEntityRequested = false;

    public EntityProxy(IEntity pEntity)
    {
        this(pEntity.getEntityType(), pEntity.getID());
        mEntity = pEntity;
    }
    
    public EntityProxy(String pEntityType, long pEntityId)
    {
        mEntityType = pEntityType;
        mId = pEntityId;
    }

    public IEntity getEntity()
    {
        return mEntity;
    }
    public long getId()
    {
        return mId;
    }
    public String getEntityType()
    {
        return mEntityType;
    }
    public void setEntity(IEntity pEntity)
    {
        mEntity = pEntity;
    }
    public void setId(long pId)
    {
        mId = pId;
    }
    public void setEntityType(String pEntityType)
    {
        mEntityType = pEntityType;
    }
    public boolean isEntitySet()
    {
        return mEntity != null;
    }
    /**
     * The key is just the ID as text, so equals compares IDs and ignores the entity type.
     */
    public String getKey()
    {
        return String.valueOf(mId);
    }
    public boolean isEntityRequested()
    {
        return mEntityRequested || isEntitySet();
    }
    public void setEntityRequested(boolean pEntityRequested)
    {
        this.mEntityRequested = pEntityRequested;
    }

	@Override
	public boolean equals(Object pObj)
	{
		if (!(pObj instanceof EntityProxy))
			return false;

		EntityProxy lTarget = (EntityProxy)pObj;

		if (!getKey().equalsIgnoreCase(lTarget.getKey()))
			return false;

		if ((getEntity() == null && lTarget.getEntity() == null)
			|| (getEntity() != null && lTarget.getEntity() != null && getEntity().equals(lTarget.getEntity())))
		{
			return true;
		}

		return false;
	}

	/**
	 * Based on the ID alone, which equal proxies always share.
	 */
	@Override
	public int hashCode()
	{
		return (int)(mId ^ (mId >>> 32));
	}
}
