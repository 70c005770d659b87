package com.renrevik.geneva.query.terms;

import com.renrevik.util.XmlBeanInfo;

/**
 * Less Than or Equal.
 * <p>Represents a less than or equal search term with the operator "lte".<br>
 * i.e.   "Category <= 'This is the value'"<br>
 * <p>
 * This search term must have one and only one value to search on.
 */
public class LTE extends SearchTerm
{
	/**
	 * Default constructor. Not for general use - can prevent the SearchTerm
	 * from being valid.
	 */
	public LTE()
	{
		super();
		super.setOperator("lte");
	}

	/**
	 * Constructor.
	 * @param pKey		Term key.
	 * @param pValue	Term value.
	 */
	public LTE(String pKey, String pValue)
	{
		super(pKey, pValue);
		// Bypasses the override, which would throw on replacing the inherited "eq" with "lte".
		super.setOperator("lte");
	}

	/**
	 * Prevent this being set.
	 */
	public void setOperator(String pOp)
	{
		// Throws only for a non-empty operator different from the current one; equal, null or
		// empty values do nothing.
		if ((pOp != null) && (pOp.equals("") == false) && (pOp.equals(getOperator()) == false))
		{
			throw new IllegalArgumentException("It is not valid to change the operator for " + XmlBeanInfo.getSimpleName(getClass()) + " to a value other than " + getOperator());
		}
	}
}
