/*
 * Abstract base for mappers that build a UDDI business entity from a provider asset. Subclasses
 * supply every part except the business key, which KeyGenerator derives.
 */
package com.renrevik.fluddi.mapper;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.fluddi.vx.entity.EntityUUID;
import com.renrevik.fluddi.vx.entity.KeyGenerator;

/**
 * Maps a provider asset to a UDDI BusinessEntity.
 */
public abstract class AbstractBusinessMapper extends AbstractMapper
{
	public AbstractBusinessMapper(Asset pAsset, int pVers)
	{
		super(pAsset, pVers);
	}
	
	public abstract Object getBusinessServices();
	
	public abstract Object getCategoryBag();
	
	public abstract Object getContacts();
	
	public abstract Object getDescription();
	
	public abstract Object getDiscoveryURLs();
	
	public abstract Object getIdentifierBag();
	
	public abstract Object getName();
	
	public Object getBusinessKey()
	{
		// The key depends only on the version and the asset, with no instance number.
		return KeyGenerator.getKey(mVers, (Asset)mEntity, EntityUUID.TYPE_BUSINESS); 
	}

}
