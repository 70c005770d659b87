/*
 * Holds a date in the internal string format and renders it using the short date format from the
 * Formatter's date format provider. toHTML writes one table row, with a bold caption when the
 * escaped display name is non-empty. An empty formatted date writes nothing.
 */
package com.renrevik.formbuilder.entities;

import com.renrevik.db.DBconnection;
import com.renrevik.util.formatter.Formatter;

import java.util.Date;

public class DataSingleDateValue extends DataObject {

	// last date parsed from the internal value
    Date dateVal = null;
	
	private String value;


	public DataSingleDateValue(){
		super();
	}

	/**
	 * @param displayName
	 * @param s
	 */
	public DataSingleDateValue( String displayName, String s ) {
		setDisplayName( displayName );
		setValue( s );
	}

	public void setValue( String s ) {
		this.value = s;
	}

	public String getValue() {
		return this.value;
	}

	public String toHTMLDisplayName(){
        Formatter formatter = new Formatter();

        return formatter.formatForHTML( getDisplayName() );
	}

	/**
	 * dateVal is replaced only when the value is non-empty, so it persists across calls on the
	 * same instance. When dateVal is null, the result is "".
	 */
	public String toHTMLValue(){
		String ret = "";

		if ( getValue() != null && getValue().length() > 0){
			dateVal = Formatter.parseInternalDate( getValue() );
		}
		if (dateVal != null){
			ret = Formatter.formatDate( dateVal, Formatter.getInstance().getDateFormatProvider().getShortDateFormat() );
		}

		return ret;
	}

	public String toHTML( DBconnection pConn ){
		StringBuffer ret = new StringBuffer();

		String displayName = toHTMLDisplayName();
		String displayValue = toHTMLValue();
		
		// A missing or unparsed date leaves displayValue empty, so no row is produced.
		if( displayValue != null && !displayValue.equals( "" ) ){
			if( displayName.equals( "" ) ){
				ret.append( "<tr><td class=\"detail\" colspan=2>" )
					.append( displayValue )
					.append( "</td></tr>" );
			} else {
				ret.append( "<tr><td colspan=2><span class=\"bold\">" )
					.append( displayName )
					.append( ":</span> " )
					.append( displayValue )
					.append( "</td></tr>" );
			}
		}
		
		return ret.toString();
	}

}
