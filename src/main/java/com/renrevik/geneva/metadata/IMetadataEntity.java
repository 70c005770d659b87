/*
 * Declares an entity that holds metadata entries. The entries can be read by tag, by a list of
 * tags, by entry type or by id, searched by name, added, replaced, cleared or removed, and
 * rendered as XML.
 */
package com.renrevik.geneva.metadata;

import com.renrevik.geneva.entity.IEntity;

public interface IMetadataEntity extends IEntity {
    // Returns the metadata entries carrying the given tag
    public IMetadataEntry[] getEntries(String pTag);

    public IMetadataEntry[] getEntries(String[] pTags);

    public IMetadataEntry[] getEntries(IMetadataEntryType pType);

    public IMetadataEntry[] getEntries();
    
    public void addMetadataEntry(IMetadataEntry entry);

    public IMetadataEntry[] find(String name);

    public IMetadataEntry[] find(String name, String[] types);

    /**
     * The three overloads differ only in the tags given: none, one tag, or an array of tags.
     */
    public void addMetadataEntry(String name, IMetadataEntryType entryType, String data);

    public void addMetadataEntry(String name, IMetadataEntryType entryType, String data, String tag);

    public void addMetadataEntry(String name, IMetadataEntryType entryType, String data, String[] tags);

    public void setEntries(IMetadataEntry[] entries);
    
    public void clearEntries();
    
    public void removeEntry(long id);
    
    public IMetadataEntry getEntry(long id);
    /**
     * This is the only member that takes a database connection.
     */
    public String toXML(com.renrevik.db.DBconnection pConn);
}
