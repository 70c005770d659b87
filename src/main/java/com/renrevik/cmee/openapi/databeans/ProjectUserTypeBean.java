package com.renrevik.cmee.openapi.databeans;

/**
 * For the project user type constants leader and member.
 */    
public class ProjectUserTypeBean
{
    protected static final String REASSIGNTYPE_LEADER = "leader";
    protected static final String REASSIGNTYPE_MEMBER = "member";
    String[] selectionList = null;
    
    public ProjectUserTypeBean()
    {
        selectionList = new String[2];
    }

    /**
     * For retrieving an array of predefined Project userTypes.
     * @return
     */
    public String[] getUserTypes()
    {
        selectionList[0] = REASSIGNTYPE_LEADER;
        selectionList[1] = REASSIGNTYPE_MEMBER;
        
        return selectionList;
    }
    
    public String getUserTypeLeader()
    {
        return REASSIGNTYPE_LEADER;
    }
    
    public String getUserTypeMember()
    {
        return REASSIGNTYPE_MEMBER;
    }
    
}
