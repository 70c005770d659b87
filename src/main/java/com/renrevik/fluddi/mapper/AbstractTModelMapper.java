/*
 * Abstract base for mappers that build a UDDI tModel. Subclasses supply the bags, description,
 * name and overview doc. The key comes from KeyGenerator, using the API version, the entity, a key
 * type and an instance number. The type defaults to a binding tModel and the instance number to 1,
 * unless the longer constructors set them.
 */
package com.renrevik.fluddi.mapper;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.fluddi.vx.entity.EntityUUID;
import com.renrevik.fluddi.vx.entity.KeyGenerator;

/**
 * Maps a wsdl.binding or wsdl.porttype or wsdl.service custom data structure to
 * a UDDI tModel.
 */
public abstract class AbstractTModelMapper extends AbstractMapper
{
	protected int mInstanceNum = 1;
	protected int mType = EntityUUID.TYPE_TMODEL_BINDING;
	
	public AbstractTModelMapper(Object pEntity, int pVers)
	{
		super(pEntity, pVers);
	}

	public AbstractTModelMapper(Object pEntity, int pType, int pVers)
	{
		super(pEntity, pVers);
		mType = pType;
	}

	public AbstractTModelMapper(Asset pAsset, int pType, int pInstanceNum, int pVers)
	{
		super(pAsset, pVers);
		mType = pType;
		mInstanceNum = pInstanceNum;
	}
	
	public abstract Object getCategoryBag();
	
	public abstract Object getIdentifierBag();
	
	public abstract Object getDescription();
	
	public abstract Object getName();
	
	public abstract Object getOverviewDoc();
	
	public int getInstanceNum()
	{
		return mInstanceNum;
	}
	
	public int getType()
	{
		return mType;
	}

	public Object getTModelKey()
	{
		// mEntity is cast to Asset here, so an entity passed through the Object constructors that
		// is neither null nor an Asset throws ClassCastException.
		return KeyGenerator.getKey(mVers, (Asset)mEntity, mType, mInstanceNum); 
	}
}
