/*
 * Renders one labelled text value as a table row. Stored "true" and "false" become "yes" and "no",
 * and a value containing '@' under a display name containing "mail" becomes a mailto link. An
 * empty rendered value produces no row.
 */
package com.renrevik.formbuilder.entities;

import com.renrevik.db.DBconnection;
import com.renrevik.util.formatter.Formatter;

public class DataSingleValue extends DataObject {

	private String value;


	public DataSingleValue(){
		super();
	}

	/**
	 * @param displayName
	 * @param s
	 */
	public DataSingleValue( String displayName, String s ) {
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
	 * The match is exact and case-sensitive: "True" is left unchanged, and null becomes "".
	 */
	public String toHTMLValue(){
		Formatter formatter = new Formatter();

		String ret = getValue();		

		if (ret != null) {
           if (ret.equals("true")){
              ret = "yes";
		   }
           if (ret.equals("false")){
              ret = "no";
		   } 
	    }
		else {
           ret = "";
		} 
		
		if ( ( getDisplayName().toLowerCase().indexOf("mail")>=0 ) && ( ret.indexOf('@')>=0 ) ) { 
			ret = "<a href=\"mailto:" + formatter.formatForHTML( ret ) + "\">" +
		 			formatter.formatForHTML( ret ) + "</a>"; 
		}
		else
		{ 
		ret = formatter.formatForHTML( ret ); 
		}
		return ret;
	}

	public String toHTML( DBconnection pConn ){
		Formatter formatter = new Formatter();

		StringBuffer ret = new StringBuffer();

		// Both parts come back escaped, so they are appended directly.
		String displayName = toHTMLDisplayName();
		String displayValue = toHTMLValue();
		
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
