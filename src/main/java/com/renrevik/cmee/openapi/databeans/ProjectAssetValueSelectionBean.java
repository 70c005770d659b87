/*
 * Exposes three fixed selection-type strings, both one at a time and as an array.
 */
package com.renrevik.cmee.openapi.databeans;

/**
 * For the constant predicted_selected, consumer_selected, leader_selected.
 */    
public class ProjectAssetValueSelectionBean
{
    protected static final String PREDICTED_SELECTED = "predicted_selected";
    protected static final String CONSUMER_SELECTED = "consumer_selected";
    protected static final String LEADER_SELECTED = "leader_selected";
    /**
     * Created once per instance and shared by every call to getSelections.
     */
    String[] selectionList = null;
    
    public ProjectAssetValueSelectionBean()
    {
        selectionList = new String[3];
    }

    /**
     * For retrieving an array of predefined project selection types.
     * @return
     */
    public String[] getSelections()
    {
        // The array is refilled on each call and the same instance is returned, so a caller's
        // edits to an earlier result are overwritten and all callers hold one array.
        selectionList[0] = PREDICTED_SELECTED;
        selectionList[1] = CONSUMER_SELECTED;
        selectionList[2] = LEADER_SELECTED;
        
        return selectionList;
    }
    
    public String getPredicted()
    {
        return PREDICTED_SELECTED;
    }
    
    public String getConsumer()
    {
        return CONSUMER_SELECTED;
    }
    
    public String getLeader()
    {
        return LEADER_SELECTED;
    }
    
}
