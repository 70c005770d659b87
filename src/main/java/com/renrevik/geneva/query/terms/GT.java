package com.renrevik.geneva.query.terms;

import com.renrevik.util.XmlBeanInfo;

/**
 * Represents a greater than search term with the operator "gt".<br>
 * <br>
 * i.e.   "Category > 'This is the value'"
 * <br><br><br>
 * This search term must have one and only one value to search on.
 */
public class GT extends SearchTerm
{
	/**
	 * Default constructor.
	 * Not for general use - can prevent the SearchTerm from being valid.
	 */
	public GT()
	{
		super();
		super.setOperator("gt");
	}

	/**
	 * Constructor.
	 * @param pKey		Term key.
	 * @param pValue	Term value.
	 */
	public GT(String pKey, String pValue)
	{
		super(pKey, pValue);
		// The constructor first sets "eq"; the base setter is needed because the override below
		// throws on any other value.
		super.setOperator("gt");
	}

	/**
	 * Prevent this being set.
	 */
	public void setOperator(String pOp)
	{
		// Null, empty or unchanged operators are ignored.
		if ((pOp != null) && (pOp.equals("") == false) && (pOp.equals(getOperator()) == false))
		{
			throw new IllegalArgumentException("It is not valid to change the operator for " + XmlBeanInfo.getSimpleName(getClass()) + " to a value other than " + getOperator());
		}
	}
}
