/*
 * Builds a DataMultipleValue from every node matched by the prefix plus the mapping path, reading
 * each node's text by index. The result also carries the display name, the visibility set by the
 * conditional mapping, the full prefixed path, the session and the asset id.
 */
package com.renrevik.formbuilder.entities.xml;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.jsp.CMEESession;
import com.renrevik.db.DBconnection;
import com.renrevik.formbuilder.entities.DataMultipleValue;
import com.renrevik.formbuilder.entities.DataObject;

/**
 * Mapping of a multiple value object.
 */
public class DataMapMultipleValue extends DataMapObject {

    ///////////////////////// Constructors  //////////////////////////////////////////////////////
    
    public DataMapMultipleValue()
    {
        super();
    }
    
    public DataMapMultipleValue(String displayName, String xmlMapping, String conditionalMapping)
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
    	int count = xql.getNodeCount(xmlPrefix + getXMLMapping());
        // A negative node count becomes zero, so the array is empty and the loop is skipped
        // instead of the allocation throwing.
        if (count < 0) { count = 0; }
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            // Indexing starts at 0, as in DataMapMultipleGroup; with a count of 2 this reads
            // mapping[0] and mapping[1].
            values[i] = xql.getString(xmlPrefix + getXMLMapping() + "[" + i + "]");
        }
        DataObject ret = new DataMultipleValue(getDisplayName(), values);
        ret.setVisible(isVisible(xql));
        ret.setXMLMapping(xmlPrefix + getXMLMapping());
        ret.setCMEESession(cmeeSession);
        ret.setAssetID(xql.getLong("/cmee/assets/asset/@id"));
        return ret;
    }

}
