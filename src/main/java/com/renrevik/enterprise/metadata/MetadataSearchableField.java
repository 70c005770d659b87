/*
 * Holds the description of one searchable metadata field: four numeric ids, an entry type name and
 * xpath name, an indexed column name, a description and two search flags, each set and read
 * through plain accessors. Equality and hashing use only the two names, so instances can serve as
 * keys in hash-based collections keyed by those names.
 */
package com.renrevik.enterprise.metadata;

import com.renrevik.geneva.metadata.IMetadataSearchableField;

/**
 * @see IMetadataSearchableField
 */
public class MetadataSearchableField
    implements IMetadataSearchableField
{
    /**
     * The four ids and the fields below do not take part in equals or hashCode, so two fields with
     * the same names but different ids compare equal.
     */
    protected long    mEntityTypeDefID;
    protected long    mEntryTypeID;
    protected long    mEntityTypeID;
    protected String  mEntryTypeName;
    protected String  mXpathName;
    
    protected String  mDescription;
    protected String  mIndexedColumnName;
    protected long    mXpathID;
    /**
     * Both flags start false until their setters are called.
     */
    protected boolean mIsAdvancedSearch;
    protected boolean mIsGeneralSearch;
    
    /**
     * Two fields are equal when their entry type name and xpath name match.
     */
    public boolean equals( Object obj )
    {
        if( obj instanceof MetadataSearchableField )
        {
            if((((MetadataSearchableField)obj).getEntryTypeName() +
               ((MetadataSearchableField)obj).getXpathName()) == null)
                return false;
            
            // Each name is compared on its own; two null names match.
            return 
              namesEqual(((MetadataSearchableField)obj).getEntryTypeName(), this.mEntryTypeName) &&
              namesEqual(((MetadataSearchableField)obj).getXpathName(), this.mXpathName);
        }

        // For any object that is not a MetadataSearchableField, including null, this is Object
        // identity and so yields false.
        return super.equals( obj );
    }

    /**
     * Hash code built from the entry type name and xpath name, matching equals.
     */
    public int hashCode()
    {
        // Null names hash to 0; for example entry type name "a" (hash 97) with a null xpath name
        // gives 31 * 97 + 0 = 3007.
        int h = (mEntryTypeName == null) ? 0 : mEntryTypeName.hashCode();
        return 31 * h + ((mXpathName == null) ? 0 : mXpathName.hashCode());
    }

    private static boolean namesEqual( String a, String b )
    {
        // A null first argument matches only a null second one, so the call on a never
        // dereferences null.
        return (a == null) ? (b == null) : a.equals( b );
    }

    public String getDescription() 
    {
        return mDescription;
    }

    public long getEntityTypeDefID() 
    {
        return mEntityTypeDefID;
    }

    public long getEntityTypeID() 
    {
        return mEntityTypeID;
    }

    public long getEntryTypeID() 
    {
        return mEntryTypeID;
    }

    public String getIndexedColumnName() 
    {
        return mIndexedColumnName;
    }

    public long getXPathID() 
    {
        return mXpathID;
    }

    public boolean isAdvancedSearchable() 
    {
        return mIsAdvancedSearch;
    }

    public boolean isGeneralSearchable() 
    {
        return mIsGeneralSearch;
    }

    public void setAdvancedSearchable(boolean pBool) 
    {
        mIsAdvancedSearch = pBool;
    }

    public void setDescription(String pDescription) 
    {
        mDescription = pDescription;
    }

    public void setEntityTypeDefID(long pID) 
    {
        mEntityTypeDefID = pID;
    }

    public void setEntityTypeID(long pID) 
    {
        mEntityTypeID = pID;
    }

    public void setEntryTypeID(long pID)
    {
        mEntryTypeID = pID;
    }

    public void setGeneralSearchable(boolean pBool) 
    {
        mIsGeneralSearch = pBool;
    }

    public void setIndexedColumnName(String pName) 
    {
        mIndexedColumnName = pName;
    }

    public void setXPathID(long pID) 
    {
        mXpathID = pID;
    }

    public String getEntryTypeName() 
    {
        return mEntryTypeName;
    }

    public String getXpathName() 
    {
        return mXpathName;
    }

    public void setEntryTypeName(String pName) 
    {
        mEntryTypeName = pName;
    }

    public void setXpathName(String pName) 
    {
        mXpathName = pName;
    }
}
