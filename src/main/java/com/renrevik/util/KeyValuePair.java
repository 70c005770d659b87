/*
 * A mutable pair of a String key and a String value; both stay null until they are set by the
 * two-argument constructor or the setters.
 */
package com.renrevik.util;

/**
 * Bean holding one key and its value.
 */
public class KeyValuePair
{
    private String mKey = null;
    private String mValue = null;

    public KeyValuePair()
    {
    }

    public KeyValuePair(String pKey, String pValue)
    {
        mKey = pKey;
        mValue = pValue;
    }

    public String getKey() { return mKey; }
    public void setKey(String pKey) { mKey = pKey; }
    public String getValue() { return mValue; }
    public void setValue(String pValue) { mValue = pValue; }
}
