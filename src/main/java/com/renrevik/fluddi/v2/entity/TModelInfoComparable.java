/*
 * Extends TModelInfo with an ordering by lower-cased name and a minimal IEntity implementation, so
 * tModel summaries can be sorted and passed around as entities. The IEntity getters return fixed
 * defaults (0, null or false), and the setters discard their arguments.
 */
package com.renrevik.fluddi.v2.entity;

import com.renrevik.geneva.entity.IEntity;

import java.util.Date;

import org.sellevan.apiv2.types.TModelInfo;

public class TModelInfoComparable extends TModelInfo implements java.lang.Comparable, IEntity
{
    /**
     * Compares lower-cased name values, so "Alpha" and "alpha" compare equal and "beta" sorts
     * after "Alpha". The argument must be a TModelInfo, or a ClassCastException results, and both
     * names must be non-null.
     */
    public int compareTo( Object pCompare )
    {
		return this.getName().get_value().toLowerCase().compareTo( 
			((TModelInfo)pCompare).getName().get_value().toLowerCase() );
	}
        
   
       public String getDisplayName()
       {
		// Returns the raw name value without lower-casing; a null name throws
		// NullPointerException.
		return getName().get_value();
       }


		public int getActiveStatus()
		{
			return 0;
		}
		
		public String getEntityType()
		{
			return null;
		}
		
		public long getID()
		{
			return 0;
		}
		
		public String getKey()
		{
			return null;
		}
		
		public boolean getOverWriteFlag()
		{
			return false;
		}
		
		public java.util.Date getUpdatedDate()
		{
			return null;
		}
		
		public void setActiveStatus(int activeStatus)
		{
		}
		
		public void setEntityType(String entitytype)
		{
		}
		
		public void setID(long id)
		{
		}
		
		public void setKey(String pKey)
		{
		}
		
		public void setOverWriteFlag(boolean pFlag)
		{
		}
		
		public void setUpdatedDate(java.util.Date pDate)
		{
		}
		
}
