/*
 * A property name that is itself a map of nested property names.
 */
package com.renrevik.enterprise.deltav.model;

public interface IPropertyName extends IPropertyNameMap
{
	String getName();
	
	void setName(String pName);
}
