/*
 * Supplies the choices for a plugin setting that picks a rejection reason. getValues finds the
 * categorization type named "rejection-reason", then lists that type's categorizations, storing
 * each one's ID as a string and showing its name.
 */
package com.renrevik.cmee.settings;

import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.factory.CategorizationFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingValueOption;
import com.renrevik.enterprise.settings.SettingsDescriptor;

public class RejectionReasonSettingsDescriptor extends SettingsDescriptor
{
	///////////////////////////////////////////////////////////////////
	// Construction
	///////////////////////////////////////////////////////////////////
	public RejectionReasonSettingsDescriptor(
	    String pName, 
	    String pDisplayName,
	    String pDescription,
	    String pSuggestedValue,
	    String pDefault, 
	    String pFeature,
		boolean pVisibleIfUndefined)
	{
		super(pName, pDisplayName, pDescription, pSuggestedValue,pFeature, "PLUGIN",null,pDefault,null, pVisibleIfUndefined);
	}
	
	/**
	 * @return Object[] is a list of Categorization Values
	 */
	@Override
	public Object[] getValues(DBconnection pConn)
 	{
 		Object[] values = null;
 		// There is no try block, so any exception from either factory lookup, or from reading the
 		// type's ID, propagates to the caller instead of producing an empty list.
 		CategorizationType lType = CategorizationFactory.getInstance().findCategorizationType(pConn, "rejection-reason");
	    Categorization[] categorizations = CategorizationFactory.getInstance().getAllCategorizations(pConn, lType.getID(), true);
	    		    
	    // One option per categorization with no leading blank entry, so an empty result gives an
	    // empty array.
	    values = new Object[categorizations.length];

	    for (int i = 0; i < categorizations.length; i++)
		{
		    Categorization item = categorizations[i];
		    values[i] = new SettingValueOption(String.valueOf(item.getID()), item.getName());
		}

		return values;
 	}
	
}
