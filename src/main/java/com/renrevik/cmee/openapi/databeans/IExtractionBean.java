package com.renrevik.cmee.openapi.databeans;

/**
 * For the extraction state constants: in process, accepted, rejected.
 */    
public class IExtractionBean
{
    protected static final String IN_PROCESS = "Still evaluating";
    protected static final String ACCEPTED = "Tentatively accept for use";
    protected static final String REJECTED = "Reject this asset";
    /**
     * Allocated once per instance and refilled by each getStates call. Every call returns this
     * same array.
     */
    String[] stateList = null;
    
    public IExtractionBean()
    {
        stateList = new String[3];
    }

    /**
     * For retrieving an array of predefined extraction states.
     * @return
     */
    public String[] getStates()
    {
        // The order is fixed: in process, accepted, rejected.
        stateList[0] = IN_PROCESS;
        stateList[1] = ACCEPTED;
        stateList[2] = REJECTED;
        
        return stateList;
    }
    
    public String getInProcess()
    {
        return IN_PROCESS;
    }
    
    public String getAccepted()
    {
        return ACCEPTED;
    }
    
    public String getRejected()
    {
        return REJECTED;
    }
    
}
