/*
 * Holds one attribute's name and value, both empty strings until initialize sets them together.
 */
package com.renrevik.util;

public class XMLAttr {

    private String mName = "";
    private String mValue = "";

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    public void initialize(String n, String v) {
        mName = n;
        mValue = v;
    }
}
