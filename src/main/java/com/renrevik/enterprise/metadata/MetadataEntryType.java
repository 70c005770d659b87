/*
 * Holds the definition of one metadata entry type: a numeric ID, a name, a content type, an
 * escaping mode, validation and indexing flags, and an indexing class name with its arguments.
 * fromXML reads each field from fixed paths under /metadataentryType, and toXML writes the same
 * element names back. The two booleans are written as "true" or "false", which fromXML parses back
 * to the same values. Two instances count as equal when their names match, whatever their IDs. The
 * entity methods use the ID as the key and return fixed values for the status fields.
 */
package com.renrevik.enterprise.metadata;

import com.quanevik.xml.XQLTool;
import com.renrevik.db.DBconnection;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.entity.IPortable;
import com.renrevik.geneva.metadata.IMetadataEntryType;
import com.renrevik.util.formatter.Formatter;

import java.util.Date;

/**
 * This class is the internal representation of a MetadataEntryType.
 */
public class MetadataEntryType implements IMetadataEntryType, IEntity, Cloneable, IPortable
{
    protected long mID;
    protected String mName;
    protected String mContentType;
    /**
     * Starts as "none"; fromXML overwrites it with whatever the escaping element yields.
     */
    protected String mEscaping = "none";
    protected boolean isValidated;
    protected boolean isIndexed;
    protected String mIndexingClassname;
    private String mIndexingClassArgs;
    

    public MetadataEntryType()
    {
    }
    

    public long getID()
    {
        return mID;
    }

    public void setID(long pID)
    {
        this.mID = pID;
    }
    

    public boolean isIndexed()
    {
        return isIndexed;
    }
    public void setIndexed(boolean pIsIndexed)
    {
        isIndexed = pIsIndexed;
    }
    public boolean isValidated()
    {
        return isValidated;
    }
    public void setValidated(boolean pIsValidated)
    {
        isValidated = pIsValidated;
    }

    public String getContentType()
    {
        return mContentType;
    }
    public void setContentType(String pContentType)
    {
        mContentType = pContentType;
    }

    public String getEscaping()
    {
        return mEscaping;
    }

    public void setEscaping(String pEscaping)
    {
        mEscaping = pEscaping;
    }

    public String getIndexingClassname()
    {
        return mIndexingClassname;
    }

    public void setIndexingClassname(String pIndexingClassname)
    {
        mIndexingClassname = pIndexingClassname;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String pName)
    {
        mName = pName;
    }
    /**
     * Hashes on the name alone, to match equals; the name must be set first, because calling
     * hashCode on a null mName throws NullPointerException.
     */
    @Override
    public int hashCode() {
        return mName.hashCode();
    }
    
    /**
     * Compares names only, so two types with different IDs but the same name are equal; if the
     * other object's name is null the result is false, and objects of any other class fall back to
     * Object identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MetadataEntryType) {
            if( ((MetadataEntryType)obj).getName() != null ) {
                return ((MetadataEntryType)obj).getName().equals(mName);
            } else {
                return false;
            }      
        }  
        return super.equals(obj);
    }
    
    
    
    
    public String getIndexingClassArgs()
    {
    	return mIndexingClassArgs;
    }
    
    public void setIndexingClassArgs(String pArgs)
    {
    	mIndexingClassArgs = pArgs;
    }
    /**
     * Builds a new instance through the setters instead of calling super.clone(), so the result is
     * always a plain MetadataEntryType; all eight fields are copied, and the String fields are
     * shared.
     */
    @Override
    public Object clone()
    {
    	MetadataEntryType lType = new MetadataEntryType();
    	lType.setID(this.getID());
        lType.setName(this.getName());
        lType.setContentType(this.getContentType());
        lType.setEscaping(this.getEscaping());
        lType.setValidated(this.isValidated());
        lType.setIndexed(this.isIndexed());
        lType.setIndexingClassname(this.getIndexingClassname());
        lType.setIndexingClassArgs(this.getIndexingClassArgs());
        return lType;
    }

