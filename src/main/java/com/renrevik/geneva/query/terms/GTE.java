package com.renrevik.geneva.query.terms;

import com.renrevik.util.XmlBeanInfo;

/**
 * Greater Than or Equal to.
 * <p>
 * Represents a greater than or equal search term with the operator "gte".<br>
 * i.e.   "Category >= 'This is the value'"<br>
 * <p>
 * This search term must have one and only one value to search on.
 */
public class GTE extends SearchTerm
{
	/**
	 * Default constructor.  Not for general use - can prevent the SearchTerm
	 * from being valid.
	 */
	public GTE()
	{
		super();
		super.setOperator("gte");
	}

	/**
	 * Creates a GTE SearchTerm.
	 * @param pKey		Term key.
	 * @param pValue	Term value.
	 */
	public GTE(String pKey, String pValue)
	{
		super(pKey, pValue);
		// super(key, value) leaves "eq"; calling the overriding setter here would throw, so the
		// base setter replaces it.
		super.setOperator("gte");
	}

	/**
	 * Prevent this being set.
	 */
	public void setOperator(String pOp)
	{
		// Lets fromXML accept an empty operator or "gte"; anything else throws.
		if ((pOp != null) && (pOp.equals("") == false) && (pOp.equals(getOperator()) == false))
		{
			throw new IllegalArgumentException("It is not valid to change the operator for " + XmlBeanInfo.getSimpleName(getClass()) + " to a value other than " + getOperator());
		}
	}
}
