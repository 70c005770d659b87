/*
 * Holds one registration status: an id, a name, an optional link up to a super status and an
 * optional map of children. The super link and the children map are set independently, so neither
 * keeps the other in step. getBaseName and the recursive toString both walk the super links
 * upward, so the chain must end in a status with no super. Equality and hashing use the id alone.
 */
package com.renrevik.cmee.entity.asset;

import java.util.Map;
import java.util.Objects;

////////////////////////////////////////////////////////////////////////////////

/**
 * A registration status of an asset, optionally nested under a super status.
 */

public class RegistrationStatus {
	/*****************************************************************************/
	// RegistrationStatus properties private class data members
	/*****************************************************************************/
	private Integer mId;
	private String mName;	
	private RegistrationStatus mSuperRegstatus = null;
	/**
	 * Stays null until setChildren is called; hasChildren only tests for null, so an empty map
	 * still counts as having children.
	 */
	private Map mChildren;
	
	
	/*****************************************************************************/
	// RegistrationStatus primary constructor
	/*****************************************************************************/
	public RegistrationStatus ( Integer pId, String pName ) {
		mId = pId;	
		mName = pName;
	}	
	
	/*****************************************************************************/
	// RegistrationStatus Accessor methods
	/*****************************************************************************/
	public Integer getID() {
		return mId;
	}
	public String getName() {
		return mName;
	}
	public RegistrationStatus getSuper() {
		return mSuperRegstatus;
	}	
	public Map getChildren() {
		return mChildren;
	}	
	public boolean hasChildren() {
		return (mChildren != null);
	}	
	/**
	 * Returns the name of the topmost status in the chain of super statuses.
	 */
	public String getBaseName() {
		RegistrationStatus rs = this;
		while ( rs.getSuper() != null) rs = rs.getSuper();
		return rs.getName();
	}	
	
	
	/*****************************************************************************/
	// RegistrationStatus Mutator methods
	/*****************************************************************************/	
	public void setChildren ( Map pChildren ) {
		mChildren = pChildren;
	}	
	
	public void setSuper ( RegistrationStatus pRS ) {
		mSuperRegstatus = pRS;
	}		

	/*****************************************************************************/
	// RegistrationStatus toString method
	/*****************************************************************************/
	/**
	 * The toString will return the full PrimaryStatus name by default
 	 */
	public String toString () {
		return toString( true, " - " );
	}			
	/**
	 * With recursive true and delimiter " - ", "Pending" under "Open" gives "Open - Pending",
	 * built by recursing to the top first; with recursive false it gives just "Pending".
	 */
	public String toString ( boolean recursive, String delimeter ) {
		String ret = "";
		if(!recursive) {
			ret = mName;
		} else {
			if (getSuper() != null) {
				ret += getSuper().toString(recursive, delimeter) + delimeter;
			}
			ret += mName;
		}		
		return ret;
	}			

    public boolean equals (Object obj) {
    	// Names and supers are ignored, and two statuses with null ids are equal.
    	return obj instanceof RegistrationStatus && Objects.equals(((RegistrationStatus)obj).getID(), this.getID());
    }

    public int hashCode () {
    	// A null id hashes to 0, matching equals on null ids.
    	return Objects.hashCode(mId);
    }
   

	/*****************************************************************************/
	// RegistrationStatus class
	/*****************************************************************************/
}
