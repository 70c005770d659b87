package com.renrevik.geneva.relationships;

import com.renrevik.db.DBconnection;
import com.renrevik.geneva.entity.IEntity;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * An entity that knows about the entities linked to it
 *
 **/
public interface ILinkedEntity
	extends IEntity
{

	/**
	 * Returns the linked IEntity
	 */
	IEntity getEntity();
	/**
	 * LinkedEntityImpl unwraps an ILinkedEntity argument and stores its inner entity rather than
	 * the wrapper.
	 */
	void setEntity(IEntity pEntity);

	/**
	 * Returns the UserID for the user over which this entity is qualified.  For example
	 * in a Search for documents in a customer book, this will return the customer ID
	 * associated with the document.
	 *
	 */
	long getEntityUserID();

	/**
	 * Sets the UserID for the user over which this entity is qualified.  For example
	 * in a Search for documents in a customer book, this will return the customer ID
	 * associated with the document.
	 *
	 */
	void setEntityUserID(long pUserID);

	/**
	 * Returns the date associcated with the entity.  In many cases, this is
	 * the same as the createdate, but in some cases, like a link, this is
	 * the date associated with the relationship.
	 *
	 */
	Date getEntityDate();

	/**
	 * Sets the date for the entity.  In many cases, this is
	 * the same as the createdate, but in some cases, like a link, this is
	 * the date associated with the relationship.
	 *
	 */
	void setEntityDate(Date pDate);




	/**
	 * Removes all linkes to secondary objects
	 */
	void clearLinks();

	/**
	 * Removes all linked entities of secondary type entityType
	 *
	 * @param	entityType		The secondary entity type
	 */
	void clearLinks(String entityType);

	/**
	 * Returns the object types this entity knows about
	 */
	Iterator getKnownLinkedEntityTypes();

	/**
	 * Returns the name of the broker class for
	 * ILinkedEntities of type entityType
	 */
	String getBrokerName(String entityType);

	/**
	 * Returns a list of ILinkedEntity objects related to this entity.
	 *
	 * @param	pConn  		The database connection to use
	 * @param	entityType		The secondary entity type
	 *
	 * @returns List of linked objects
	 *
	 **/
	List getLinkedEntities(DBconnection pConn, String entityType);

	/**
	 * Returns a list of ILinkedEntity objects related to this entity.
	 * The broker class used in this method is determined by the
	 * brokerName parameter.  This allows an extensibility model for
	 * linkages between entities
	 *
	 * @param		entityType		The secondary entity type
	 * @param		brokerName	The name of the class implenting ILinkBroker
	 * 							that can implement the linking between
	 * 							objects of type entityType and this
	 * 							entity
	 *
	 * @returns List of linked objects
	 *
	 **/
	List getLinkedEntities(DBconnection pConn, String entityType, String brokerName);

	/**
	 * Returns a new list holding only the links whose relationship type ID equals that of
	 * pRelationshipType, so changing it does not change the held links. In LinkedEntityImpl, the
	 * list for entityType is loaded through the default broker only when nothing is held for that
	 * type yet; a held list is filtered as it is. pRelationshipType must not be null, and every
	 * held element must be a RelatedEntity with a relationship type; otherwise a
	 * NullPointerException or ClassCastException is thrown.
	 */
	List getLinkedEntities(DBconnection pConn, String entityType, IRelationshipType pRelationshipType);


	/**
	 * Sets the list of secondary entities linked to this entity
	 * by association of entityType.  This method is used to replace
	 * the entire collection of links of type entityType.
	 *
	 * This method uses the broker class already known for the
	 * secondary entity type, if any.
	 *
	 *
	 * @param		entityType		The secondary entity type
	 * @param		pLinks		The collection of ILink objects
	 *
	 */
	void setLinkedEntities(String entityType, List pLinks);

	/**
	 * Sets the list of secondary entities linked to this entity
	 * by association of entityType.  This method is used to replace
	 * the collection of links of type entityType
	 * that are of type pRelationshipType.
	 *
	 * This method uses the broker class already known for the
	 * secondary entity type, if any.
	 *
	 * @param		entityType		The secondary entity type
	 * @param		pRelationshipType		The relationship type
	 * @param		pLinks		The collection of ILink objects
	 *
	 */
	void setLinkedEntities(String entityType, IRelationshipType pRelationshipType, List pLinks);

	/**
	 * Sets the list of secondary entities linked to this entity
	 * by entityType.  This method is used to replace
	 * the entire collection of links of type entityType
	 *
	 * The brokerName parameter specifies what broker class to
	 * use in the event that links are subsequently retrieved
	 *
	 * @param		entityType		The secondary entity type
	 * @param		pLinks		The collection of ILink objects
	 * @param		brokerName	The name of the broker class to use
	 *
	 */
	void setLinkedEntities(String entityType, List pLinks, String brokerName);

	/**
	 * Sets the list of secondary entities linked to this entity
	 * by entityType.  This method is used to replace
	 * the collection of links of type entityType
	 * that are of type pRelationshipType.
	 *
	 * The brokerName parameter specifies what broker class to
	 * use in the event that links are subsequently retrieved
	 *
	 * @param		entityType		The secondary entity type
	 * @param		pRelationshipType		The relationship type
	 * @param		pLinks		The collection of ILink objects
	 * @param		brokerName	The name of the broker class to use
	 *
	 */
	void setLinkedEntities(String entityType, IRelationshipType pRelationshipType, List pLinks, String brokerName);

}
