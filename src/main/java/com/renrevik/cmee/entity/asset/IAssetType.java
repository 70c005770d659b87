/*
 * Entity contract for asset types that list their archetype IDs and answer whether they have a
 * given archetype or action.
 */
package com.renrevik.cmee.entity.asset;

import com.renrevik.geneva.entity.IEntity;

public interface IAssetType extends IEntity
{
	public boolean hasArcheType(long archeTypeID);
	public boolean hasArcheTypeAction(String actionName);
	
	public long[] getArcheTypeIDs();
	public String getName();

}
