/*
 * Abstract base for mappers that build a UDDI binding template from an asset. Subclasses supply
 * the access point and the tModel instance details. The binding and service keys come from
 * KeyGenerator, using the API version, the asset and a key type, and the instance number tells
 * apart several bindings of one asset.
 */
package com.renrevik.fluddi.mapper;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.fluddi.vx.entity.EntityUUID;
import com.renrevik.fluddi.vx.entity.KeyGenerator;

/**
 * Maps a service asset to a UDDI BindingTemplate.
 */
public abstract class AbstractBindingTemplateMapper extends AbstractMapper
{
	protected int mInstanceNum = 1;
	
	public AbstractBindingTemplateMapper(Asset pAsset, int pVers, int pInstanceNum)
	{
		super(pAsset, pVers);
		mInstanceNum = pInstanceNum;
	}

	public abstract Object getAccessPoint();

	public abstract Object getTModelInstanceDetails();
	
	public int getInstanceNum()
	{
		return mInstanceNum;
	}
	
	public Object getBindingKey()
	{
		// The instance number is passed only for the binding key, so the service key is the same
		// for every instance.
		return KeyGenerator.getKey(mVers, (Asset)mEntity, EntityUUID.TYPE_BINDING_TEMPLATE, mInstanceNum); 
	}

	public Object getServiceKey()
	{
		return KeyGenerator.getKey(mVers, (Asset)mEntity, EntityUUID.TYPE_SERVICE);
	}
}
