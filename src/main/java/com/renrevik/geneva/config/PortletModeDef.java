/*
 * Holds one portlet mode: its name, type, value, owning portlet set, dispatch URL generator class
 * name, and a map of string parameters. The factory's XML loader builds one per mode element, sets
 * its generator and parameters, then hands it to the portlet definition. Every parameter accessor
 * reads the same map.
 */
package com.renrevik.geneva.config;

import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Definition of a portlet mode: its name, type, value and parameters.
 */

public class PortletModeDef implements IParameterProvider {

    /**
     * The portlet set name kept by the three-argument constructor; the four-argument one replaces
     * it.
     */
    public static final String DEFAULT_PORTLETSET_NAME = "_";
    public static final String TYPE_JSP = "JSP";
    public static final String TYPE_PORTLETSET = "PORTLETSET";

    protected String mName = null;
    protected String mType = null;
    protected String mValue = null;
    protected String mPortletsetName = DEFAULT_PORTLETSET_NAME;
    /**
     * Stays in place unless setDispatchUrlGenerator receives a non-blank class name.
     */
    protected String mDispUrlGenerator = "com.renrevik.geneva.view.servlet.ViewDispatchUrlGenerator";

    protected Map mParameters = new HashMap();

    /**
     * Runs the three-argument constructor first, then overwrites the default portlet set name with
     * pPortletsetName as given, even null.
     */
    public PortletModeDef(String pPortletsetName, String pName, String pType, String pValue) {
        this(pName, pType, pValue);
        mPortletsetName = pPortletsetName;
    }

    public PortletModeDef(String pName, String pType, String pValue) {
        mName = pName;
        mType = pType;
        mValue = pValue;
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public String getPortletsetName() {
        return mPortletsetName;
    }

    public void setPortletsetName(String pPortletsetName) {
        mPortletsetName = pPortletsetName;
    }

    /**
     * return the name of the dispatch url generator for this mode
     */
    public String getDispatchUrlGenerator() {
        return mDispUrlGenerator;
    }

    /**
     * set the name of the dispatch url generator class for this mode
     */
    public void setDispatchUrlGenerator(String pClassName) {
        // A blank name such as "" or "  " leaves the current generator unchanged, so an absent XML
        // attribute keeps the default.
        if (pClassName != null && !pClassName.trim().equals(""))
            mDispUrlGenerator = pClassName;

    }

    public boolean containsValue(String keyname, String value) {
        // The key must be present, so a null value only matches a key explicitly mapped to null.
        return mParameters.containsKey(keyname) && (value == null ? mParameters.get(keyname) == null : value.equals(mParameters.get(keyname)));
    }

    public String getParameter(String keyname, String defaultval) {
        String lRet = (String) mParameters.get(keyname);
        // A key mapped to null also falls back to defaultval.
        if (lRet == null)
            lRet = defaultval;
        return lRet;
    }

    public String getParameter(String keyname) {
        return (String) mParameters.get(keyname);
    }

    public Iterator getParameterNames() {
        return mParameters.keySet().iterator();
    }

    public String[] getParameterValues(String keyname) {
        // The map holds one value per key, so the array has at most one element; an absent key
        // gives an empty array.
        return mParameters.containsKey(keyname) ? new String[] { (String) mParameters.get(keyname) } : new String[0];
    }

    public void setParameter(String pName, String pValue) {
        // A repeated name replaces the earlier value, so the last duplicate wins.
        mParameters.put(pName, pValue);
    }
}
