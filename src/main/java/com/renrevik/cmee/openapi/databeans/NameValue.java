package com.renrevik.cmee.openapi.databeans;

/**
 * A name and its value, passed in arrays (form letter substitutions, transaction arguments).
 */
public class NameValue
{
    String mName = null;
    String mValue = null;

    public NameValue()
    {
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String pName)
    {
        mName = pName;
    }

    public String getValue()
    {
        return mValue;
    }

    public void setValue(String pValue)
    {
        mValue = pValue;
    }
}
