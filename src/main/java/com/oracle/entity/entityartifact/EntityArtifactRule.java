/*
 * Holds one configurable rule about an entity type and its relationship: display names,
 * relationship type and direction, and flags for default selection, grouping, exclusivity, usage,
 * source and display-only. It is a plain bean filled through setters after the no-argument
 * constructor, and it sorts alphabetically by singular display name, ignoring case.
 */
package com.oracle.entity.entityartifact;

import com.renrevik.cmee.entity.relationship.RelationshipType;

/**
 * Used by Entity Artifact to store a rule about an AssetEntity
 */
public class EntityArtifactRule implements Comparable
{
    /**
     * String fields start as empty strings rather than null, so the getters and compareTo work on
     * a freshly built rule; numeric and boolean fields start at 0 and false.
     */
    protected long              mEntityTypeId             = 0;
    protected String            mDisplayNamePlural        = "";
    protected String            mDisplayNameSingular      = "";
    protected String            mSecondaryDisplay         = "";
    /**
     * The only field that starts as null: getRelationshipType returns null until
     * setRelationshipType is called, so callers must check before using it.
     */
    protected RelationshipType  mRelationshipType         = null;
    protected boolean           mSelectedByDefault        = false;
    protected boolean           mParentSelectedByDefault  = false;
    protected String            mRelationshipDirection    = "";
    protected boolean           mFinalDestination         = false;
    protected boolean           mMutuallyExclusive        = false;
    protected String            mGroupDescription         = "";
    protected boolean           mAutomaticUsage           = false;
    protected String            mRelatedEntityUUID        = "";
    protected String            mStartingEntityUUID       = "";
    protected boolean           mDisplayOnly              = false;
    protected boolean           mSource                   = false;
    
    /**
     * Sets nothing beyond the field defaults; every value comes from the setters, which can be
     * called in any order since none of them reads another field.
     */
    public EntityArtifactRule()
    {
    }
    
    public String getStartingEntityUUID()
    {
        return mStartingEntityUUID;
    }
    
    public void setStartingEntityUUID(String pStartingEntityUUID)
    {
        mStartingEntityUUID = pStartingEntityUUID;
    }
    
    public boolean getDisplayOnly()
    {
        return mDisplayOnly;
    }
    
    public void setDisplayOnly(boolean pDisplayOnly)
    {
        mDisplayOnly = pDisplayOnly;        
    }
    
    public boolean getSource()
    {
        return mSource;
    }
    
    public void setSource(boolean pSource)
    {
        mSource = pSource;
    }
    
    public String getRelatedEntityUUID()
    {
        return mRelatedEntityUUID;
    }
    
    public void setRelatedEntityUUID(String pRelatedEntityUUID)
    {
        mRelatedEntityUUID = pRelatedEntityUUID;
    }
    
    public boolean getAutomaticUsage()
    {
        return mAutomaticUsage;
    }
    
    public void setAutomaticUsage(boolean pAutomaticUsage)
    {
        mAutomaticUsage = pAutomaticUsage;
    }
    
    public boolean getFinalDestination()
    {
        return mFinalDestination;
    }

    public void setFinalDestination(boolean pFinalDestination)
    {
        mFinalDestination = pFinalDestination;
    }
    
    public boolean getMutuallyExclusive()
    {
        return mMutuallyExclusive;
    }

    public void setMutuallyExclusive(boolean pMutuallyExclusive)
    {
        mMutuallyExclusive = pMutuallyExclusive;
    }    
    
    public String getGroupDescription()
    {
        return mGroupDescription;
    }

    public void setGroupDescription(String pDescription)
    {
        mGroupDescription = pDescription;
    }
    
    public String getRelationshipDirection()
    {
        return mRelationshipDirection;
    }
    
    public void setRelationshipDirection(String pRelationshipDirection)
    {
        mRelationshipDirection = pRelationshipDirection;
    }
    
    public boolean getParentSelectedByDefault()
    {
        return mParentSelectedByDefault;
    }
    
    public void setParentSelectedByDefault(boolean pParentSelectedByDefault)
    {
        mParentSelectedByDefault = pParentSelectedByDefault;
    }
    
    public boolean getSelectedByDefault()
    {
        return mSelectedByDefault;
    }
    
    public void setSelectedByDefault(boolean pSelectedByDefault)
    {
        mSelectedByDefault = pSelectedByDefault;
    }
    
    public RelationshipType getRelationshipType()
    {
        return mRelationshipType;
    }
    
    /**
     * Stores the reference as given, and null is accepted.
     */
    public void setRelationshipType(RelationshipType pRelationshipType)
    {
        mRelationshipType = pRelationshipType;
    }
    
    public long getEntityTypeId()
    {
        return mEntityTypeId;
    }
    
    /**
     * Any long is accepted; 0 is also the value of a rule whose type id was never set, so 0 alone
     * cannot tell the two apart.
     */
    public void setEntityTypeId(long pEntityTypeId)
    {
        mEntityTypeId = pEntityTypeId;
    }
    
    public String getDisplayNameSingular()
    {
        return mDisplayNameSingular;
    }
    
    /**
     * No null check here: storing null makes compareTo throw NullPointerException whenever this
     * rule is compared, on either side.
     */
    public void setDisplayNameSingular(String pDisplayNameSingular)
    {
        mDisplayNameSingular = pDisplayNameSingular;
    }
    
    public String getSecondaryDisplay()
    {
        return mSecondaryDisplay;
    }
    
    public void setSecondaryDisplay(String pDisplay)
    {
        mSecondaryDisplay = pDisplay;
    }
    
    public String getDisplayNamePlural()
    {
        return mDisplayNamePlural;
    }
    
    public void setDisplayNamePlural(String pDisplayNamePlural)
    {
        mDisplayNamePlural = pDisplayNamePlural;
    }
    
    /**
     * <p>
     * Compares by getDisplayNameSingular, ignoring case. 
     */
    public int compareTo(Object o)
    {
        // Both names are lowercased with the default locale and compared by String.compareTo, so
        // "apple" against "Banana" becomes "apple" against "banana" and gives a negative number,
        // while "Apple" against "apple" gives 0. The raw Object parameter is cast, so anything
        // that is not an EntityArtifactRule throws ClassCastException, and a null argument throws
        // NullPointerException.
        return getDisplayNameSingular().toLowerCase().compareTo(
                            ((EntityArtifactRule)o).getDisplayNameSingular().toLowerCase());
    }
    
    
}
