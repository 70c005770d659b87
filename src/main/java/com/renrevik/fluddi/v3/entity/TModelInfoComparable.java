/*
 * Makes a tModel info sortable by name and usable where an IEntity is expected. Apart from the
 * display name, the IEntity getters return fixed values (0, null or false) and the setters discard
 * their arguments.
 */
package com.renrevik.fluddi.v3.entity;

import com.renrevik.geneva.entity.IEntity;

import java.util.Date;

import org.sellevan.apiv3.types.TModelInfo;

public class TModelInfoComparable extends TModelInfo implements Comparable, IEntity {
	/**
	 * Comparison is based on name (case-insensitive), not key.
	 */
	public int compareTo(Object o) {
		// Both names are lower-cased first, so "Alpha" sorts before "beta" and names that differ
		// only in case compare as equal; a null name or a non-TModelInfo argument throws.
		return this.getName().get_value().toLowerCase()
						.compareTo(((TModelInfo)o).getName().get_value().toLowerCase());
	}
	
	// IEntity METHODS
	public String getDisplayName() {
		return getName().get_value();
	}
    public int getActiveStatus() {
    	return 0;
    }
    public String getEntityType() {
		return null;
    }
    public void setActiveStatus(int activeStatus) {
    }
    public void setEntityType(String entitytype) {
    }
	public long getID() {
		return 0;
	}
	public String getKey() {
		return null;
	}
	public void setKey(String pKey) {}
	public boolean getOverWriteFlag() {
		return false;
	}
	public void setID(long id) {
	}
	public void setOverWriteFlag(boolean pFlag) {
	}
	public void setUpdatedDate(Date pDate) {
	}
	public Date getUpdatedDate() {
		return null;
	}

}
