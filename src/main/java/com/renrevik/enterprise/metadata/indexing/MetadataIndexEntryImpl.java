/*
 * Holds the values of one index row built from a metadata entry: its IDs, its path, one date,
 * string or numeric value, and search flags. Entity ID and entity type def are never stored here
 * but read from the wrapped entry, so setMetadataEntry must be called before getEntityID or
 * getEntityTypeDef. Setting either of those through this object throws LoggableException, and the
 * string form of setEntityTypeDef does nothing. The remaining fields are plain values that callers
 * set and read in any order.
 */
package com.renrevik.enterprise.metadata.indexing;

import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.entity.IEntityTypeDef;
import com.renrevik.geneva.metadata.IMetadataEntry;
import com.renrevik.geneva.metadata.IMetadataIndexEntry;

import java.util.Date;

public class MetadataIndexEntryImpl
    implements IMetadataIndexEntry
{   
    /**
     * The numeric IDs all start at 0 and keep that value until a setter is called.
     */
    protected long mID = 0;
    protected IMetadataEntry mEntry = null;
    protected long mEntityTypeID = 0; 
    protected String mPath = null;

    protected long mPathID = 0;
    
    protected long mParentID = 0;
    
    protected Date mDateValue = null;
    protected String mStringValue = null;
    protected Number mNumericValue = null;
    
    /**
     * Both flags start true, so an entry counts as searchable in general and advanced search
     * unless a setter clears them.
     */
    protected boolean isGeneralSearchable = true;
    protected boolean isAdvancedSearchable = true;
    
    
    /**
     * Starts as "STRVAL"; nothing in this class keeps it matched to which of the date, string or
     * numeric values is actually set.
     */
    protected String mIndexedColumnName = "STRVAL";
    
    /**
     * Both XPath strings and their IDs are set and read independently of mPath and mPathID.
     */
    protected String XPathAbsolute = null;
    protected long XPathAbsoluteID = 0;
    protected String XPathParentAbsolute = null;
    protected long XPathParentAbsoluteID = 0;
    
    /**
     * @return Returns the indexedColumnName.
     */
    public String getIndexedColumnName()
    {
        return mIndexedColumnName;
    }
    
    /**
     * @param pName The indexedColumnName to set.
     */
    public void setIndexedColumnName(String pName)
    {
        mIndexedColumnName = pName;
    }
    
    public Date getDateValue()
    {
        return mDateValue;
    }

    public void setDateValue(Date dateValue)
    {
        mDateValue = dateValue;
    }

    /**
     * Reads through mEntry on every call, so the result follows whichever entry setMetadataEntry
     * last gave; with no entry set, mEntry is null and this throws NullPointerException.
     */
    public long getEntityID()
    {
        return mEntry.getEntityID();
    }

    public void setEntityID(long entityID)
    {
        // Always throws, since the entity ID is only ever read from the wrapped entry.
        throw new LoggableException("Can't set the entity id from a " +
            "MetadataIndexEntry.  Use the MetadataEntry that this index " +
            "represents.");
    }

    /*
        Intentionally ignores the type name; the type def comes from the
        underlying metadata entry.
    */
    public void setEntityTypeDef(String pTypeName)
    {
    
    }
    
    public IEntityTypeDef getEntityTypeDef()
    {
        // Delegates to the wrapped entry like getEntityID and has the same need for
        // setMetadataEntry to be called first.
        return mEntry._getEntityTypeDef();
    }

    public void setEntityTypeDef(IEntityTypeDef entityTypeDef)
    {
        throw new LoggableException("Can't set the EntityTypeDef from a " +
            "MetadataIndexEntry.  Use the MetadataEntry that this index " +
            "represents.");
    }

    /**
     * Unlike the entity ID and type def, the type ID is stored here rather than read from the
     * wrapped entry, so the two are not kept in step.
     */
    public long getEntityTypeID()
    {
        return mEntityTypeID;
    }

    public void setEntityTypeID(long entityTypeID)
    {
        mEntityTypeID = entityTypeID;
    }

    public long getID()
    {
        return mID;
    }

    public void setID(long id)
    {
        mID = id;
    }

    public Number getNumericValue()
    {
        return mNumericValue;
    }

    public void setNumericValue(Number numericValue)
    {
        mNumericValue = numericValue;
    }
    
    public long getParentID()
    {
        return mParentID;
    }

    public void setParentID(long parentID)
    {
        mParentID = parentID;
    }
    
    public String getPath()
    {
        return mPath;
    }

    public void setPath(String path)
    {
        mPath = path;
    }
    
    public String getStringValue()
    {
        return mStringValue;
    }

    public void setStringValue(String stringValue)
    {
        mStringValue = stringValue;
    }
    
    public IMetadataEntry getEntry()
    {
        return mEntry;
    }
    
    public long getPathID()
    {
        return mPathID;
    }

    /**
     * Sets the entry that getEntityID, getEntityTypeDef and getEntry all read.
     */
    public void setMetadataEntry(IMetadataEntry pEntry)
    {
        mEntry = pEntry;
    }
    
    public void setPathID(long pID)
    {
        mPathID = pID;
    }

	public boolean isAdvancedSearchable() 
    {
		return isAdvancedSearchable;
	}

	public boolean isGeneralSearchable() 
    {
		return isGeneralSearchable;
	}

	public void setAdvancedSearchable(boolean pVal) 
    {
		isAdvancedSearchable = pVal;
	}

	public void setGeneralSearchable(boolean pVal) 
    {
		isGeneralSearchable = pVal;
	}

	public String getXPathAbsolute() 
	{
		return XPathAbsolute;
	}

	public void setXPathAbsolute(String pPath) 
	{
		XPathAbsolute = pPath;
	}

	public long getXPathAbsoluteID() 
	{
		return XPathAbsoluteID;
	}

	public void setXPathAbsoluteID(long pID) 
	{
		XPathAbsoluteID = pID;
	}

	public String getXPathParentAbsolute() 
	{
		return XPathParentAbsolute;
	}

	public void setXPathParentAbsolute(String pPath) 
	{
		XPathParentAbsolute = pPath;
	}

	public long getXPathParentAbsoluteID() 
	{
		return XPathParentAbsoluteID;
	}

	public void setXPathParentAbsoluteID(long pID) 
	{
		XPathParentAbsoluteID = pID;
	}

}
