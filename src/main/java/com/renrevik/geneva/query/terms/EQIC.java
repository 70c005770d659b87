package com.renrevik.geneva.query.terms;

import com.renrevik.util.XmlBeanInfo;

/**
 * Equal Ignore Case.
 * <p>
 * Represents an equals search term that is not case sensitive,
 * with the operator "eqic".
 * <p>
 * This search term must have one and only one value to search on.
 */
public class EQIC extends SearchTerm
{
	/**
	 * Default constructor.
	 * Not for general use - can prevent the SearchTerm from being valid.
	 */
	public EQIC()
	{
		super();
		super.setOperator("eqic");
	}

	/**
	 * Constructor.
	 * @param pKey	Term key.
	 * @param pValue	Term value.
	 */
	public EQIC(String pKey, String pValue)
	{
		super(pKey, pValue);
		// Base setter, since the override would throw on changing the inherited "eq".
		super.setOperator("eqic");
	}

	/**
	 * Prevent this being set.
	 */
	public void setOperator(String pOp)
	{
		if ((pOp != null) && (pOp.equals("") == false) && (pOp.equals(getOperator()) == false))
		{
			throw new IllegalArgumentException("It is not valid to change the operator for " + XmlBeanInfo.getSimpleName(getClass()) + " to a value other than " + getOperator());
		}
	}
	
	/**
	 * Wraps the column in a lower-case function for case-insensitive comparison.
	 */
	public String formatColumnForSQL(String pValue)
	{
		// JDBC escape syntax: "NAME" becomes "{fn LCASE(NAME)}". Only the column is lowered; the
		// search value is not changed here.
		return "{fn LCASE(" + pValue + ")}";
	}
}
