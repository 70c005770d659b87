/*
 * Holds a configuration attribute as a name and its string value; both are set by the constructor,
 * each can be replaced through its setter, and nothing checks them, so either may be null.
 */
package com.renrevik.enterprise.configuration;

/**
 * A configuration attribute: a name and its string value.
 */
public class AttributeImpl implements IAttribute
{

    protected String            mName = null;
    protected String            mValue = null;


    public AttributeImpl(String pName, String pValue)
    {
        mName = pName;
        mValue = pValue;
    }

    public String getName() { return mName; }
    public void setName(String pName) { mName = pName; }
    public String getValue() { return mValue; }
    public void setValue(String pValue) { mValue = pValue; }
}
