/*
 * Builds the choice list for a plugin setting whose value selects one acceptable value list. The
 * constructor fixes the setting type to "PLUGIN" and reorders its arguments for the base class.
 * getValues loads every list through the factory and puts a "None" option with value "0" first,
 * then one ID/display-name option per list.
 */
package com.renrevik.cmee.settings;

import com.renrevik.cmee.entity.acceptablevalue.AcceptableValueList;
import com.renrevik.cmee.factory.AcceptableValueFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingValueOption;
import com.renrevik.enterprise.settings.SettingsDescriptor;

public class AVLSettingsDescriptor extends SettingsDescriptor
{
	///////////////////////////////////////////////////////////////////
	// Construction
	///////////////////////////////////////////////////////////////////
	public AVLSettingsDescriptor(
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
	 * @return Object[] is a list of AcceptableValueList's in string form
	 */	  
	@Override
	public Object[] getValues(DBconnection pConn)
 	{
 		Object[] values = null;
 		try
 		{
            // If loading or array allocation throws, the outer catch makes getValues return null
            // rather than an array.
            AcceptableValueList[] list = AcceptableValueFactory.getInstance().loadAll(pConn);
            // One extra slot holds the "None" entry, so 3 lists give an array of length 4.
            values = new Object[list.length + 1];
            
            int i=0;
            
            values[i++] = new SettingValueOption("0","None");
            
            for (AcceptableValueList avl:list)
        	{
        		try
                {
            		// i advances before the option is built, so a list whose ID or name throws
            		// leaves its slot null while later lists keep their positions.
            		values[i++] = new SettingValueOption(avl.getID()+"",avl.getDisplayName());
                }
                catch (Exception pExe) {}
            }
        	
    		return values;
 		}
 		catch (Exception pEx)
        {
 			return null;
        }
 	}
}
