/*
 * Maps an asset to two parts of a binding template: an access point built from two custom-data
 * lookups, and tModel instance details holding one tModel info keyed to the asset's binding
 * tModel.
 */
package com.renrevik.fluddi.mapper.legacy;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.fluddi.mapper.AbstractBindingTemplateMapper;
import com.renrevik.fluddi.vx.entity.EntityUUID;
import com.renrevik.fluddi.vx.entity.KeyGenerator;
import com.renrevik.log4j.Category;

public class BindingTemplateMapper
	extends AbstractBindingTemplateMapper
{

	private static Category sLog = Category.getInstance(BindingTemplateMapper
			.class);

	public BindingTemplateMapper(Asset pAsset, int pInstanceNum, int pVers)
	{
		super(pAsset, pVers, pInstanceNum);
	}

	public Object getAccessPoint()
	{
		// No XPaths are configured
		String lAPXPath = null;
		String lAPTXPath = null;

		// Use XPaths to find the resource in the asset's custom data
		String lAPAddr = ((Asset) mEntity).getCustomDataXPath(lAPXPath);
		String lAPProtocol = ((Asset) mEntity).getCustomDataXPath(lAPTXPath);

		// Construct the access point
		return constructAccessPoint(lAPProtocol, lAPAddr);
	}

	public Object getTModelInstanceDetails()
	{
		// The key comes from the version, the asset, the binding tModel type and index 0, and is
		// paired with the "WSDL Location" label and no further value.
		Object lTModelInfo = constructTModelInfo(KeyGenerator.getKey(mVers,
				(Asset) mEntity, EntityUUID.TYPE_TMODEL_BINDING, 0),
				"WSDL Location", null);
		return constructTModelInstanceDetails(new Object[] { lTModelInfo});
	}

}
