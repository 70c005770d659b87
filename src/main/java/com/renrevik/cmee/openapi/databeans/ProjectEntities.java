/*
 * Carries a project's ID together with the IDs linked to it. For compliance templates, leaders,
 * members, parents and children it keeps current, added and removed IDs; for assets it keeps
 * current and removed IDs; it also keeps rejected IDs and arrays of extraction reassignment and
 * deployment decisions. Every setter stores the caller's array reference and every getter returns
 * the stored one, so the bean and its callers share the same arrays and edits on either side show
 * on the other. Fields start as null and stay null until set, so readers must allow for a missing
 * list.
 */
package com.renrevik.cmee.openapi.databeans;

import com.renrevik.cmee.openapi.decision.ExtractionDeploymentDecision;
import com.renrevik.cmee.openapi.decision.ExtractionReassignmentDecision;

public class ProjectEntities 
{
    /**
     * This is the full current list; the added and removed arrays beside it are kept separately
     * and are never merged with it or checked against it here.
     */
    protected String[] mComplianceTemplateIDs;
    protected String[] mAddedComplianceTemplateIDs;
    protected String[] mRemovedComplianceTemplateIDs;
    protected String[] mLeaderIDs;
    protected String[] mRemovedLeaderIDs;
    protected String[] mAddedLeaderIDs;
    protected String[] mMemberIDs;
    protected String[] mRemovedMemberIDs;
    protected String[] mAddedMemberIDs; 
    protected String[] mParentIDs;
    protected String[] mRemovedParentIDs;
    protected String[] mAddedParentIDs; 
    protected String[] mChildIDs;
    protected String[] mRemovedChildIDs;
    protected String[] mAddedChildIDs; 
    /**
     * Despite the field name, this holds decision objects rather than ID strings.
     */
    protected ExtractionReassignmentDecision[] mReassignIDs;
    /**
     * This also holds deployment decision objects, not ID strings.
     */
    protected ExtractionDeploymentDecision[]   mDeploymentIDs;
    /**
     * A single list, with no current, added or removed variants.
     */
    protected String[] mRejectedIDs;
    /**
     * Assets have a current list and a removed list but no added list.
     */
    protected String[] mAssetIDs;
    protected String[] mRemovedAssetIDs; 
    /**
     * Stays 0 until setID is called.
     */
    protected long    mID; 

    /**
     * The leading underscore keeps this pair out of JavaBeans property introspection, which
     * matches only get, set and is prefixes, so unlike the other lists it is not exposed as a
     * property.
     */
    public String[] _getComplianceTemplateIDs()
    {
        return mComplianceTemplateIDs;
    }
    
    public void _setComplianceTemplateIDs(String[] pComplianceTemplateIDs)
    {
        mComplianceTemplateIDs = pComplianceTemplateIDs;
    }

    public String[] getAddedComplianceTemplateIDs()
    {
        return mAddedComplianceTemplateIDs;
    }
    
    public void setAddedComplianceTemplateIDs(String[] pAddedComplianceTemplateIDs)
    {
        mAddedComplianceTemplateIDs = pAddedComplianceTemplateIDs;
    }

    public String[] getRemovedComplianceTemplateIDs()
    {
        return mRemovedComplianceTemplateIDs;
    }
    
    public void setRemovedComplianceTemplateIDs(String[] pRemovedComplianceTemplateIDs)
    {
        mRemovedComplianceTemplateIDs = pRemovedComplianceTemplateIDs;
    }

    public String[] getLeaderIDs()
    {
        return mLeaderIDs;
    }
    
    public void setLeaderIDs(String[] pLeaderIDs)
    {
        mLeaderIDs = pLeaderIDs;
    }

    public String[] getRemovedLeaderIDs()
    {
        return mRemovedLeaderIDs;
    }
    
    public void setRemovedLeaderIDs(String[] pRemovedLeaderIDs)
    {
        mRemovedLeaderIDs = pRemovedLeaderIDs;
    }

