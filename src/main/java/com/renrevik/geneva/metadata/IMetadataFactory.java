package com.renrevik.geneva.metadata;

import com.renrevik.geneva.entity.EntityUUID;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.entity.IEntityTypeDef;

/**
 * Central access point for metadata entries, entry types, index entries, searchable fields and
 * paths. Most calls run on the DBconnection the caller passes in.
 */
public interface IMetadataFactory {
    // Defined entry types
    public static final String ENTRY_TYPE_INTERNAL_WSDL_SUMMARY = "internal.wsdl.summary";
    public static final String ENTRY_TYPE_INTERNAL_WSDL_RAW = "internal.wsdl.raw";
    public static final String ENTRY_TYPE_INTERNAL_XSD_RAW = "internal.schema.raw";
    public static final String ENTRY_TYPE_INTERNAL_DTD_RAW = "internal.dtd.raw";
    public static final String ENTRY_TYPE_INTERNAL_WSDL_ASSETID = "internal.wsdl.originating.assetid";
    public static final String ENTRY_TYPE_INTERNAL_IMPORT_SUMMARY = "internal.import.summary";
    public static final String ENTRY_TYPE_SEARCH_CRITERIA = "search.criteria";
    public static final String ENTRY_TYPE_INTERNAL_BPEL_RAW = "internal.bpel.raw";
    public static final String ENTRY_TYPE_INTERNAL_BPEL_SUMMARY = "internal.bpel.summary";
    public static final String ENTRY_TYPE_CM_VIEWER = "common.metadata.viewer";
    public static final String ESCAPING_NONE = "none";

    public static final String ESCAPING_BASE64 = "base64";

    public static final String ESCAPING_ENTITY_EXPANSION = "entityexpansion";

    public static final String ESCAPING_CDATA = "entityexpansion";

    // Cache related methods
    public void cacheRemoveEntry(com.renrevik.db.DBconnection pConn, Object pKey);

    // Metadata entity related methods

    /**
     * Tells whether the given entity has metadata of the given entry type.
     *
     * @param pConn the database connection
     * @param pIdentity the metadata enity identity
     * @param pEntryType the entry type to filter the metadata
     * @return true if the entity has matching metadata
     */
    public boolean hasMetadata(com.renrevik.db.DBconnection pConn, IEntity pIdentity, IMetadataEntryType pEntryType);

    /**
     * Returns metadata entries for the given entity.
     *
     * @param pConn the database connection
     * @param pIdentity the metadata enity identity
     * @return metadata entries for the given entity
     */
    public IMetadataEntry[] getMetadata(com.renrevik.db.DBconnection pConn, IEntity pIdentity);

    /**
     * Returns metadata entries for the given entity.
     *
     * @param pConn the database connection
     * @param pIdentity the metadata enity identity
     * @param pEntryType the entry type to filter the metadata
     * @return metadata entries for the given entity
     */
    public IMetadataEntry[] getMetadata(com.renrevik.db.DBconnection pConn, IEntity pIdentity, IMetadataEntryType pEntryType);
    /**
     * Unlike the other lookups here, this one declares a checked Exception, so callers must catch
     * or rethrow it. Fields are chosen by entry type name, not by id.
     */
    public IMetadataSearchableField[] getMetadataSearchableFields(com.renrevik.db.DBconnection pConn, String pEntryTypeName) throws Exception;

    /**
     * Returns metadata entries of the given entry type.
     *
     * @param pConn the database connection
     * @param pEntryType the entry type to filter the metadata
     * @return metadata entries of the given entry type
     */
    public IMetadataEntry[] getMetadata(com.renrevik.db.DBconnection pConn, IMetadataEntryType pEntryType);

    /**
     * Returns metadata entries of a given entity for the given tag.
     *
     * @param pConn the database connection
     * @param pIdentity the metadata enity identity
     * @param pTag the tag to filter the metadata
     * @return metadata entries for the given entity
     */
    public IMetadataEntry[] getMetadata(com.renrevik.db.DBconnection pConn, IEntity pIdentity, String pTag);

    /**
     * Same lookup as the single-tag form above, for several tags at once.
     */
    public IMetadataEntry[] getMetadata(com.renrevik.db.DBconnection pConn, IEntity pIdentity, String[] pTags);

    /**
     * Searches for all metadata entries with the given tag.
     *
     * @param pConn the database connection
     * @param pTag the metadata tag name
     * @return metadata entries with the given tag
     */
    public IMetadataEntry[] findMetadata(com.renrevik.db.DBconnection pConn, String pTag);

    /**
     * Searches for all metadata entries with any of the given tags.
     *
     * @param pConn the database connection
     * @param pTags the metadata tag names
     * @return metadata entries with the given tags
     */
    public IMetadataEntry[] findMetadata(com.renrevik.db.DBconnection pConn, String[] pTags);

    /**
     * Saves the metadata entries for the given entity.
     *
     * @param pConn the database connection
     * @param pMetadata the metadata entity that has the entries to save
     */
    public void saveMetadataEntries(com.renrevik.db.DBconnection pConn, IMetadataEntity pMetadata);

    /**
     * Deletes metadata entries for an entity.
     *
     * @param pConn a database connection
     * @param pEntityTypeDef the type definition of the entity
     * @param pEntityID the entity from which to delete the metadata
     */
    public void deleteMetadataEntries(com.renrevik.db.DBconnection pConn, IEntityTypeDef pEntityTypeDef, long pEntityID);
    /**
     * Narrows the delete to entries of one entry type; the three-argument form above has no type
     * filter.
     */
    public void deleteMetadataEntries(com.renrevik.db.DBconnection pConn, IEntityTypeDef entityTypeDef, long pEntityID, IMetadataEntryType entryType);

