package com.renrevik.geneva.relationships;

import com.renrevik.geneva.entity.IEntity;

import java.util.Date;

/**
 * A link between a primary and a secondary entity
 **/
public interface ILink
{
	/**
	 * In the loading constructor of RelatedEntity, which LinkImpl extends, this ID is set to the
	 * secondary entity's ID rather than to a separate link ID.
	 */
	long getID();
	/**
	 * The entity setters take a plain IEntity while the getters return ILinkedEntity. LinkImpl
	 * wraps the argument through LinkBroker.getLinkedEntity, so a null stays null and an existing
	 * ILinkedEntity is kept as it is.
	 */
	void setID(long pID);

	/**
	 * Sets the primary entity
	 * @param pEntity	IEntity
	 **/
	void setPrimaryEntity(IEntity pEntity);

	/**
	 * Returns the primary entity
	 **/
	ILinkedEntity getPrimaryEntity();

	/**
	 * Sets the secondary entity
	 * @param pEntity	IEntity
	 **/
	void setSecondaryEntity(IEntity pEntity);

	/**
	 * Returns the secondary entity
	 **/
	ILinkedEntity getSecondaryEntity();

	/**
	 * Sets the relationship type
	 * @param pRelationshipType  IRelationshipType
	 **/
	void setRelationshipType(IRelationshipType pRelationshipType);

	/**
	 * Returns the relationship type
	 **/
	IRelationshipType getRelationshipType();


	/**
	 * Returns the user who created this entity
	 */
	String getCreatedby();

	/**
	 * Returns the creation date for this entity
	 */
	Date getCreateddate();

	/**
	 * Returns the last user to update this entity
	 */
	String getUpdatedby();

	/**
	 * Returns the date of the last update to this entity
	 */
	Date getUpdateddate();


	/**
	 * Returns the UserID for the user over which this
	 * entity is qualified.  For example in a Search
	 * for documents in a customer book, this will return
	 * the customer ID associated with the document.
	 *
	 */
	long getEntityUserID();

	/**
	 * Returns the date associcated with the entity.
	 * In many cases this is the same as the createdate, but
	 * in some cases, like a link, this is the date associated
	 * with the relationship
	 */
	Date getEntityDate();

	/**
	 * Sets the created by user ID
	 */
	void setCreatedby(String pUserID);

	/**
	 * Sets the created date
	 */
	void setCreateddate(Date pDate);

	/**
	 * Sets the updated by user ID
	 */
	void setUpdatedby(String pUserID);

	/**
	 * Sets the updated date
	 */
	void setUpdateddate(Date pDate);


	/**
	 * Sets the UserID for the user over which this
	 * entity is qualified.  For example in a Search
	 * for documents in a customer book, this will return
	 * the customer ID associated with the document.
	 *
	 */
	void setEntityUserID(long pUserID);

	/**
	 * Sets the date for the entity
	 * In many cases this is the same as the createdate, but
	 * in some cases, like a link, this is the date associated
	 * with the relationship
	 */
	void setEntityDate(Date pDate);



}
