package com.renrevik.formbuilder.entities.xml;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.jsp.CMEESession;
import com.renrevik.db.DBconnection;
import com.renrevik.formbuilder.entities.DataObject;
import com.renrevik.formbuilder.entities.DataSingleValue;

/**
 * Mapping of a single value object.
 */
public class DataMapSingleValue extends DataMapObject {

    ///////////////////////// Constructors  //////////////////////////////////////////////////////
    
    public DataMapSingleValue()
    {
        super();
    }
    
    /**
     * Constructor of DataMapSingleValue class
     * @param displayName
     * @param xmlMapping
     * @param conditionalMapping
     */
    public DataMapSingleValue(String displayName, String xmlMapping, String conditionalMapping)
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
        // The value is read at prefix + mapping. Whatever getString returns is handed to the
        // DataSingleValue unchanged.
        DataObject ret = new DataSingleValue(getDisplayName(), xql.getString(xmlPrefix + getXMLMapping()));
        // The conditional mapping is read without the prefix, so it tests an absolute or fixed
        // path.
        ret.setVisible(isVisible(xql));
        // The stored mapping keeps the prefix so the value can be located again later.
        ret.setXMLMapping(xmlPrefix + getXMLMapping());
        ret.setCMEESession(cmeeSession);
        ret.setAssetID(xql.getLong("/cmee/assets/asset/@id"));
        return ret;
    }

}
