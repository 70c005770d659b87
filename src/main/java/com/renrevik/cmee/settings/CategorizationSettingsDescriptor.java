/*
 * Supplies the choices for a plugin setting that selects a categorization type, limited to the
 * types the factory reports as assignable to assets. Each option stores the type's ID as a string
 * and shows its singular display name. Unlike the sibling descriptors that add one, there is no
 * leading blank or "None" entry.
 */
package com.renrevik.cmee.settings;

import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.factory.CategorizationFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingValueOption;
import com.renrevik.enterprise.settings.SettingsDescriptor;

import java.util.Iterator;
import java.util.List;

public class CategorizationSettingsDescriptor extends SettingsDescriptor{

	/////////////////////////////////////////////////////////////////////////
	// Construction
	/////////////////////////////////////////////////////////////////////////
	public CategorizationSettingsDescriptor(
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
	 * @return Object[] is a list of Categorization names
	 */	  
	@Override
	public Object[] getValues(DBconnection pConn)
 	{	
		List categorizationTypes = CategorizationFactory.getInstance().getAssetAssignableCategorizationTypes(pConn);
		// Exactly one slot per type, so an empty factory result produces an empty array with
		// nothing to select.
		Object[] values 				= new Object[ categorizationTypes.size()];
		Iterator catItr					= categorizationTypes.iterator();

		
		int i = 0;
        
        while( catItr.hasNext() )
		{
			CategorizationType cat = (CategorizationType) catItr.next();
			// ID + "" turns the numeric ID into the stored string value.
			values[i++] = new SettingValueOption(cat.getID()+"", cat.getDisplaySingular());
        }
		
		return values;			    	
 	}

}
