package com.renrevik.cmee.entity.asset;

/**
 * Store the ID and the value of the unique element.
 */

public class UniqueElement {

	/** The element ID. */
	private long mID;

	/** The element value. */
	private String mValue;

	/** Return the element ID. */
	public long getID() {
		return mID;
	}

	/** Set the element ID. */
	public void setID(long pID) {
		mID = pID;
	}

	/** Return the value of this element. */
	public String getValue() {
		return mValue;
	}

	/** Set the value of this element. */
	public void setValue(String pValue) {
		mValue = pValue;
	}

	/**
	 * Builds a fresh UniqueElement with the same ID and value. The class does not implement
	 * Cloneable, and super.clone is never called.
	 */
	public Object clone() {
		UniqueElement lRet = new UniqueElement();

		lRet.setID(this.getID());
		lRet.setValue(this.getValue());
		
		return lRet;
	}
}
