/*
 * Computes the effective value of one permission type for one role holder in a role context plus
 * any linked contexts. All evaluation happens in the constructor, which fills three private maps;
 * getPermissionValue and hasPermission only read them, so results reflect role state at
 * construction time. Each related role of the main context is resolved by climbing its role type's
 * parents. Related roles of the linked contexts are grouped by Role.calcHashKey and each group is
 * merged to one value. getPermissionValue then combines both maps into GRANT, INHERIT or
 * OVERRIDE_DENY.
 */
package com.renrevik.geneva.rbac.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PermissionEvalutionEngine
{
    //
    // CONSTANTS
    //
    
    public static final int VALUE_GRANT = 30;
    /**
     * These hold the same numbers as Permission's VALUE_ constants, so values read from Permission
     * objects compare directly against them.
     */
    public static final int VALUE_DENY = 20;
    public static final int VALUE_OVERRIDE_DENY = 40;
    public static final int VALUE_INHERIT = 10;
    
    //
    // MEMBERS
    //
    private RoleContext mRoleContext;
    /**
     * The constructor replaces null with an empty list, so coallesceRolesFromLinkedContexts can
     * iterate without a null check.
     */
    private List mListCas = null;
    /**
     * Active roles of the main context that relate to the user, keyed by Role.calcHashKey; a later
     * role with the same key replaces the earlier one.
     */
    private Map mRelatedRoles = new HashMap();
    /**
     * Only GRANT or OVERRIDE_DENY results of the hierarchy walk are stored here; DENY and INHERIT
     * are dropped, so a main-context deny cannot cancel anything later.
     */
    private Map mRelatedRolePermissionValues = new HashMap();
    /**
     * One merged value per hash key from the linked contexts; unlike the main map it may also hold
     * INHERIT or DENY.
     */
    private Map mRelatedSiblingRolePermissionValues = new HashMap();
    private IRoleHolder mUser;
    private String mPermissionTypeStr;
  
    
    /**
     * Constructs a PermissionEvalutionEngine.
     * 
     * @param pRoleContext   The contextual Role Context against 
     *                      which the permissions should be evaluated.
     * @param pListCas      A list of linked RoleContexts whose roles are
     *                      evaluated as siblings; may be null.
     * @param pUser        The user for whom the permission should be calculated.
     * @param pPermissionTypeStr The permission type whose value should
     *                      be produced.
     */
    public PermissionEvalutionEngine(RoleContext pRoleContext, 
                                     List pListCas, 
                                     IRoleHolder pUser,
                                     String pPermissionTypeStr) 
    {
        mRoleContext = pRoleContext;
        mUser = pUser;
        mPermissionTypeStr = pPermissionTypeStr;
        mListCas = pListCas == null  ? 
                       new LinkedList() : pListCas;
        Map lRelatedRolesFromLinkedContexts = null;
        Iterator lRelatedRolesIterator = null;
        List lRelatedRoleList = null;
        Role lRelatedRole = null;
        Integer lIntPermissionValue = null;
                    
        // Collect the active roles of this context relating to the user,
        // aggregate the sibling values from the linked contexts and then
        // evaluate each related role through its role type hierarchy.
        lRelatedRolesFromLinkedContexts = coallesceRolesFromLinkedContexts();
        Iterator lIteratorRolesFromRoleContext = mRoleContext.getRoles().values().iterator();
			while (lIteratorRolesFromRoleContext.hasNext())
			{
				Role lRole = (Role)lIteratorRolesFromRoleContext.next();
				if (lRole.doesRelateToRoleHolder(pUser) &&
				    lRole.getStatus() == Role.ACTIVE)
					{
						mRelatedRoles.put(Role.calcHashKey(lRole), lRole);
					}				
			}
        
        // Each group holds at least one role, because coallesceRolesFromLinkedContexts creates a
        // list only when it is about to add a role.
        lRelatedRolesIterator = lRelatedRolesFromLinkedContexts.values().iterator();
			while (lRelatedRolesIterator.hasNext())
			{
				lRelatedRoleList = (List)lRelatedRolesIterator.next();
				calculatePermissionValueFromRoleList(lRelatedRoleList);			
			}

        Iterator lIteratorRelatedRoles = mRelatedRoles.values().iterator();			
			while (lIteratorRelatedRoles.hasNext())
			{
				Role lRole = (Role)lIteratorRelatedRoles.next();
				// The walk starts from the role itself with no remembered value (null), using the
				// role's own operator type for every parent lookup.
				lIntPermissionValue = new Integer(rolePermissionValue(mRoleContext, 
																		lRole, 
																		lRole.getOperatorType(), 
																		lRole, 
																		null));
				if (lIntPermissionValue.intValue() == VALUE_GRANT ||
					lIntPermissionValue.intValue() == VALUE_OVERRIDE_DENY)
					{
						mRelatedRolePermissionValues.put(Role.calcHashKey(lRole), 
														lIntPermissionValue);
						// Once an override deny is stored, getPermissionValue returns
						// OVERRIDE_DENY whatever the other entries hold, so walking the remaining
						// roles would not change the result.
						if (lIntPermissionValue.intValue() == VALUE_OVERRIDE_DENY)
							break;
					}
			}
       
              

    }
    
    /*
     * Combines the permission values of sibling roles sharing a hash key:
     * an override deny wins outright, otherwise a grant sticks once seen.
     */
	   private void calculatePermissionValueFromRoleList(List pRelatedRoleList)
	   		{
			    Iterator lIterator = null;
    	  		Permission lPermission = null;
    	  		int Value = VALUE_INHERIT;
        		Role lRole = null;;
    	  			lIterator = pRelatedRoleList.iterator();
    	  			while(lIterator.hasNext() )
					{
	  					lRole = (Role)lIterator.next();
	  					// A role lacking this permission type is skipped and leaves the running
	  					// value as it was.
	  					lPermission = lRole.getPermission(mPermissionTypeStr);
	  					if( lPermission == null )
	  						continue;
	  					if (lPermission.getValue() == VALUE_OVERRIDE_DENY)
	  						{
	  							Value = VALUE_OVERRIDE_DENY;
	  							break;
	  						}	
	  					// Example: values DENY, GRANT, DENY give DENY, then GRANT, then stay
	  					// GRANT; if every role is skipped the group stays INHERIT.
	  					if (Value != VALUE_GRANT)
    	  					Value = lPermission.getValue();
	    		    }//end loop			    	
    	  
	    		    // collect values
    	  		mRelatedSiblingRolePermissionValues.put(
						Role.calcHashKey(lRole),
						new Integer(Value));
	  		}
	
    /**
     * Collects the active roles that relate to the user from each linked context, grouped into
     * lists by Role.calcHashKey, so same-keyed roles from different contexts are merged as
     * siblings.
     */
    private Map coallesceRolesFromLinkedContexts()
    {
        Map lReturn = new HashMap();
        List lSiblingList = null;
        RoleContext lSibling = null;
        RoleContext lCtx = mRoleContext;
        Iterator lSiblingIter = null;
        Iterator lRoles = null;
        Role lRole = null;
        List lRoleList = null;
        
            lSiblingList = mListCas;
            lSiblingIter = lSiblingList.iterator();
            while (lSiblingIter.hasNext() )
            {
                lSibling = (RoleContext)lSiblingIter.next();
                lRoles = lSibling.getRoles().values().iterator();
                while (lRoles.hasNext() )
                {
                    lRole = (Role)lRoles.next();
                    if (lRole.doesRelateToRoleHolder(mUser) &&
                        lRole.getStatus() == Role.ACTIVE)
                    {
                        lRoleList = (List)lReturn.get(Role.calcHashKey(lRole));
                        if (lRoleList == null)
                        {
                            lRoleList = new ArrayList();
                            lReturn.put(Role.calcHashKey(lRole), lRoleList);
                        }
                            
                        lRoleList.add(lRole);
                    }
                }
            }
        return lReturn;
    }
   
    
    /**
     * Walks up the role type hierarchy within the given context and returns
     * the effective permission value for the role.
     */
    private int rolePermissionValue(RoleContext pRoleContext,
                                    Role pRole, 
                                         int pOperatorType,
                                         Role pInitialRole,
                                         Integer pMostLocalSpecifiedPermissionValue
                                        )
    {
        RoleContext lCurrentRoleContext = pRoleContext;
		// The permission is looked up in the context by role type name, operator type and
		// permission type name, and may be null.
		Permission lPermission = pRoleContext.getPermission(pRole.getType().getName(),
																  pOperatorType,
																  mPermissionTypeStr);
        
        // remember the first explicitly specified value
        if (pRole.getType().getStatus() == Role.ACTIVE &&
        	pMostLocalSpecifiedPermissionValue == null && 
            lPermission != null &&
            lPermission.getValue() != Permission.VALUE_INHERIT)
        {
            pMostLocalSpecifiedPermissionValue =  new Integer(lPermission.getValue());
        }
        
        // An override deny ends the walk at any level, even if a nearer level already remembered
        // an explicit value; for example, GRANT on the role and OVERRIDE_DENY on its parent type
        // gives OVERRIDE_DENY.
        if ((pRole.getType().getStatus() == Role.ACTIVE) &&
        	lPermission != null &&
            lPermission.getValue() == VALUE_OVERRIDE_DENY)
         {
                 return VALUE_OVERRIDE_DENY;
        }
        
        // A root type or the EQ operator stops the climb at this role; the final branch then
        // returns the remembered value if one was set, otherwise INHERIT.
        if (!pRole.getType().isRoot()  && pOperatorType != Role.EQ)
        {
			RoleType lRoleParentType = pRole.getType().getParent();
            // The climb stops before a root parent, so a root type's permission is consulted only
            // when the starting role's type is itself root.
            if (lRoleParentType == null ||
                lRoleParentType.isRoot())
            {
                if (pMostLocalSpecifiedPermissionValue != null)
                    return pMostLocalSpecifiedPermissionValue.intValue();
                return VALUE_INHERIT;
            }
            
            // The parent role is looked up in the same context with the same operator; if the
            // context has no such role, the walk ends with the remembered value or INHERIT.
            Role lRoleParent =  lCurrentRoleContext.getRole(lRoleParentType.getName(), pOperatorType);

            if (lRoleParent != null)
            {
                // Example: type Editor (INHERIT) with parent Author (GRANT) whose parent is root:
                // Editor remembers nothing, the call for Author remembers GRANT, then the root
                // parent stops it and GRANT is returned.
                return rolePermissionValue(lCurrentRoleContext,
                lRoleParent, 
                pOperatorType, 
                pInitialRole,
                pMostLocalSpecifiedPermissionValue);
            }
            else
                if (pMostLocalSpecifiedPermissionValue != null)
                    return pMostLocalSpecifiedPermissionValue.intValue();
                    
                return VALUE_INHERIT;
            }
        else
            if (pMostLocalSpecifiedPermissionValue != null &&
                (pMostLocalSpecifiedPermissionValue == null || pMostLocalSpecifiedPermissionValue.intValue() != VALUE_INHERIT))
                    return pMostLocalSpecifiedPermissionValue.intValue();
                return VALUE_INHERIT;

    }
    
    
    /**
     * Never returns DENY: a denial without an override leaves the result at INHERIT, which
     * hasPermission treats as no access.
     */
    public int getPermissionValue()
    {   

     	boolean lPermissionGranted = false;
     	boolean lOverrideDenied = false;
        int lSiblingPermission = VALUE_INHERIT;
        
        Iterator lPermissionValuesIterator = mRelatedRolePermissionValues.values().iterator();
        Iterator lSiblingPermissionValuesIterator = mRelatedSiblingRolePermissionValues.values().iterator();
        // Consider all explicit permissions (these could be formed off 
        // heirarchial roleholders or groups)
        while (lPermissionValuesIterator.hasNext() && lOverrideDenied != true)
        {
        	Integer lPermissionValue = (Integer) lPermissionValuesIterator.next();
        	if (lPermissionValue.intValue() == VALUE_OVERRIDE_DENY)
        		lOverrideDenied = true;
        	else if (lPermissionValue.intValue() == VALUE_GRANT)
        		lPermissionGranted = true;	
        }
  		
 		// consider the sibling permissions next but, only consider them
 		// if there isn't an override deny
        if (!lOverrideDenied)
        {
        	// Across sibling groups GRANT beats DENY regardless of iteration order, because a DENY
        	// only overwrites a running value that is not GRANT; INHERIT groups are ignored.
        	while (lSiblingPermissionValuesIterator.hasNext() &&
        			lOverrideDenied != true)
        	{
       			Integer lPermissionValue = (Integer)lSiblingPermissionValuesIterator.next();
       			if (lPermissionValue.intValue() == VALUE_OVERRIDE_DENY)
       			{
 		  			lOverrideDenied = true;
        		}
        		else if (lPermissionValue.intValue() == VALUE_GRANT)
        		{
        			lSiblingPermission = lPermissionValue.intValue();	
        		}		
        		else if (lPermissionValue.intValue() == VALUE_DENY  && 
        					lSiblingPermission != VALUE_GRANT)
        		{
        			lSiblingPermission = lPermissionValue.intValue();	
        		}
        	}
        		
        	// A merged sibling DENY clears a main-context grant: main GRANT with siblings {DENY}
        	// gives INHERIT, while siblings {DENY, GRANT} gives GRANT.
        	if (lSiblingPermission != VALUE_INHERIT)
        	{	
        		if (lSiblingPermission == VALUE_GRANT)
 	       			lPermissionGranted = true;
        		else if (lSiblingPermission == VALUE_DENY)
        			lPermissionGranted = false;	
        		}	
      		}      
      	
      		// Any override deny from either map wins; otherwise GRANT if granted, else INHERIT.
      		if (lPermissionGranted  && !lOverrideDenied)
      			return VALUE_GRANT;
      		if (!lPermissionGranted && !lOverrideDenied)
           		return VALUE_INHERIT;
      		else
      			return VALUE_OVERRIDE_DENY;			

    }
    
    /**
     * Only GRANT counts as access; INHERIT and OVERRIDE_DENY both give false.
     */
    public boolean hasPermission()
    {
        int lPermVal = VALUE_OVERRIDE_DENY;
        lPermVal = getPermissionValue();
        return (lPermVal == VALUE_GRANT);
    }
    
}
