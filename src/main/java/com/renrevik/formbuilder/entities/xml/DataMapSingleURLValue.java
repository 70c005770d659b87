package com.renrevik.formbuilder.entities.xml;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.jsp.CMEESession;
import com.renrevik.db.DBconnection;
import com.renrevik.formbuilder.entities.DataObject;
import com.renrevik.formbuilder.entities.DataSingleURLValue;

/**
 * Mapping of a single URL value object.
 */
public class DataMapSingleURLValue extends DataMapObject {

    ///////////////////////// Members  ///////////////////////////////////////////////////////////
    
    /**
     * Url mapping
     */
    private String urlMapping = "";
    
    ///////////////////////// Setters & Getters  /////////////////////////////////////////////////
    
    /**
     * Set the URL mapping
     * @param urlMapping
     */
    public void setURLMapping(String urlMapping)
    {
        // urlMapping starts as "". A null passed here would be joined to the prefix as the text
        // "null" when the URL is read.
        this.urlMapping = urlMapping;    	
    }
    
    /**
     * Get the URL mapping
     * @return urlMapping
     */
    public String getURLMapping()
    {
    	return urlMapping;
    }
    
    ///////////////////////// Constructors  //////////////////////////////////////////////////////
    
    /**
     * Constructor of this class
     */
    public DataMapSingleURLValue()
    {
        super();
    }
    
    /**
     * Constructor of DataMapSingleURLValue class
     * @param displayName
     * @param xmlMapping
     * @param urlMapping
     * @param conditionalMapping
     */
    public DataMapSingleURLValue(String displayName, String xmlMapping, String urlMapping, String conditionalMapping)
    {
        setDisplayName(displayName);
        setXMLMapping(xmlMapping);
        setURLMapping(urlMapping);
        setConditionalMapping(conditionalMapping);
    }

    ///////////////////////// Public methods  ////////////////////////////////////////////////////

    /**
     * Get the data object
     * @return DataObject
     */
    public DataObject getDataObject(DBconnection pConn, CMEESession cmeeSession, XQLTool xql, String xmlPrefix) 
    {
        // The display text and the URL come from two separate paths under the same prefix. Prefix
        // "links/link[1]/" with mappings "name" and "href" reads "links/link[1]/name" and
        // "links/link[1]/href".
        DataObject ret = new DataSingleURLValue(getDisplayName(),  
                                                xql.getString(xmlPrefix + getXMLMapping()), 
                                                xql.getString(xmlPrefix + getURLMapping()), 
                                                cmeeSession);
        ret.setVisible(isVisible(xql));
        ret.setXMLMapping(xmlPrefix + getXMLMapping());
        // The session goes to the constructor above and is also set here, the same as on every
        // other mapped object.
        ret.setCMEESession(cmeeSession);
        ret.setAssetID(xql.getLong("/cmee/assets/asset/@id"));
        return ret;
    }

}
