/*
 * Names a form index and its XML mapping, with an optional list of values, and orders indexes by
 * mapping then name, ignoring case.
 */
package com.renrevik.cmee.entity.form;

import java.util.List;

public class Index implements Comparable
{
	String name;
	String xmlMapping;
	List values = null;
	
	public Index(){}

	public Index(String name, String xmlMapping)
	{
		this.name = name;
		this.xmlMapping = xmlMapping;
	}
		
	public void setName( String name ) { this.name = name; }
	public String getName() { return name; }
	public void setXMLMapping( String xmlMapping ) { this.xmlMapping = xmlMapping; }
	public String getXMLMapping() { return xmlMapping; }
	public void setValues( List values ){ this.values = values; }
	public List getValues() { return values; }
	
	public int compareTo(Object x)
	{
		if (x instanceof Index)
		{
			// Mappings "a" and "A" tie, so names decide; a null mapping or name on either side
			// throws NullPointerException.
			int res = this.xmlMapping.compareToIgnoreCase(((Index)x).getXMLMapping());
			if (res == 0)
				res = this.name.compareToIgnoreCase(((Index)x).getName());
			return res;
		}	
		// Non-Index objects compare by toString text, which for Index is Object's default.
		return this.toString().compareTo(x.toString());
	}	
}
