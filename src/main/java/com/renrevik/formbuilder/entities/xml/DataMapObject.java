package com.renrevik.formbuilder.entities.xml;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.jsp.CMEESession;
import com.renrevik.db.DBconnection;
import com.renrevik.formbuilder.entities.DataObject;

/**
 * Base class for mapping objects.
 */
public abstract class DataMapObject {

    ///////////////////////// Members  ///////////////////////////////////////////////////////////
    
    /**
     * Xml mapping
     */
    protected String xmlMapping;
    
    /**
     * Display name
     */
    protected String displayName;
    
    /**
     * Conditional mapping.  This is the x-path to the node who's value will determine 
     * if the object is to be mapped in the data object.  If this is null or the empty string then
     * the object will always be mapped.  If the mapped value of this node is neither
     * null nor the string 'false' then it will be mapped, otherwise not.
     */
    protected String conditionalMapping;
    
    ///////////////////////// Setters & Getters  /////////////////////////////////////////////////
    
    /**
     * Set the display name
     * @param displayName
     */
    public void setDisplayName(String displayName)
    {
    	this.displayName = displayName;
    }
    
    /**
     * Set the xml mapping
     * @param xmlMapping
     */
    public void setXMLMapping(String xmlMapping)
    {
        this.xmlMapping = xmlMapping;    
    }

    /**
     * Set the conditional mapping
     * @param conditionalMapping
     */
    public void setConditionalMapping(String conditionalMapping)
    {
        this.conditionalMapping = conditionalMapping;    
    }
    
    /**
     * Get the display name
     * @return display name
     */
    public String getDisplayName()
    {
        return displayName;
    }
    
    /**
     * Get the xml mapping
     * @return xml mapping
     */
    public String getXMLMapping()
    {
        return xmlMapping;
    }

    /**
     * Get the conditional mapping
     * @return Conditional mapping
     */
    public String getConditionalMapping()
    {
        return conditionalMapping;
    }

    ///////////////////////// Public methods  ////////////////////////////////////////////////////
    
    /**
     * Get the data object
     * @param pConn
     * @param cmeeSession
     * @param xql
     * @return DataObject
     */
    public DataObject getDataObject(DBconnection pConn, CMEESession cmeeSession, XQLTool xql)
    {
        // This is the top-level entry point. The empty prefix means every mapping is used exactly
        // as configured.
        return(getDataObject(pConn, cmeeSession, xql, ""));
    }
    
    /**
     * Get the data object
     * @param pConn
     * @param cmeeSession
     * @param xql
     * @param xmlPrefix
     * @return DataObject
     */
    public abstract DataObject getDataObject(DBconnection pConn, CMEESession cmeeSession, XQLTool xql, String xmlPrefix);    

    /**
     * Is this object visible.  If the conditional mapping returns a non-null value other than
     * 'false' from the xql this method will return true.  If the conditional mapping is null
     * or empty the this method will return true.  
     * @param xql
     * @return true  if this object should be mapped, false otherwise.
     */
    public boolean isVisible(XQLTool xql)
    {   
        boolean visible = true;
        // A conditional mapping that is empty or only whitespace counts as absent, so the object
        // stays visible.
        if (conditionalMapping != null && !conditionalMapping.trim().equals("")) {
            // The conditional path is read without any xmlPrefix. Inside a repeated group, every
            // element therefore tests the same path.
            String conditionalValue = xql.getString(conditionalMapping);
            // The comparison ignores case, so "FALSE" or "False" hides the object. An empty string
            // or any other text keeps it visible, and so does a missing conditional mapping. Only
            // a null read or the word false hides it.
            if ((conditionalValue == null) || (conditionalValue.equalsIgnoreCase("false"))) {
                visible = false;
            }
        }
        return visible;
    }
}
