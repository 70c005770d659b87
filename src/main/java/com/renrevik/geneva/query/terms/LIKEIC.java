package com.renrevik.geneva.query.terms;

import com.renrevik.util.XmlBeanInfo;

/**
 * <p>Represents a LIKE search term that is <b>not case-sensitive</b>,
 * with the operator "likeic".
 * <p><br>
 * <i>i.e.   "Category LIKEIC 'This is the %'"</i>
 * <br><br>
 * This search term must have one and only one value to search on.
 */
public class LIKEIC extends SearchTerm
{
	/**
	 * Default constructor.
	 * Not for general use - can prevent the SearchTerm from being valid.
	 */
	public LIKEIC()
	{
		super();
		super.setOperator("likeic");
	}

	/**
	 * Constructor.
	 * @param pKey	Term key.
	 * @param pValue	Term value.
	 */
	public LIKEIC(String pKey, String pValue)
	{
		super(pKey, pValue);
		// The base setter is required; the override throws when the operator differs from the
		// inherited "eq".
		super.setOperator("likeic");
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
		// Only the column is lowered, e.g. "{fn LCASE(TITLE)}"; the search value is not changed
		// here.
		return "{fn LCASE(" + pValue + ")}";
	}
}
