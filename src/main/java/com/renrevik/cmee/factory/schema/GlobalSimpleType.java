/*
 * Holds one named xs:simpleType: appended markup builds up in a buffer, and toString wraps it with
 * the name from setName, which prints as null if unset.
 */
package com.renrevik.cmee.factory.schema;

public class GlobalSimpleType
{
	public void append(String str)
	{
		schema.append(str);
	}
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("<xs:simpleType name=\"" + name  + "\">");
		buf.append (schema.toString());
		buf.append("</xs:simpleType>");
		return buf.toString();
	}
	public void setName(String inname)
	{
		name = inname;
	}	
	private StringBuffer schema = new StringBuffer();	
	private String name;
}
