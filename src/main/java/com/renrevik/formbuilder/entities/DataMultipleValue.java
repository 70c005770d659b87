/*
 * Holds a list of strings for one field and renders them as a single escaped, delimited text.
 * toHTML puts that text in a table row, with a bold caption when the display name is non-empty.
 */
package com.renrevik.formbuilder.entities;

import com.renrevik.db.DBconnection;
import com.renrevik.util.formatter.Formatter;

public class DataMultipleValue extends DataObject {

	private String[] values;

	public DataMultipleValue(){
		super();
	}

	/**
	 * @param displayName
	 * @param values
	 */
	public DataMultipleValue( String displayName, String[] values ) {
		setDisplayName( displayName );
		setValues( values );
	}

	public void setValues( String[] s ) {
		this.values = s;
	}

	public String[] getValues()	{
		return this.values;
	}

	public String getValue(){
		return getValue( ", " );
	}

	/**
	 * values must be non-null. For example, ["a","b","c"] with ", " gives "a, b, c", and an empty
	 * array gives "".
	 */
	public String getValue( String delimeter ){
		StringBuffer ret = new StringBuffer();

		for( int k = 0; k < values.length; k++ ){
			if( k != 0 )
				ret.append( delimeter );

			ret.append( values[ k ] );
		}

		return ret.toString();
	}

	public String toHTMLValue(){
		return toHTMLValue( ", " );
	}

	/**
	 * Escaping runs after joining, so the delimiter is escaped together with the values.
	 */
	public String toHTMLValue( String delimeter ){
        Formatter formatter = new Formatter();

		return formatter.formatForHTML( getValue( delimeter ) );
	}
	
	/**
	 * The local values array hides the field. A null or empty array yields "", and the display
	 * name must be non-null.
	 */
	public String toHTML(DBconnection pConn)	{
        Formatter formatter = new Formatter();

		StringBuffer ret = new StringBuffer();

		String name = getDisplayName();
		String[] values = getValues();

		if( values != null && values.length > 0 ){

			if( name.equals( "" ) ){
				ret.append( "<tr><td class=\"detail\" colspan=2>" );
			} else {
				ret.append( "<tr><td colspan=2><span class=\"bold\">" )
					.append( formatter.formatForHTML( name ) )
					.append( ":</span> " );
			}

			ret.append( formatter.formatForHTML( getValue() ) );
	
			ret.append( "</td></tr>" );
		}

		return ret.toString();
	}		

}
