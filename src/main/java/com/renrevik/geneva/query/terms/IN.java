package com.renrevik.geneva.query.terms;

import com.renrevik.util.XmlBeanInfo;

/**
 * IN.
 * <p>
 * Limits search results to items that have specific values
 * for an attribute.
 * <p>
 * <b>Example</b>
 * <p>
 * <pre>
 * Color IN ( "Red", "Green", "Blue" )
 * </pre>
 * In the above example, returned items will have Color attributes
 * with values of "Red", "Green" or "Blue".
 */
public class IN extends SearchTerm
{
	/**
	 * Default constructor.
	 * Not for general use - can prevent the SearchTerm from being valid.
	 */
	public IN()
	{
		super();
		super.setOperator("in");
	}

	/**
	 * Constructor.
	 * @param pKey	Term key.
	 * @param pValue	Term values.
	 */
	public IN(String pKey, String[] pValue)
	{
		// The array is copied into a new list with the operator left at "eq"; a null array gives
		// no values.
		super(pKey, pValue);
		super.setOperator("in");
	}

	/**
	 * Prevent this being set.
	 */
	public void setOperator(String pOp)
	{
		// Null, empty or "in" are ignored; any other operator throws.
		if ((pOp != null) && (pOp.equals("") == false) && (pOp.equals(getOperator()) == false))
		{
			throw new IllegalArgumentException("It is not valid to change the operator for " + XmlBeanInfo.getSimpleName(getClass()) + " to a value other than " + getOperator());
		}
	}
}
