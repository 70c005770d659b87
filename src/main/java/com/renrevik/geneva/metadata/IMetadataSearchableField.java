/*
 * Describes one searchable field of indexed metadata. It gives the entry type (by id and name),
 * the entity type and type definition ids, and the xpath (by id and name). It also gives the
 * indexed column holding the field's values, a description, and separate flags for general and
 * advanced search.
 */
package com.renrevik.geneva.metadata;

/**
 * A searchable field of indexed metadata.
 */
public interface IMetadataSearchableField {
    public String getIndexedColumnName();

    public void setIndexedColumnName(String pIndexedColumnName);

    public long getEntryTypeID();

    public void setEntryTypeID(long pEntryTypeID);

    public long getEntityTypeID();

    public void setEntityTypeID(long pEntityTypeID);

    public long getXPathID();

    public void setXPathID(long pXPathID);

    /**
     * IMetadataFactory looks a field up by a name made of the entry type name followed by the
     * xpath.
     */
    public String getXpathName();

    public void setXpathName(String pXpathName);

    public String getEntryTypeName();

    public void setEntryTypeName(String pEntryTypeName);

    public long getEntityTypeDefID();

    public void setEntityTypeDefID(long pEntityTypeDefID);

    public String getDescription();

    public void setDescription(String pDescription);

    public boolean isGeneralSearchable();

    public void setGeneralSearchable(boolean pIsGS);

    public boolean isAdvancedSearchable();

    public void setAdvancedSearchable(boolean pIsAS);
}
