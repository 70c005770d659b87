package com.renrevik.report;

import java.util.HashMap;
import java.util.Map;

public class ReportParameter implements Cloneable
{
	public static final String DEFAULT_SQLTYPE = "";
	public static final String PARAMETER_PLACEHOLDER = "*value*";

	// The name of the parameter
	protected String name;

	protected String displayName;

	protected String description;

	// The data type of the parameter
	protected String type;

	protected String dflt;

	// A flag indicating if the parameter is required
	protected boolean required = false;

	// The parameter value
	protected String value;

	// Type of sql mapped to query sql.  A type of "" indicates no type.
	protected Map SQL = new HashMap();

	/** 
	 * Just resets whatever state we may have.
	 */
	public void clear()
	{
		value = null;
	}

	/**
	 * Gets this parameters default value.
	 * @return Returns the value of the parameter as a string.
	 */
	public String getDefault()
	{
		return dflt;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getName()
	{
		return name;
	}

	public boolean isRequired()
	{
		return required;
	}

	public String getType()
	{
		return type;
	}

	/**
	 * Sets this parameters default value.
	 * @param dflt The default value of the parameter, as a string.
	 */
	public void setDefault(String dflt)
	{
		this.dflt = dflt;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setRequired(boolean required)
	{
		this.required = required;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * Gets the value of the parameter as a string.  Concrete subclasses can
	 * override this method to provide an implementation which is most useful.
	 * @return The value of the parameter as a string, or the parameters
	 * default value, if no value has been set.
	 */
	public String getValue()
	{
		if (value == null) {
			return dflt;
		} else {
			return value;
		}
	}


	public boolean isValid()
	{
		boolean valid = true;
		if(isRequired())
		{
			// Require that any value is set if required.  Subclasses should
			// implement this method to control a more detailed validation
			// process.
			valid = getValue() != null && getValue().length() > 0;
		}
		return valid;
	}

	/**
	 * Sets the value of the parameter as a string.  Concrete subclasses can
	 * override this method to support an implementation which is most useful.
	 * @param value The value to set for the parameter, as a string.
	 */
	public void setValue(String value)
	{
		this.value = value;
	}
	/**
	 * Sets the value of the parameter as a string.  Concrete subclasses can
	 * override this method to support an implementation which is most useful.
	 * @param value The value to set for the parameter, as a string.
	 */
	public void setValue(String name, String value)
	{
		this.value = value;
	}

	/**
	 * Gets the sql for this parameter given a type.
	 * @param type The type of SQL to get.  If this is null, or not in the SQL,	then the SQL with no type (or empty ("") type) will be used.
	 * @return The SQL which can be used as part of the report sql.  Subclasses'
	 * implementation of this will apply the parameter's current value into
	 * the SQL so as not to lose any information.  This would implement by
	 * replacing any instances of <code>*value*</code> with the concrete
	 * classes version of the current value, as a string.
	 */
	public String getSQL(String type)
	{
		String lType = type;

		if( type == null || type.trim().length() == 0 || ! SQL.containsKey(type))
			lType = DEFAULT_SQLTYPE;

		String lTypedSQL = (String) SQL.get( lType );

 		int placeholderStart = lTypedSQL.indexOf(PARAMETER_PLACEHOLDER);

		if( getValue() == null || getValue().length() == 0 )
			if (placeholderStart != -1)
			{
				if( isRequired() )
					throw new RuntimeException( "Can't return sql for required parameter if no value exists to replace placeholder" );
				else return "";
			}
			else
				return lTypedSQL;
		else
		{
			if( placeholderStart == -1 )
				return lTypedSQL;
			String lPre  = lTypedSQL.substring( 0, placeholderStart );
			String lPost = lTypedSQL.substring( placeholderStart + PARAMETER_PLACEHOLDER.length() );
			return lPre + getValue().replaceAll( "'", "''" ) + lPost;

		}
	}

	/**
	 * Sets the SQL for a given type.
	 * @param type The type.
	 * @param sql The sql with the value which will be used to apply the
	 * parameter value (see getSQL).
	 */
	public void setSQL( String type, String sql )
	{
		String lType = type;
		if( type == null || type.trim().length() == 0 )
			lType = DEFAULT_SQLTYPE;

		SQL.put( lType, sql );
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public Object clone() throws CloneNotSupportedException
	{
		Object obj = super.clone();

		ReportParameter param = (ReportParameter) obj;
		param.setName(name);
		param.setDisplayName(displayName);
		param.setDescription(description);
		param.setType(type);
		param.setDefault(dflt);
		param.setRequired(required);
		param.setValue(value);
		param.SQL = SQL;
		return param;
	}
}
