package com.renrevik.geneva.metadata;

import com.renrevik.geneva.entity.IEntityTypeDef;

import java.util.Date;

/**
 * Mechanism to encapsulate index information.
 *
 */
public interface IMetadataIndexEntry {
    // Indexer helper constants
    public final static String VALUE_TYPE_STRING = "STRING";
    /**
     * Names for the three kinds of indexed value, one for each typed value below: string, numeric
     * or date.
     */
    public final static String VALUE_TYPE_NUMBER = "NUMBER";
    public final static String VALUE_TYPE_DATE = "DATE";

    /**
     * Same column name that IMetadataFactory.getMetadataSearchableField takes to find the matching
     * searchable field.
     */
    public String getIndexedColumnName();

    public void setIndexedColumnName(String pColumn);

    /**
     * @return The  ID for the row in the index table corresponding to this index entry.
     */
    public long getID();
    public void setID(long pId);

    public IMetadataEntry getEntry();
    public void setMetadataEntry( IMetadataEntry pValue);

    public IEntityTypeDef getEntityTypeDef();
    public void setEntityTypeDef( IEntityTypeDef pValue );

    public void setEntityTypeDef( String pValue );
    /**
     * @return The entity type id for this index entry. 
     */
    public long getEntityTypeID();
    public void setEntityTypeID( long pValue );


    /**
     * @return The entity id.
     */
    public long getEntityID();
    public void setEntityID( long pValue );

    /**
     * The path and both XPaths are kept here both as text and as ids. IMetadataIndexTable.setRow
     * takes only the ids, so the ids must be set before a row is written.
     */
    public String getPath();
    public void setPath(String pPath);

    public long getPathID();
    public void setPathID(long pValue);

    public String getXPathAbsolute();
    public void setXPathAbsolute( String pPath );

    public long getXPathAbsoluteID();
    public void setXPathAbsoluteID(long pId);

    public String getXPathParentAbsolute();
    public void setXPathParentAbsolute( String pPath );

    public long getXPathParentAbsoluteID();
    public void setXPathParentAbsoluteID(long pValue);

    public long getParentID();
    public void setParentID(long pValue);

    /**
     * @return the date value.
     */
    public Date getDateValue();
    public void setDateValue( Date pValue );

    /**
     * @return the string value.
     */
    public String getStringValue();
    public void setStringValue( String pValue );

    public Number getNumericValue();
    public void setNumericValue( Number pValue );

    /**
     * Same pair of search flags that IMetadataSearchableField carries.
     */
    public boolean isGeneralSearchable();
    public void setGeneralSearchable( boolean pValue );
    
    public boolean isAdvancedSearchable();
    public void setAdvancedSearchable( boolean pValue );
}
