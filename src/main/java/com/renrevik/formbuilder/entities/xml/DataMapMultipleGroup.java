package com.renrevik.formbuilder.entities.xml;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.jsp.CMEESession;
import com.renrevik.db.DBconnection;
import com.renrevik.formbuilder.entities.DataGroup;
import com.renrevik.formbuilder.entities.DataMultipleGroup;
import com.renrevik.formbuilder.entities.DataObject;

/**
 * Map of a multiple group element
 */
public class DataMapMultipleGroup extends DataMapObject {

    ///////////////////////// Members  ///////////////////////////////////////////////////////////
    
    /**
     * DataMapGroup
     */
    private DataMapGroup dataMapGroup;
    
    ///////////////////////// Constructors  //////////////////////////////////////////////////////
    
    public DataMapMultipleGroup()
    {
        super();
    }
    
    /**
     * Constructor of DataMapMultipleGroup class
     * @param displayName
     * @param xmlMapping
     * @param dataMapGroup
     * @param conditionalMapping
     */
    public DataMapMultipleGroup(String displayName, String xmlMapping, DataMapGroup dataMapGroup, String conditionalMapping)
    {
        setDisplayName(displayName);
        setXMLMapping(xmlMapping);
        setDataMapGroup(dataMapGroup);
        setConditionalMapping(conditionalMapping);
    }

    ///////////////////////// Getters & Setters  /////////////////////////////////////////////////
    
    /**
     * Get the dataMapGroup
     * @return DataMapGroup
     */
    public DataMapGroup getDataMapGroup()
    {
    	return dataMapGroup;
    }
    
    /**
     * Set the dataMapGroup
     * @param dataMapGroup
     */
    public void setDataMapGroup(DataMapGroup dataMapGroup)
    {
    	this.dataMapGroup = dataMapGroup;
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
    	DataObject ret = new DataMultipleGroup();
    	// Counts the repeated group nodes at prefix + own mapping + "/" + group mapping. With an
    	// empty prefix, "list" and "entry" count "list/entry".
    	int count = xql.getNodeCount(xmlPrefix + getXMLMapping() + "/" + dataMapGroup.getXMLMapping());
        // A negative count is treated as no nodes. This avoids a NegativeArraySizeException and
        // gives an empty group list.
        if (count < 0) { count = 0; }
        DataGroup[] values = new DataGroup[count];
        // Indexes run from 0 to count-1, and each path ends in "/" so the children can append
        // their own mapping. For example, "list/entry[0]/" plus "name" gives "list/entry[0]/name".
        for (int i = 0; i < count; i++) {
        	// recurse into Map Group mapping with correct XPath set
        	values[i] = (DataGroup)dataMapGroup.getDataObject(pConn, cmeeSession, xql, 
        			 xmlPrefix + getXMLMapping() + "/" + dataMapGroup.getXMLMapping() + "[" + i + "]/");          
        }       

        ret = new DataMultipleGroup(getDisplayName(), values);
        ret.setVisible(isVisible(xql));
        ret.setXMLMapping(xmlPrefix + getXMLMapping());
        ret.setCMEESession(cmeeSession);
        ret.setAssetID(xql.getLong("/cmee/assets/asset/@id"));
        return ret;
    }

}
