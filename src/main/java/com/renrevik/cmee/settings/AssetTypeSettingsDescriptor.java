/*
 * Supplies the choices for a plugin setting that names an asset type. getValues fetches all asset
 * types through the factory and returns an empty-string option first, then one option per type.
 * Each option uses the display name as both its stored value and its label, so the setting saves
 * the name rather than an ID.
 */
package com.renrevik.cmee.settings;

import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.factory.AssetTypeFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingValueOption;
import com.renrevik.enterprise.settings.SettingsDescriptor;

import java.util.Iterator;
import java.util.List;

/**
 * Provides the list of assetTypes for each of the asset type settings
 * in the wsdl section.
 */
public class AssetTypeSettingsDescriptor extends SettingsDescriptor
{
	/////////////////////////////////////////////////////////////////////////
	// Construction
	/////////////////////////////////////////////////////////////////////////
	public AssetTypeSettingsDescriptor(
		String pName, 
		String pDisplayName, 
		String pDescription, 
		String pSuggestedValue, 
		String pDefault,
		String pFeature,
		boolean pVisibleIfUndefined)
	{
		super(pName, pDisplayName, pDescription, pSuggestedValue,pFeature,"PLUGIN",null,pDefault,null, pVisibleIfUndefined);
	}
	
	
	/**
	 * @return Object[] is a list of AssetType names
	 */	  
	@Override
	public Object[] getValues(DBconnection pConn)
 	{	
		List lAssetTypes 	= AssetTypeFactory.getInstance().getAll(pConn);
		
		// Sized one larger than the type list to hold the leading blank entry; an empty list
		// yields just that blank.
		Object[] values 	= new Object[ lAssetTypes.size() + 1 ];
		Iterator assetTypeIter = lAssetTypes.iterator();
		
		int i = 0;
		
		values[i++] = new SettingValueOption("","");
		
		while(assetTypeIter.hasNext())
		{
			// The list is raw, so each element is cast, and a non-AssetType element would throw
			// ClassCastException out of getValues.
			AssetType at = (AssetType) assetTypeIter.next();
			values[i++] = new SettingValueOption(at.getDisplayName(), at.getDisplayName());
		}	
		
		return values;			    	
 	}

}
