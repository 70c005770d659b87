package com.renrevik.geneva.query.terms;

import com.renrevik.util.XmlBeanInfo;

/**
 * BeTWeen.
 * <p>
 * Limits search results to items that are between two values.
 * The SearchTerm value array must contain two values.
 */
public class BTW extends SearchTerm
{
	/**
	 * Default constructor.
	 * Not for general use - can prevent the SearchTerm from being valid.
	 */
	public BTW()
	{
		super();
		// The base setter is used because the override rejects any change from the inherited "eq"
		// and would throw here.
		super.setOperator("btw");
	}

	/**
	 * Constructor.
	 * @param pKey	Term key.
	 * @param pValue	Term values.
	 */
	public BTW(String pKey, String[] pValue)
	{
		super(pKey, pValue);
		super.setOperator("btw");
	}

	/**
	 * Prevent this being set.
	 */
	public void setOperator(String pOp)
	{
		// Null, empty or unchanged operators are silently ignored.
		if ((pOp != null) && (pOp.equals("") == false) && (pOp.equals(getOperator()) == false))
		{
			throw new IllegalArgumentException("It is not valid to change the operator for " + XmlBeanInfo.getSimpleName(getClass()) + " to a value other than " + getOperator());
		}
	}}