    public String[] getAddedLeaderIDs()
    {
        return mAddedLeaderIDs;
    }
    
    public void setAddedLeaderIDs(String[] pAddedLeaderIDs)
    {
        mAddedLeaderIDs = pAddedLeaderIDs;
    }

    public String[] getRemovedMemberIDs()
    {
        return mRemovedMemberIDs;
    }
    
    public void setRemovedMemberIDs(String[] pRemovedMemberIDs)
    {
        mRemovedMemberIDs = pRemovedMemberIDs;
    }

    public String[] getMemberIDs()
    {
        return mMemberIDs;
    }
    
    public void setMemberIDs(String[] pMemberIDs)
    {
        mMemberIDs = pMemberIDs;
    }

    public String[] getAddedMemberIDs()
    {
        return mAddedMemberIDs;
    }
    
    public void setAddedMemberIDs(String[] pAddedMemberIDs)
    {
        mAddedMemberIDs = pAddedMemberIDs;
    }

    public String[] getParentIDs()
    {
        return mParentIDs;
    }
    
    public void setParentIDs(String[] pParentIDs)
    {
        mParentIDs = pParentIDs;
    }

    public String[] getRemovedParentIDs()
    {
        return mRemovedParentIDs;
    }
    
    public void setRemovedParentIDs(String[] pRemovedParentIDs)
    {
        mRemovedParentIDs = pRemovedParentIDs;
    }
    
    public String[] getAddedParentIDs()
    {
        return mAddedParentIDs;
    }
    
    public void setAddedParentIDs(String[] pAddedParentIDs)
    {
        mAddedParentIDs = pAddedParentIDs;
    }

    public String[] getChildIDs()
    {
        return mChildIDs;
    }
    
    public void setChildIDs(String[] pChildIDs)
    {
        mChildIDs = pChildIDs;
    }

    public String[] getRemovedChildIDs()
    {
        return mRemovedChildIDs;
    }
    
    public void setRemovedChildIDs(String[] pRemovedChildIDs)
    {
        mRemovedChildIDs = pRemovedChildIDs;
    }

    public String[] getAddedChildIDs()
    {
        return mAddedChildIDs;
    }
    
    public void setAddedChildIDs(String[] pAddedChildIDs)
    {
        mAddedChildIDs = pAddedChildIDs;
    }

    public String[] getAssetIDs()
    {
        return mAssetIDs;
    }
    
    public void setAssetIDs(String[] pAssetIDs)
    {
        mAssetIDs = pAssetIDs;
    }

    public String[] getRemovedAssetIDs()
    {
        return mRemovedAssetIDs;
    }
    
    public void setRemovedAssetIDs(String[] pRemovedAssetIDs)
    {
        mRemovedAssetIDs = pRemovedAssetIDs;
    }

    public String[] getRejectedIDs() {
        return mRejectedIDs;
    }

    public void setRejectedIDs(String[] pRejectedIDs) {
        mRejectedIDs = pRejectedIDs;
    }
    
    /**
     * Returns the decision array itself, not a copy, and null when it was never set.
     */
    public ExtractionReassignmentDecision[] getReassignIDs()
    {
        return mReassignIDs;
    }
    
    public void setReassignIDs(ExtractionReassignmentDecision[] pReassignIDs)
    {
        mReassignIDs = pReassignIDs;
    }
    
    /**
     * getID and setID have the same signatures as the methods of IDataBean.
     */
    public long getID()
    {
        return mID;
    }

    public void setID(long pID)
    {
        mID = pID;
    }
    
    public ExtractionDeploymentDecision[] getDeploymentIDs()
    {
        return mDeploymentIDs;
    }
    
    /**
     * Stores the array as given, and a null argument clears the list.
     */
    public void setDeploymentIDs(ExtractionDeploymentDecision[] pDeploymentIDs)
    {
        mDeploymentIDs = pDeploymentIDs;
    }

}
