/*
 * Carries one relationship link between a newly registered asset and an asset related to it. The
 * related asset is stored as the event thrower through the base Event, and the original asset and
 * the relationship type are held in fields that the constructor sets through the setters.
 */
package com.renrevik.cmee.event.asset;

import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.event.Event;
import com.renrevik.cmee.event.IEventThrowerID;

public class RelatedAssetRegisterEvent extends Event {

	IEventThrowerID originalAsset;
	RelationshipType relationship;
	
	/**
	 * Constructor for RelatedAssetRegisterEvent. The related asset becomes the event thrower.
	 */
	public RelatedAssetRegisterEvent(
		IEventThrowerID originalAsset,
		IEventThrowerID relatedAsset,
		RelationshipType relationship) {

		super(relatedAsset);

		setOriginalAsset(originalAsset);
		setRelationship(relationship);
			
	}

	public void setOriginalAsset(IEventThrowerID originalAsset)
	{
		this.originalAsset = originalAsset;
	}

	public void setRelationship(RelationshipType relationship)
	{
		this.relationship = relationship;
	}

	public IEventThrowerID getOriginalAsset()
	{
		return originalAsset;
	}

	/**
	 * There is no separate field for the related asset; this returns the same object as
	 * getEventThrower().
	 */
	public IEventThrowerID getRelatedAsset()
	{
		return getEventThrower();
	}

	public RelationshipType getRelationship()
	{
		return relationship;
	}

}
