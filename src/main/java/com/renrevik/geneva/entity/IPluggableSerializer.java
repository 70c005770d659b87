package com.renrevik.geneva.entity;

import com.renrevik.db.DBconnection;

import java.util.Map;

/**
 * Converts entities of the named type to and from XML text. pControl passes caller parameters
 * through to the implementation.
 */
public interface IPluggableSerializer 
{
    /**
     * Creates the xml for an entity
     * @param pConn
     * @param pEntityType
     * @param pControl
     * @return xml
     */
    String toXMLWithSerializer(DBconnection   pConn,
								    	  String          pEntityType,
								    	  Map             pControl);	
    /**
     * Creates an entity from xml describing an entity
     * @param conn     connection to the database
     * @param pEntityType the entity type
     * @param xml      xml with entity information in it
     * @param pControl Control parameters for the import
     * @return true if successful
     * @throws Exception if there is a problem
     */
    boolean fromXMLWithSerializer(DBconnection conn,String pEntityType,String xml,Map pControl) throws Exception;    
}
