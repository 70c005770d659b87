/*
 * Supplies a fixed list of four initial asset states for a plugin setting. getValues makes no
 * database access even though it receives a connection. Each option stores a numeric code as a
 * string and shows its state label.
 */
package com.renrevik.cmee.settings;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingValueOption;
import com.renrevik.enterprise.settings.SettingsDescriptor;

public class InitialStateSettingsDescriptor extends SettingsDescriptor
{
	///////////////////////////////////////////////////////////////////
	// Construction
	///////////////////////////////////////////////////////////////////
	public InitialStateSettingsDescriptor(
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
	 * @return Object[] is a list of the selectable initial asset states
	 */	  
	@Override
	public Object[] getValues(DBconnection pConn)
 	{
 		Object[] values = null;
 		try
 		{
            // The size must match the four entries written below; one more state needs a larger
            // array or the extra write throws ArrayIndexOutOfBoundsException.
            values = new Object[4];
            
            int i=0;
            // Codes rise in steps of ten in workflow order, from "10" for unsubmitted to "40" for
            // registered.
            values[i++] = new SettingValueOption("10","Unsubmitted");
            values[i++] = new SettingValueOption("20","Submitted : Pending Review");
            values[i++] = new SettingValueOption("30","Submitted : Under Review");
            values[i++] = new SettingValueOption("40","Registered");
            return values;
 		}
 		catch (Exception pEx)
        {
 			return null;
        }
 	}
}
