package com.renrevik.geneva.query.terms;

/**
 * Represents a date range search term, which contains both begin and end dates:<br>
 * <br>
 * <pre>
 *  Creation Date &gt;= 20011010 and Creation Date &lt;= 20011010
 * </pre>
 *
 * An operator may be specified for both the begin and end dates.<br>
 * The default operator for both is "eq".<br>
 * The format of the date strings is specified by setDateFormat(),
 * and the date field by setDateField().
 */
public class DateRangeSearchTerm extends SearchTerm 
{
	protected String mBeginDate		= null;	
	protected String mEndDate		= null;
	/**
	 * Begin and end operators are separate from the inherited term operator, which stays "eq"
	 * unless set.
	 */
	protected String mBeginOperator	= "eq";
	protected String mEndOperator	= "eq";
	protected String mDateField		= null;
	protected String mDateFormat	= null;
	
	/**
	 * Default constructor.
	 * Not for general use - can prevent the SearchTerm from being valid.
	 */
	public DateRangeSearchTerm()
	{
		// The key is fixed here; values stay empty and both dates start null.
		mKey = "date-range";
	}
	
	/**
	 * Sets the format of the date strings.
	 *
	 * @param pFormat		Date format, e.g. yyyyMMdd.
	 */
	public void setDateFormat(String pFormat)
	{
		// Stored as given; nothing here checks that the begin and end dates match this format.
		mDateFormat = pFormat;
	}
	
	/**
	 * Returns the date format.
	 */
	public String getDateFormat()
	{
		return mDateFormat;
	}

	/**
	 * Sets the operator to use for the begin date.
	 */
	public void setBeginOperator(String pOp)
	{
		mBeginOperator = pOp;
	}
	
	/**
	 * Returns the begin operator.
	 */
	public String getBeginOperator()
	{
		return mBeginOperator;
	}
	
	/**
	 * Sets the operator to use for the end date.
	 */
	public void setEndOperator(String pOp)
	{
		mEndOperator = pOp;
	}
	
	/**
	 * Returns the end operator.
	 */
	public String getEndOperator()
	{
		return mEndOperator;
	}

	/**
	 * Sets the beginning date.
	 */
	public void setBeginDate(String pDate)
	{
		// The string is stored as given, without parsing or comparison with the end date.
		mBeginDate = pDate;	
	}
	
	/**
	 * Returns the beginning date.
	 */
	public String getBeginDate()
	{
		return mBeginDate;
	}

	/**
	 * Sets the ending date.
	 */
	public void setEndDate(String pDate)
	{
		mEndDate = pDate;
	}
	
	/**
	 * Returns the ending date.
	 */
	public String getEndDate()
	{
		return mEndDate;
	}

	/**
	 * Sets the date field.
	 */
	public void setDateField(String pField)
	{
		mDateField = pField;
	}
	
	/**
	 * Returns the date field.
	 */
	public String getDateField()
	{
		return mDateField;
	}
}
