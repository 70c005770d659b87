/*
 * Maps the string value of a single node, found at the prefix plus the mapping path, into a
 * DataSingleDateValue that also holds the display name, conditional visibility, full path, session
 * and asset id.
 */
package com.renrevik.formbuilder.entities.xml;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.jsp.CMEESession;
import com.renrevik.db.DBconnection;
import com.renrevik.formbuilder.entities.DataObject;
import com.renrevik.formbuilder.entities.DataSingleDateValue;

/**
 * Mapping of a single date value object.
 */
public class DataMapSingleDateValue extends DataMapObject {

    ///////////////////////// Constructors  //////////////////////////////////////////////////////
    
    public DataMapSingleDateValue()
    {
        super();
    }
    
    public DataMapSingleDateValue(String displayName, String xmlMapping, String conditionalMapping)
    {
        setDisplayName(displayName);
        setXMLMapping(xmlMapping);
        setConditionalMapping(conditionalMapping);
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
        // The raw string is passed on as read, with no date parsing here.
        DataObject ret = new DataSingleDateValue(getDisplayName(), xql.getString(xmlPrefix + getXMLMapping()));
        // The conditional path is evaluated as given, without xmlPrefix.
        ret.setVisible(isVisible(xql));
        ret.setXMLMapping(xmlPrefix + getXMLMapping());
        ret.setCMEESession(cmeeSession);
        // The asset id path is absolute, so the prefix does not change it.
        ret.setAssetID(xql.getLong("/cmee/assets/asset/@id"));
        return ret;
    }

}
