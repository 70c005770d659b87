/*
 * Holds an index ID and a field name. Equality and hash code both depend only on the field name,
 * so two instances with different IDs but the same name match as keys in sets and maps.
 */
package com.renrevik.cmee.entity.asset;

public class IndexInfo implements java.lang.Cloneable
{
	long ID = 0L;
	String fieldname = "";
	
	public void reset()
	{
		ID = 0;
		fieldname = null;
	}
	
	public void setID(long ID)
	{
		this.ID = ID; 	
	}
	
	public long getID()
	{
		return ID;
	}
	
	public void setFieldname(String name)
	{
		this.fieldname = name; 	
	}
	
	public String getFieldname()
	{
		return fieldname;
	}

	public Object clone()
	{
		IndexInfo indexInfo = new IndexInfo();
		indexInfo.setID(this.getID());
		indexInfo.setFieldname(this.getFieldname());
		return indexInfo;
	}

	/**
	 * A null field name on the other object gives false, so two instances whose names are both
	 * null are not equal.
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof IndexInfo)
		{
	        IndexInfo otherIndex = (IndexInfo) obj;
	        if (otherIndex.getFieldname() !=null &&
	        	otherIndex.getFieldname().equals(this.fieldname))
	            return true;
		}
		else
		{
			return false;
		}

		return false;
	}

	public int hashCode()
	{
		return fieldname == null ? 0 : fieldname.hashCode();
	}
}
