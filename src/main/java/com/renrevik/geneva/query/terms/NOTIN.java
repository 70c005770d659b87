package com.renrevik.geneva.query.terms;

import com.renrevik.util.XmlBeanInfo;

/**
 * NOT IN.
 * <p>
 * Limits search results to items that do not have specific
 * values for an attribute.
 * <p>
 * <b>Example</b>
 * <p>
 * <pre>
 * Color NOTIN ( "Red", "Green", "Blue" )
 * </pre>
 * In the above example, returned items will have Color attributes
 * with values other than "Red", "Green" or "Blue".
 */
public class NOTIN extends SearchTerm
{
	/**
	 * Default constructor.
	 * Not for general use - can prevent the SearchTerm from being valid.
	 */
	public NOTIN()
	{
		super();
		super.setOperator("notin");
	}

	/**
	 * Constructor.
	 * @param pKey	Term key.
	 * @param pValue	Term values.
	 */
	public NOTIN(String pKey, String[] pValue)
	{
		super(pKey, pValue);
		// The values array is copied and null gives an empty term. The base setter replaces "eq",
		// which the override would refuse.
		super.setOperator("notin");
	}

	/**
	 * Prevent this being set.
	 */
	public void setOperator(String pOp)
	{
		// Null, empty or "notin" are ignored; other operators throw.
		if ((pOp != null) && (pOp.equals("") == false) && (pOp.equals(getOperator()) == false))
		{
			throw new IllegalArgumentException("It is not valid to change the operator for " + XmlBeanInfo.getSimpleName(getClass()) + " to a value other than " + getOperator());
		}
	}
}
