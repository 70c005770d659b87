/*
 * Holds a preformatted value and renders it directly as the element's HTML, with no row wrapping.
 */
package com.renrevik.formbuilder.entities;

import com.renrevik.db.DBconnection;

public class DataPlugin extends DataObject{
	
	private String value;

	public DataPlugin(){
		super();
	}

	/**
	 * @param displayName
	 * @param value
	 */
	public DataPlugin( String displayName, String value) {
		setDisplayName( displayName );
		setValue( value );
	}

	public void setValue( String s ) {
		this.value = s;
	}

	public String getValue() {
		return this.value;
	}

	public String toHTMLDisplayName()
	{
		return getDisplayName();
	}
	
	/**
	 * Unlike the other value types, the value is returned without formatForHTML, so it is emitted
	 * as markup exactly as stored.
	 */
	public String toHTMLValue(){
		return getValue();
	}

	public String toHTML( DBconnection pConn ){
		StringBuffer ret = new StringBuffer();
		ret.append( toHTMLValue() );
		
		return ret.toString();
	}

}
