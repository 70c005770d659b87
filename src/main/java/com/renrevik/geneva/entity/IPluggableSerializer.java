package com.renrevik.geneva.entity;

import com.renrevik.db.DBconnection;

import java.util.Map;

/**
 * Converts entities to and from XML text with the named serializer class. pControl passes
 * caller parameters through to the implementation.
 */
public interface IPluggableSerializer 
{
    /**
     * Creates the xml for an entity
     * @param pConn
     * @param pSerializerClassname
     * @param pControl
     * @return xml
     */
    String toXMLWithSerializer(DBconnection   pConn,
								    	  String          pSerializerClassname,
								    	  Map             pControl);	
    /**
     * Creates an entity from xml describing an entity
     * @param conn     connection to the database
     * @param pSerializerClassname the class name of the serializer to use
     * @param xml      xml with entity information in it
     * @param pControl Control parameters for the import
     * @return true if successful
     * @throws Exception if there is a problem
     */
    boolean fromXMLWithSerializer(DBconnection conn,String pSerializerClassname,String xml,Map pControl) throws Exception;    
}
