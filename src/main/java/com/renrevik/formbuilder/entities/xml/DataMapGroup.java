package com.renrevik.formbuilder.entities.xml;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.jsp.CMEESession;
import com.renrevik.db.DBconnection;
import com.renrevik.formbuilder.entities.DataGroup;
import com.renrevik.formbuilder.entities.DataObject;

/**
 * Map of a group element 
 */
public class DataMapGroup extends DataMapObject {

    ///////////////////////// Members  ///////////////////////////////////////////////////////////
    
	/**
	 * Display column
	 */
	int displayColumn = 0;
	
	/**
	 * ForceDisplay
	 */
	boolean forceDisplay = false;

    /**
     * Classname 
     */
    String classname = "";
    
    /**
     * Data map objects
     */
    private DataMapObject[] dataMapObjects;
    
    ///////////////////////// Constructors  //////////////////////////////////////////////////////
    
    public DataMapGroup()
    {

    }
    
    /**
     * 
     * Constructor of DataMapGroup class
     */
    public DataMapGroup(String displayName, int displayColumn, boolean forceDisplay, String classname, String xmlMapping, DataMapObject[] dataMapObjects )
    {
        setDisplayName(displayName);
        setDisplayColumn(displayColumn);
        setForceDisplay(forceDisplay);
        setClassname(classname);
        setXMLMapping(xmlMapping);
        setDataMapObjects(dataMapObjects);
    }

    ///////////////////////// Setters & Getters  /////////////////////////////////////////////////

    /**
     * Set the display column
     * @param displayColumn display column
     */
    public void setDisplayColumn(int displayColumn) 
    {
    	this.displayColumn = displayColumn;
    }
    
    /**
     * Get the displayColumn
     * @return displayColumn
     */
    public int getDisplayColumn()
    {
    	return displayColumn;
    }
    
    /**
     * Set the classname
     * @param classname
     */
    public void setClassname(String classname)
    {
    	this.classname = classname;
    }
    
    /**
     * Get the classname
     * @return classname
     */
    public String getClassname()
    {
    	return classname;
    }
    
    /**
     * Set force display
     * @param forceDisplay
     */
    public void setForceDisplay(boolean forceDisplay)
    {
    	this.forceDisplay = forceDisplay;
    }
    
    /**
     * Get the forceDisplay
     * @return forceDisplay
     */
    public boolean isForceDisplay()
    {
    	return forceDisplay;
    }
    
    /**
     * Get the dataMapObjects
     * @return dataMapObjects
     */
    public DataMapObject[] getDataMapObjects()
    {
    	return dataMapObjects;
    }
    
    /**
     * Set the dataMapObjects
     * @param dataMapObjects
     */
    public void setDataMapObjects(DataMapObject[] dataMapObjects)
    {
        this.dataMapObjects = dataMapObjects;
    }
    
    ///////////////////////// Public methods  ////////////////////////////////////////////////////
    
    /**
     * Get the data object
     * @param pConn
     * @param cmeeSession
     * @param xql
     * @param xmlPrefix
     * @return DataObject
     */
    public DataObject getDataObject(DBconnection pConn, CMEESession cmeeSession, XQLTool xql, String xmlPrefix)
    {
        // map the sub objects
        DataObject[] objs = new DataObject[dataMapObjects.length];
        // Requires dataMapObjects to be set. An empty array yields a group with no children.
        for (int j = 0; j < dataMapObjects.length; j++) {
            // Each child gets the same prefix as the group, not prefix plus this group's mapping.
            // Child mappings must therefore be written relative to the prefix passed in.
            objs[j] = dataMapObjects[j].getDataObject(pConn, cmeeSession, xql, xmlPrefix);
        }

        // No visibility is set on a group. Any conditional mapping on it has no effect in this
        // method.
        DataObject ret = new DataGroup(getDisplayName(), getDisplayColumn(), isForceDisplay(), getClassname(), objs);
        // The stored mapping includes the prefix: prefix "list/entry[0]/" and mapping "info" give
        // "list/entry[0]/info".
        ret.setXMLMapping(xmlPrefix + getXMLMapping());
        ret.setCMEESession(cmeeSession);
        // The asset id is always read from an absolute path, whatever the prefix.
        ret.setAssetID(xql.getLong("/cmee/assets/asset/@id"));
        return ret;
    }

}
