package com.renrevik.geneva.entity;

import java.util.Date;

/**
 * A persistent entity: a numeric id, an active status, a type name and a portable key.
 */
public interface IEntity
{
	long getID();
	void setID(long pID);

	int getActiveStatus();
	void setActiveStatus(int pActiveStatus);

	String getEntityType();
	void setEntityType(String pEntityType);

	/**
	 * The key import and export use to match entities between systems.
	 */
	String getKey();
	void setKey(String pKey);

	Date getUpdatedDate();
	void setUpdatedDate(Date pDate);

	/**
	 * Whether an import may overwrite an existing entity with the same key.
	 */
	boolean getOverWriteFlag();
	void setOverWriteFlag(boolean pFlag);

	String getDisplayName();
}
