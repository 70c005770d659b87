/*
 * Mutable holder pairing a source entity, given by type and key, with a target entity given the
 * same way, and able to render the pair as one string key.
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

public class EntityPair
{
    /**
     * Fields are package-visible and null until set, either through the four-argument constructor
     * or the setters.
     */
    String mSourceEntityType = null;
    String mSourceEntityKey = null;
    String mTargetEntityType = null;
    String mTargetEntityKey = null;

    public EntityPair()
    {
    }
    public EntityPair(String pSourceEntityType, String pSourceEntityKey, String pTargetEntityType, String pTargetEntityKey)
    {
        this.mSourceEntityType = pSourceEntityType; 
        this.mSourceEntityKey = pSourceEntityKey;
        this.mTargetEntityType = pTargetEntityType;
        this.mTargetEntityKey = pTargetEntityKey;
    }
    
    public String getSourceEntityType()
    {
        return mSourceEntityType;
    }
    public void setSourceEntityType(String pSourceEntityType)
    {
        mSourceEntityType = pSourceEntityType;
    }
    public String getSourceEntityKey()
    {
        return mSourceEntityKey;
    }
    public void setSourceEntityKey(String pSourceEntityKey)
    {
        mSourceEntityKey = pSourceEntityKey;
    }
    public String getTargetEntityType()
    {
        return mTargetEntityType;
    }
    public void setTargetEntityType(String pTargetEntityType)
    {
        mTargetEntityType = pTargetEntityType;
    }
    public String getTargetEntityKey()
    {
        return mTargetEntityKey;
    }
    public void setTargetEntityKey(String pTargetEntityKey)
    {
        mTargetEntityKey = pTargetEntityKey;
    }
    /**
     * Returns a unique key
     */
    public String getKey()
    {
        // Joins the four parts in order, so asset, 7, vendor, 3 gives asset_7<->vendor_3; a null
        // part appears as the text null.
        return mSourceEntityType + "_" + mSourceEntityKey + "<->" + mTargetEntityType + "_" + mTargetEntityKey;
    }
}