    /**
     * Populates this class from its xml representation
     * @param pConn database connection
     * @param xql xpath tool
     * @return true
     * @exception Exception 
     */
    public boolean fromXML(DBconnection pConn, XQLTool xql) throws Exception 
	{			
		setID( xql.getLong( "/metadataentryType/id" ) );
		setName( xql.getString( "/metadataentryType/name" ) );
		setContentType( xql.getString( "/metadataentryType/contentType" ) );
		setEscaping( xql.getString( "/metadataentryType/escaping" ) );
		// Only the text "true", in any letter case, sets a flag; a missing element defaults to
		// "false", and other text such as "yes" or "1" also gives false.
		setValidated( xql.getString( "/metadataentryType/isValidated", "false" ).equalsIgnoreCase( "true" ) );
		setIndexed( xql.getString( "/metadataentryType/isIndexed", "false" ).equalsIgnoreCase( "true" ) );
		setIndexingClassname( xql.getString( "/metadataentryType/indexingClassname" ) );
		setIndexingClassArgs(xql.getString("/metadataentryType/indexingClassArgs"));
		return true;
    }
    
    /**
     * Elements come out in a single line with no whitespace between them; the text fields go
     * through Formatter.formatForXML, while the ID and the two booleans are appended as they are.
     */
    public String toXML(DBconnection pConn)
	{			
		StringBuffer lRet = new StringBuffer();
        
        lRet.append( "<metadataentryType>" );
        lRet.append( "<id>" ).append( getID() ).append( "</id>");
        lRet.append( "<name>" + Formatter.formatForXML( getName() ) + "</name>" );
        lRet.append( "<contentType>" + Formatter.formatForXML( getContentType() ) + "</contentType>" );
        lRet.append( "<escaping>" + Formatter.formatForXML( getEscaping() ) + "</escaping>" );
        lRet.append( "<isValidated>" + isValidated() + "</isValidated>" );
        lRet.append( "<isIndexed>" + isIndexed() + "</isIndexed>" );
        lRet.append( "<indexingClassname>" + Formatter.formatForXML( getIndexingClassname() ) + "</indexingClassname>" );
        lRet.append( "<indexingClassArgs>" + Formatter.formatForXML( getIndexingClassArgs() ) + "</indexingClassArgs>" );
        lRet.append( "</metadataentryType>" );
        return lRet.toString();
    }

    /**
     * 
     * @return <code>"metadataentryType"</code>
     */
    public String getEntityType()
    {
    	return "metadataentryType";
    }
    
    /** 
     * @return <code>getID()</code>
     */
    public String getKey()
    {
    	// The key is the ID in decimal, e.g. ID 42 gives "42", which setKey parses back.
    	return String.valueOf(getID());
    }
	public void setEntityType(String entitytype) {
		// Do nothing.. MetadataEntryType always has same entity type
	}
	public void setKey(String key) {
		
		// A key that is not a number, such as "abc", leaves mID unchanged and throws nothing.
		try
		{
			setID( Long.parseLong( key ) );
		}
		catch (NumberFormatException nfe)
		{
			// ignore it; the ID stays unchanged
		}
		
	}
	
	/**
	 * Reports fixed values: status 0, no display name, overwrite false and no updated date. The
	 * matching setters below store nothing, unlike MetadataEntrySummary, which reports its name
	 * and an overwrite flag of true.
	 */
	public int getActiveStatus()
	{
		return 0;
	}
	public String getDisplayName()
	{
		return null;
	}
	public boolean getOverWriteFlag()
	{
		return false;
	}
	public Date getUpdatedDate()
	{
		return null;
	}
	public void setActiveStatus(int activeStatus)
	{
		
	}
	public void setOverWriteFlag(boolean pFlag)
	{
		
	}
	public void setUpdatedDate(Date pDate)
	{
		
	}
}
