/*
 * Pairs the trimmed ID of a linked entity with its relationship type; LinkBroker.buildLinks turns
 * each one into a link. Constructors that take a connection look the type up through
 * RelationshipTypeFactory, using ID 0 when no type is given.
 */
package com.renrevik.geneva.relationships;

import com.renrevik.db.DBconnection;

/**
 * The ID of a linked entity together with its relationship type
 *
 **/
public class LinkData
{
	private String mLinkedEntityId = null;
	private IRelationshipType mRelationshipType = null;


	/**
	 * Constructor; uses relationship type ID 0
	 **/
	public LinkData(DBconnection pConn, String pLinkedEnityId)
	{
		// A null ID throws NullPointerException in each constructor.
		mLinkedEntityId = pLinkedEnityId.trim();
		mRelationshipType = RelationshipTypeFactory.getInstance().get(pConn, 0L);
	}

	//Constructor
	public LinkData(String pLinkedEnityId, IRelationshipType pRelationshipType)
	{
		mLinkedEntityId = pLinkedEnityId.trim();
		mRelationshipType = pRelationshipType;
	}

	//Constructor
	public LinkData(DBconnection pConn, String pLinkedEnityId, String pRelationshipTypeId)
	{
		mLinkedEntityId = pLinkedEnityId.trim();
		// A non-numeric type ID throws NumberFormatException.
		mRelationshipType = RelationshipTypeFactory.getInstance().get(pConn, Long.parseLong(pRelationshipTypeId));
	}

	/**
	 * Get mLinkedEntityId
	 **/
	public String getLinkedEntityId()
	{
		return mLinkedEntityId;
	}

	/**
	 * Get mRelationshipType
	 **/
	public IRelationshipType getRelationshipType() {
		return mRelationshipType;

	}

	/**
	 * Set mLinkedEntityId
	 **/
	public void setLinkedEntityId(String pLinkedEntityId)
	{
		// Unlike the constructors, the setter stores the value without trimming it.
		mLinkedEntityId = pLinkedEntityId;
	}

	/**
	 * Set mRelationshipType
	 **/
	public void setRelationshipType(IRelationshipType pRelationshipType)
	{
		mRelationshipType = pRelationshipType;
	}



}
