/*
 * Supplies the choices for a plugin setting that names a relationship type. getValues lists all
 * relationship types through the factory and puts a prompt option with an empty value first. It
 * then adds one option per type that stores the type's name and shows its secondary display text.
 */
package com.renrevik.cmee.settings;

import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.factory.RelationshipFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingValueOption;
import com.renrevik.enterprise.settings.SettingsDescriptor;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class RelationshipTypeSettingsDescriptor extends SettingsDescriptor 
{
	///////////////////////////////////////////////////////////////////
	// Construction
	///////////////////////////////////////////////////////////////////
	public RelationshipTypeSettingsDescriptor(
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
	 * @return Object[] is a list of RelationshipType names
	 */
	@Override
	public Object[] getValues(DBconnection pConn)
 	{
 		RelationshipType[] relationshipTypes = RelationshipFactory.getInstance().listRelationshipTypes(pConn);
        // The array is wrapped as a list only to iterate it; the array length still sizes the
        // result.
        List lList = Arrays.asList(relationshipTypes);
        Iterator lIt = lList.iterator();
        Object[] values = new Object[relationshipTypes.length + 1];
        
        int i = 0;
        
        // The prompt carries an empty value, and for 2 types the result holds 3 entries.
        values[i++] = new SettingValueOption("","Please select a relationship type");
		while(lIt.hasNext())
		{
			RelationshipType item = (RelationshipType)lIt.next();
			// The stored value is the name, so saved settings refer to relationship types by name
			// rather than by ID.
			values[i] = new SettingValueOption(item.getName(),item.getDisplaySecondary());
			i++;
		}
		
 		return values;
 	}
}
