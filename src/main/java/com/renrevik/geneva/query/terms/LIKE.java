package com.renrevik.geneva.query.terms;

import com.renrevik.util.XmlBeanInfo;

/**
 * Represents a LIKE search term with the operator "like".<br>
 * <br>
 * <i>i.e.   "Category LIKE 'This is the %'"</i>
 * <br><br><br>
 * This search term must have one and only one value to search on.
 */
public class LIKE extends SearchTerm
{
	/**
	 * Default constructor.
	 * Not for general use - can prevent the SearchTerm from being valid.
	 */
	public LIKE()
	{
		super();
		super.setOperator("like");
	}

	/**
	 * Constructor.
	 * @param pKey	Term key.
	 * @param pValue	Term value.
	 */
	public LIKE(String pKey, String pValue)
	{
		super(pKey, pValue);
		// Replaces the inherited "eq" via the base setter; the override would reject the change.
		super.setOperator("like");
	}

	/**
	 * Prevent this being set.
	 */
	public void setOperator(String pOp)
	{
		// Accepts and ignores null, empty or "like", so fromXML tolerates those operators.
		if ((pOp != null) && (pOp.equals("") == false) && (pOp.equals(getOperator()) == false))
		{
			throw new IllegalArgumentException("It is not valid to change the operator for " + XmlBeanInfo.getSimpleName(getClass()) + " to a value other than " + getOperator());
		}
	}
}
