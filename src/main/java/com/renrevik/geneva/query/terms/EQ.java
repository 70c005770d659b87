package com.renrevik.geneva.query.terms;

import com.renrevik.util.XmlBeanInfo;

/**
 * Represents an equals search term with the operator "eq".<br>
 * <br>
 * i.e.   "Category = 'This is the value'"
 * <br><br><br>
 * This search term must have one and only one value to search on.
 */
public class EQ extends SearchTerm
{
	/**
	 * Default constructor.
	 * Not for general use - can prevent the SearchTerm from being valid.
	 */
	public EQ()
	{
		super();
		super.setOperator("eq");
	}

	/**
	 * Constructor.
	 * @param  pKey	Term key.
	 * @param  pValue	Term value.
	 */
	public EQ(String pKey, String pValue)
	{
		// With a single String this reaches SearchTerm(key, value, "eq"), so a null value is still
		// stored as one element.
		super(pKey, pValue);
		super.setOperator("eq");
	}

	/**
	 * Prevent this being set.
	 */
	public void setOperator(String pOp)
	{
		// Null, empty or unchanged operators are ignored; others throw.
		if ((pOp != null) && (pOp.equals("") == false) && (pOp.equals(getOperator()) == false))
		{
			throw new IllegalArgumentException("It is not valid to change the operator for " + XmlBeanInfo.getSimpleName(getClass()) + " to a value other than " + getOperator());
		}
	}
}
