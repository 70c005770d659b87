package com.renrevik.cmee.entity.enterprisetab;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * The fundamental display unit. Each enterprise tab consists of a series of
 * display modules. Each module has a name and a set of parameters that are
 * displayed in the modules.
 */
public class DisplayModule {
    private String displayName = "";
    private String displayJSP = "";
    /**
     * TreeMap keeps attribute names in natural String order for getAttributeNames; a null name
     * throws NullPointerException.
     */
    private TreeMap params = new TreeMap();
    
    public String getDisplayName() {
        return displayName;
    }
    
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    
    public String getDisplayJSP() {
        return displayJSP;
    }
    
    public void setDisplayJSP(String displayJSP) {
        this.displayJSP = displayJSP;
    }
    
    public void setAttribute(String name, Object value) {
        // Setting a name that already exists replaces its value.
        params.put(name, value);
    }
    
    public void removeAttribute(String name) {
        params.remove(name);
    }
    
    public Object getAttribute(String name) {
        return params.get(name);
    }
    
    /**
     * Removing through this iterator also removes the attribute from the module.
     */
    public Iterator getAttributeNames() {
        return params.keySet().iterator();
    }
    
    public DisplayModule(String displayName, String displayJSP) {
        this.displayName = displayName;
        this.displayJSP = displayJSP;
    }
}
