package com.renrevik.formbuilder.entities.xml;

/**
 * Map of a asset element 
 */
public class AssetMapObject {

    ///////////////////////// Members  ///////////////////////////////////////////////////////////
    
    /**
     * Data map groups 
     */    
    DataMapGroup[] groups;

    /**
     * The array is stored and returned as given, so the caller and this object share it.
     */
    public DataMapGroup[] getGroups()
	{
		return groups;
	}

    public void setGroups(DataMapGroup[] groups)
	{
    	this.groups = groups;	
	}
}
