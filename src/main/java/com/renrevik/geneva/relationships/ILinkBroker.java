package com.renrevik.geneva.relationships;

import com.renrevik.db.DBconnection;
import com.renrevik.geneva.entity.IEntity;

import java.util.List;

/**
 * A class that implements this interface knows how
 * to access linked entities
 *
 **/
public interface ILinkBroker
{

	/**
	 * This is a fully qualified class name that LinkBroker.getBroker loads by reflection. Renaming
	 * or moving that class breaks default lookups at run time, not at compile time.
	 */
	public static final String DEFAULT_BROKER = "com.renrevik.geneva.relationships.EntityLinksLinkBroker";

	/**
	 * Sets the list of links associated with the primary entity
	 *
	 * @param	pLinks 		List of ILink objects to be associated/persisted
	 *
	 **/
	void setLinkedEntities(DBconnection pConn, ILinkedEntity pPrimaryEntity, String pLinkedEntityType, List pLinks);

	/**
	 * Retrieve the list of entities linked to the primary entity
	 *
	 * @param	pLinkedEntityType		The type of entity in question (ie "subscription", "document", etc)
	 *
	 * @returns List of ILink objects
	 *
	 **/
	List getLinkedEntities(DBconnection pConn, IEntity pPrimaryEntity, String pLinkedEntityType);


}
