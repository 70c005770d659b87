/*
 * Name and value pair that an element stores under its name.
 */
package com.renrevik.enterprise.configuration;

public interface IAttribute
{

    public String getName();

    public void setName(String pName);

    public String getValue();

    public void setValue(String pValue);

}
