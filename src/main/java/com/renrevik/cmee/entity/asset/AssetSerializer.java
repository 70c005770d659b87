package com.renrevik.cmee.entity.asset;

import com.renrevik.db.DBconnection;

import java.util.Map;

/**
 * An abstract class for serializing entities to XML and
 * deserializing entities from XML.
 */
public abstract class AssetSerializer 
{
	/**
	 * Serialize an entity to XML.
	 * @param pConn A database connection
	 * @param pEntity The entity to serialize to XML
	 * @param pEnvironment A map of environment descriptors
	 * @return The entity as XML
	 */
	public abstract String toXML(Asset pEntity, DBconnection pConn, Map pEnvironment);
	
	/**
	 * Deserialize an entity from XML.
	 * @param pConn A database connection
	 * @param pEntity An empty entity that serves as a stub/placeholder
	 * @param pXML An XML representation of the entity to deserialize
	 * @param pEnvironment A map of environment descriptors
	 * @return Whether deserialization succeeded
	 */
	public abstract boolean fromXML(DBconnection pConn, Asset pEntity,
		String pXML, Map pEnvironment) throws Exception;
}
