/*
 * Supplies the choices for a plugin setting that picks the default UDDI business. getValues asks
 * the asset factory for business assets and returns a prompt option with value "0" first. It then
 * adds one option per asset, storing its ID and showing its display name.
 */
package com.renrevik.cmee.settings;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingValueOption;
import com.renrevik.enterprise.settings.SettingsDescriptor;

import java.util.List;

public class UDDIBusinessSettingsDescriptor extends SettingsDescriptor 
{
	///////////////////////////////////////////////////////////////////
	// Construction
	///////////////////////////////////////////////////////////////////
	public UDDIBusinessSettingsDescriptor(
		String pName, 
		String pDisplayName, 
		String pDescription, 
		String pSuggestedValue, 
		String pDefault,
		String pFeature, 
		boolean pVisibleIfUndefined)
	{
		super(pName,
			  pDisplayName,
			  pDescription,
			  pSuggestedValue,
			  pFeature,
   			  "PLUGIN",
   			  null, 
   			  pDefault,
   			  null,
   			  pVisibleIfUndefined);	
	}

	///////////////////////////////////////////////////////////////////
	// SettingsDescriptor implementation
	///////////////////////////////////////////////////////////////////	
	@Override
	public Object[] getValues(DBconnection pConn)
	{
		// The empty starting array is returned if the factory call throws, and a failure partway
		// through the loop returns the resized array with its remaining slots null.
		Object[] lAssets = new Object[0];
		try
		{
			List lResults = AssetFactory.getInstance().getBusinessAssets(pConn);
			lAssets = new Object[lResults.size()+1];
			// "0" matches the default that WsdlUddiSection gives this setting.
			lAssets[0] = new SettingValueOption("0","Select default business name here");

			for (int i=0; i < lResults.size(); i++)
			{
				Asset lAsset = (Asset)lResults.get(i);
				// Results are shifted by one past the prompt, so asset i lands in slot i+1.
				lAssets[i+1] = new SettingValueOption(lAsset.getID()+"",lAsset.getDisplayName());
			}	
		}
		catch (Exception e) { e.printStackTrace(); }
		return lAssets;
	}
}
