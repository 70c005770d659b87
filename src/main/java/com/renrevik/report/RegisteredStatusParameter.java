package com.renrevik.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RegisteredStatusParameter extends ReportParameter

// This parameter class is intended to represent multiple values.
{
	// The selected values
	protected List values = new ArrayList();


 	public void clear()
	{
		values.clear();
	}

	/**
	 * Builds the SQL by applying each value to the typed SQL and joining the results with "or".
	 **/
	public String getSQL( String type)
	{
		String lType = type;

		if( type == null || type.trim().length() == 0 || ! SQL.containsKey(type))
			lType = DEFAULT_SQLTYPE;

		String lTypedSQL = (String) SQL.get( lType );

		String finalsql = "";

		if( isRequired() && values.size() == 0 )
		{
			throw new RuntimeException( "Can't return sql for required parameter if no value exists to replace placeholder" );
		}
		else
		{
			for( int i=0;i<values.size();i++ )
			{
				int placeholderStart = lTypedSQL.indexOf("*value*");
				if( placeholderStart == -1 )
					return lTypedSQL;

				String lPre  = lTypedSQL.substring( 0, placeholderStart );
				String lPost = lTypedSQL.substring( placeholderStart + "*value*".length() );

				finalsql += lPre + String.valueOf( values.get(i) ).replaceAll( "'", "''" ) + lPost;

				if( i<values.size()-1 )
					finalsql += " or ";
			}
			if( finalsql.length() > 0 )
				return "(" + finalsql + ")";

		}
		return null;
	}

	public boolean isValid()
	{
		return super.isValid();
	}

	public String getValue()
	{
		String val = null;
		if( values.size() > 0 )
			val = (String) values.get(0);
		return val;
	}

 	public void setValue( String name, String value )
	{
		values.add( value );
	}

 	public void setValue( String value )
	{
		values.add( value );
	}

 	public void setValues( String[] pValues )
	{
		if( pValues != null && pValues.length > 0 )
		{
			values.addAll( Arrays.asList(pValues));
		}
	}

	public Object clone() throws CloneNotSupportedException
	{
		// ReportParameter.clone sets a value on the copy while it still shares this list
		List lValues = new ArrayList(values);
		Object param = super.clone();
		values = lValues;
		((RegisteredStatusParameter)param).values = new ArrayList();
		((RegisteredStatusParameter)param).values.clear();
		return param;
	}
}
