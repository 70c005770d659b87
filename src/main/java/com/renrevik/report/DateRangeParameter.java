/*
 * Holds a start and end date as text in a map keyed by the parameter name plus "Start" or "End",
 * and fills them into a typed SQL template. The setters store raw text. getStartValue, getEndValue
 * and getSQL parse it with the shared short date format, and getSQL rewrites it as yyyy-MM-dd.
 * When the parameter is required, isValid needs both parsed dates.
 */
package com.renrevik.report;

import com.renrevik.util.formatter.Formatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class DateRangeParameter extends ReportParameter

// This parameter class is intended to represent two values.  The idea being to represent a 
// startDate and an endDate.
{  

	// Maps field names to values
	protected Map values = new TreeMap();


	public String getSQL( String type)
	{
		String lTypedSQL = "";
		try {
			String lType = type;

			// A null, blank or unknown type falls back to the template stored under the empty
			// default type.
			if( type == null || type.trim().length() == 0 || ! SQL.containsKey(type))
				lType = DEFAULT_SQLTYPE;

			lTypedSQL = (String) SQL.get( lType );

			// Keys come in sorted order, and each key "k" replaces only the first "*k*". For name
			// "due", the keys "dueEnd" and "dueStart" fill "*dueEnd*" and "*dueStart*". A key with
			// no placeholder is skipped.
			for (Iterator it = values.keySet().iterator(); it.hasNext(); )
			{
				String lKey = (String) it.next();

				String lValue = (String) values.get(lKey);
				String lPlaceHolder = "*" + lKey + "*";
				int placeholderStart = lTypedSQL.indexOf(lPlaceHolder);

				if( placeholderStart != -1 )
				{
					if( lValue == null || lValue.length() == 0 )
						if (placeholderStart != -1)
						{
							// An empty value drops the whole clause for an optional parameter
							// instead of leaving a placeholder in the SQL.
							if( isRequired() )
								throw new IllegalArgumentException( "Can't return sql for required parameter if no value exists to replace placeholder" );
							else
								return "";
						}
						else
							return lTypedSQL;
					else
					{
						try
						{
							Date dval = null;
							SimpleDateFormat sdf = new SimpleDateFormat(Formatter.getInstance().getDateFormatProvider().getShortDateFormat());
							dval = sdf.parse(lValue);
							SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
							lValue = outputFormat.format(dval);
						}
						catch(java.lang.Exception e)
						{
							// Text that does not parse in the short date format is treated like a
							// missing value below.
							lValue = null;
						}

						if( lValue == null )
						{
							if( isRequired() )
								throw new IllegalArgumentException( "Can't return sql for required parameter if no value exists to replace placeholder" );
							else
								return "";
						}

						String lPre  = lTypedSQL.substring( 0, placeholderStart );
						String lPost = lTypedSQL.substring( placeholderStart + lPlaceHolder.length() );
						
						lTypedSQL = lPre + lValue + lPost;
					}
				}
			}	
			return lTypedSQL;
			}
			catch (Exception e)
			{
				// Other exceptions return the template with the substitutions made so far.
				if( e instanceof IllegalArgumentException )
					throw (IllegalArgumentException) e;
				e.printStackTrace();
				return lTypedSQL;
			}
	}

	public void setValue( String name, String value )
	{
		values.put(name, value);
	}

	public void setValue( String value )
	{
		setValue( getName(), value );
	}

	public String getValue(String name)
	{
		return (String) values.get( name );
	}

	public String getValue()
	{
		return getValue( getName() );
	}

	public Date getStartValue()
	{
		Date dval = null;
		try
		{
			String val = getValue(getName() + "Start");
			if( val != null && val.length() > 0 )
			{
				SimpleDateFormat sdf = new SimpleDateFormat(Formatter.getInstance().getDateFormatProvider().getShortDateFormat());
				dval = sdf.parse(val);
			}
			// With no stored text dval is null, so setTime throws and the catch returns null, the
			// same as a parse failure.
			Calendar cal = new GregorianCalendar();
			cal.setTime(dval);

			// Parsed years before 1900 or after 2070 give null.
			if( cal.get(Calendar.YEAR) < 1900 || cal.get(Calendar.YEAR) > 2070 )
				return null;
		}
		catch( java.lang.Exception e )
		{
		}
		return dval;
	}

	public Date getEndValue()
	{
		Date dval = null;
		try
		{
			String val = getValue(getName() + "End");
			if( val != null && val.length() > 0 )
			{
				SimpleDateFormat sdf = new SimpleDateFormat(Formatter.getInstance().getDateFormatProvider().getShortDateFormat());
				dval = sdf.parse(val);
			}
			Calendar cal = new GregorianCalendar();
			cal.setTime(dval);

			if( cal.get(Calendar.YEAR) < 1900 || cal.get(Calendar.YEAR) > 2070 )
				return null;
		}
		catch( java.lang.Exception e )
		{
		}
		return dval;
	}

	public void setStartValue( String value )
	{
		setValue( getName() + "Start", value );
	}

	public void setEndValue( String value )
	{
		setValue( getName() + "End", value );
	}

	public boolean isValid()
	{
		boolean valid = true;
		if( isRequired() )
		{
			// Both ends must parse to an in-range date. The plain value set by setValue(String) is
			// not checked.
			valid = getStartValue() != null && getEndValue() != null;
		}
		return valid;
	}

 	public void clear()
	{
		values.clear();
	}

	public Object clone() throws CloneNotSupportedException
	{
		// ReportParameter.clone sets a value on the copy while it still shares this map
		Map lValues = new TreeMap(values);
		DateRangeParameter param = (DateRangeParameter) super.clone();
		// Putting back the snapshot discards the entry that the superclass clone added under
		// getName().
		values = lValues;
		// The copy gets its own empty map, so it shares the SQL templates but carries none of the
		// dates.
		param.values = new TreeMap();
		param.clear();
		return param;
	}
}
