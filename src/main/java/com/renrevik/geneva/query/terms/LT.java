package com.renrevik.geneva.query.terms;

import com.renrevik.util.XmlBeanInfo;

/**
 * Less Than.
 * <p>
 * Limits search results to items in which the named attribute
 * must be "less than" a value, with the operator "lt".
 * <p>
 * This search term must have one and only one value to search on.
 */
public class LT extends SearchTerm
{
	/**
	 * Default constructor.
	 * Not for general use - can prevent the SearchTerm from being valid.
	 */
	public LT()
	{
		super();
		super.setOperator("lt");
	}

	/**
	 * Constructor.
	 * @param pKey	Term key.
	 * @param pValue	Term value.
	 */
	public LT(String pKey, String pValue)
	{
		super(pKey, pValue);
		// super(key, value) sets "eq"; the base setter avoids the override's exception when
		// switching to "lt".
		super.setOperator("lt");
	}

	/**
	 * Prevent this being set.
	 */
	public void setOperator(String pOp)
	{
		// Null, empty or "lt" leave the operator unchanged; other values throw.
		if ((pOp != null) && (pOp.equals("") == false) && (pOp.equals(getOperator()) == false))
		{
			throw new IllegalArgumentException("It is not valid to change the operator for " + XmlBeanInfo.getSimpleName(getClass()) + " to a value other than " + getOperator());
		}
	}
}
