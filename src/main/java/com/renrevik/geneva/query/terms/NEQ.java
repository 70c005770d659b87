package com.renrevik.geneva.query.terms;

import com.renrevik.util.XmlBeanInfo;

/**
 * NOT EQual.
 * <p>
 * Limits search results to items that do NOT have a match for a string.
 */
public class NEQ extends SearchTerm
{
	/**
	 * Default constructor.
	 * Not for general use - can prevent the SearchTerm from being valid.
	 */
	public NEQ()
	{
		super();
		super.setOperator("neq");
	}

	/**
	 * Constructor.
	 * @param pKey	Term key.
	 * @param pValue	Term value.
	 */
	public NEQ(String pKey, String pValue)
	{
		super(pKey, pValue);
		// The override rejects changes from "eq", so the base setter installs "neq".
		super.setOperator("neq");
	}

	/**
	 * Prevent this being set.
	 */
	public void setOperator(String pOp)
	{
		// Null, empty or "neq" are ignored; other operators throw.
		if ((pOp != null) && (pOp.equals("") == false) && (pOp.equals(getOperator()) == false))
		{
			throw new IllegalArgumentException("It is not valid to change the operator for " + XmlBeanInfo.getSimpleName(getClass()) + " to a value other than " + getOperator());
		}
	}
}
