/*
 * Holds the secondary side of a relationship: the entity, adapted to ILinkedEntity, with its
 * relationship type, an ID and audit fields. The entity can be given directly or loaded by type
 * and ID through LinkBroker, and the type can be loaded by ID through RelationshipTypeFactory.
 * Instances sort by the lower-cased display name of their secondary entity.
 */
package com.renrevik.geneva.relationships;

import com.renrevik.db.DBconnection;
import com.renrevik.geneva.entity.IEntity;

import java.util.Date;

public class RelatedEntity
	implements Comparable
{
	protected long 					ID;
	protected ILinkedEntity		secondaryEntity;
	protected IRelationshipType	mRelationshipType;


	protected Date 		createddate = null;
	protected String 		createdby = null;
	protected Date 		updateddate = null;
	protected String 		updatedby = null;
	/**
	 * Defaults to the time the object is created.
	 */
	protected Date 		mEntityDate = new Date();
	protected long 		mEntityUserID = 0;


	public RelatedEntity() {}

	//Loads the secondary entity and the relationship type
	public RelatedEntity(DBconnection pConn, String secondaryEntityType, long secondaryEntityID, long relationshipTypeID )
	{
		// The ID is set to the secondary entity's ID.
		setID(secondaryEntityID);
		setLinkedEntity(pConn, secondaryEntityType,  secondaryEntityID);
		setRelationshipType(RelationshipTypeFactory.getInstance().get(pConn,relationshipTypeID));
	}

	//Copy constructor
	public RelatedEntity(RelatedEntity pRelatedEntity)
	{
		// The copy shares the same secondary entity and relationship type objects, and leaves the
		// audit fields, entity date and entity user ID at their defaults.
		setID(pRelatedEntity.getID());
		setSecondaryEntity(pRelatedEntity.getSecondaryEntity());
		setRelationshipType(pRelatedEntity.getRelationshipType());
	}

	/**
	 * Get ID
	 **/
	public long getID() {
		return ID;
	}

	/**
	 * Get secondaryEntity
	 **/
	public ILinkedEntity getSecondaryEntity()  {
		return secondaryEntity;
	}

	/**
	 * Set ID
	 **/
	public void setID(long iD) {
		ID = iD;
	}

	/**
	 * Set secondaryEntity
	 **/
	public void setSecondaryEntity(IEntity secondaryEntity) {
		this.secondaryEntity = com.renrevik.geneva.relationships.LinkBroker.getLinkedEntity(secondaryEntity);
	}

	public void setLinkedEntity(DBconnection pConn, String linkedEntityType, long linkedEntityID) {
		// If the entity cannot be loaded, getEntity returns null and the secondary entity becomes
		// null.
		IEntity entity = LinkBroker.getEntity(pConn, linkedEntityType, linkedEntityID);
		secondaryEntity = LinkBroker.getLinkedEntity(entity);
	}


	/**
	 * Get mRelationshipType
	 **/
	public IRelationshipType getRelationshipType() {
		return mRelationshipType;
	}

	/**
	 * Set mRelationshipType
	 **/
	public void setRelationshipType(IRelationshipType pRelationshipType) {
		mRelationshipType = pRelationshipType;
	}

	public long getEntityID() {
		// Throws NullPointerException when no secondary entity is set.
		return secondaryEntity.getEntity().getID();
	}


	public String 	getCreatedby()		{ return createdby; }
	public Date 	getCreateddate()	{ return createddate; }
	public String 	getUpdatedby() 		{ return updatedby; }
	public Date 	getUpdateddate()	{ return updateddate; }
	public Date		getEntityDate()		{ return mEntityDate; }
	public long		getEntityUserID()	{ return mEntityUserID; }

	public void setCreatedby(String pUserID)	{ createdby = pUserID; }
	public void setCreateddate(Date pDate)		{ createddate = pDate; }
	public void setUpdatedby(String pUserID)	{ updatedby = pUserID; }
	public void setUpdateddate(Date pDate)		{ updateddate = pDate; }
	public void setEntityDate(Date pDate)		{ mEntityDate = pDate; }
	public void setEntityUserID(long pID)		{ mEntityUserID = pID; }

    /**
     * Compares the names of the underlying secondary entities
     **/
    public int compareTo(Object o)
	{
        try
		{
			// Any failure, such as a missing entity or display name, is caught below and the two
			// compare as equal.
			String lDisplayName = (getSecondaryEntity().getDisplayName()).toLowerCase();
            String lCompareName = (((RelatedEntity) o).getSecondaryEntity().getDisplayName()).toLowerCase();

            return lDisplayName.compareTo(lCompareName);
        }
		catch (Exception e)
		{
            return 0;
        }
    }

}