    /**
     * Deletes the metadata entry with the given id.
     *
     * @param pConn a database connection
     * @param pEntryID the id of the entry to delete
     */
    public void deleteMetadataEntry(com.renrevik.db.DBconnection pConn, long pEntryID);

    // Metadata entry methods

    /**
     * Saves a metadata entry (IEntry).
     *
     * @param pConn a database connection
     * @param pEntry the entry to save
     * @return the saved entry
     */
    public IMetadataEntry saveMetadataEntry(com.renrevik.db.DBconnection pConn, IMetadataEntry pEntry);

    /**
     * Returns the metadata entry (IEntry) with the given id.
     *
     * @param pConn a database connection
     * @param pID the id of the entry to return
     * @return the metadata entry with the given id
     */
    public IMetadataEntry getMetadataEntry(com.renrevik.db.DBconnection pConn, long pID);

    /**
     * Returns the entry loaded with the given data storage type (BINARY or TEXT); the
     * two-argument form asks for BINARY.
     */
    public IMetadataEntry getMetadataEntry(com.renrevik.db.DBconnection pConn, long pID, int pType);

    /**
     * Returns the metadata entry (IEntry) with the given UUID.
     *
     * @param pConn a database connection
     * @param pUUID the UUID of the entry to return
     * @return the metadata entry with the given UUID
     */
    public IMetadataEntry getMetadataEntry(com.renrevik.db.DBconnection pConn, EntityUUID pUUID);

    /**
     * Returns the metadata entry (IMetadataEntryType) definition based on the given id.
     *
     * @param pConn a database connection
     * @param pID the id corresponding to the metadata type definition to look up
     * @return the metadata entry type definition
     */
    public IMetadataEntryType getMetadataEntryType(com.renrevik.db.DBconnection pConn, long pID);

    /**
     * Unlike getMetadataEntryType, this lookup takes no DBconnection, so it never runs on the
     * caller's connection.
     */
    public IMetadataEntryType getMetadataStaticEntryType(String pName);

    /**
     * Returns the metadata entry (IMetadataEntryType) definition based on the given type name.
     *
     * @param pConn a database connection
     * @param pName the name corresponding to the metadata type definition to look up
     * @return the metadata entry type definition
     */
    public IMetadataEntryType getMetadataEntryType(com.renrevik.db.DBconnection pConn, String pName);

    /**
     * Saves a metadata entry type (IMetadataEntryType).
     *
     * @param pConn a database connection
     * @param pEntryType the metadata entry type to save
     * @return the saved entry type
     */
    public IMetadataEntryType saveMetadataEntryType(com.renrevik.db.DBconnection pConn, IMetadataEntryType pEntryType);

    /**
     * Deletes a metadata entry type (IMetadataEntryType).
     *
     * @param pConn a database connection
     * @param pID the entry type id
     */
    public void deleteMetadataEntryType(com.renrevik.db.DBconnection pConn, long pID);

    /**
     * Searches for a metadata entry type (IMetadataEntryType).
     *
     * @param pConn a database connection
     * @param pEntryType the string matched against the metadata type names
     * @return all the metadata type definition matching the given string
     */
    public IMetadataEntryType[] findMetadataEntryType(com.renrevik.db.DBconnection pConn, String pEntryType);

    /**
     * Looks up one searchable field by its name: the entry type name followed by the xpath.
     */
    public IMetadataSearchableField getMetadataSearchableField(com.renrevik.db.DBconnection pConn, String pName);

    /**
     * Returns all index entries built for the given metadata entry.
     *
     * @param pConn a database connection
     * @param pEntry the metadata entry
     * @return the index entries
     */
    public IMetadataIndexEntry[] getMetadataIndexEntries(com.renrevik.db.DBconnection pConn, IMetadataEntry pEntry);

    /**
     * Returns all metadata entry type definitions.
     *
     * @param pConn a database connection
     * @return all metadata entry types
     */
    public IMetadataEntryType[] getAllMetadataEntryTypes(com.renrevik.db.DBconnection pConn);

    /**
     * Returns all metadata entry IDs.
     *
     * @param pConn a database connection
     * @return all metadata entry IDs
     */
    public long[] getAllMetadataEntryIDs(com.renrevik.db.DBconnection pConn);

    /**
     * Returns all of the orphaned metadata entry IDs.
     *
     * @param pConn a database connection
     * @return all orphaned metadata entry IDs
     */
    public long[] getAllDisassociatedMetadataEntryIDs(com.renrevik.db.DBconnection pConn);

    /**
     * indexMetadata for the given metadata entry
     * @param pConn db connection from the caller
     * @param pMetadataEntry the metadata entry to index
     */
    public void indexMetadata(com.renrevik.db.DBconnection pConn, IMetadataEntry pMetadataEntry);

    /**
     * indexMetadata for the given metadata entity.
     * @param pConn db connection from the caller
     * @param pEntity the metadata entity that has the entries to index
     */
    public void indexMetadata(com.renrevik.db.DBconnection pConn, IMetadataEntity pEntity);

    /**
     * Writes through the given index and searchable-field tables instead of a DBconnection. Each
     * table has its own save step, and the two flags say whether the searchable field is saved for
     * a searchable entry and whether that save is forced.
     */
    public void saveIndexEntry(IMetadataIndexTable pIndexTable, IMetadataSearchableFieldsTable pSearchableFieldsTable, IMetadataIndexEntry pIndexEntry, boolean pSaveSearchable, boolean pForceSearchableField);

    // Path related methods
    public long getPathID(com.renrevik.db.DBconnection pConn, String pPath);

    public String getPath(com.renrevik.db.DBconnection pConn, long pPathID);
}
