package com.renrevik.geneva.metadata;

import com.renrevik.geneva.entity.EntityUUID;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.entity.IEntityTypeDef;
import com.renrevik.geneva.entity.IPortable;

/**
 * Metadata entry without its blob. IMetadataEntry extends it with the blob, and createEntry
 * returns a full IMetadataEntry.
 */
public interface IMetadataSummary extends IPortable, IEntity {
    /**
     * @return The  ID for the metadata entry.
     */
    public long getID();
    public void setID( long id );

    /**
     * @return The metadata entry name.
     */
    public String getName();
    public void setName( String name );

    /**
     * @return the entity type definition for which this metadata entry applies
     */
    public IEntityTypeDef _getEntityTypeDef();
    /**
     * Underscore-prefixed accessors take and return the typed object; the plain-named pair uses a
     * String form of the same value.
     */
    public String getEntityTypeDef();
    public void _setEntityTypeDef( IEntityTypeDef entityTypeDef );
    public void setEntityTypeDef( String entityTypeDef );

    /**
     * @return the entity id to which this metadata is applied
     */
    public long getEntityID();
    public void setEntityID( long entityID );

    /**
     * @return the entry type associated with this metadata.
     */
    public IMetadataEntryType _getEntryType();
    public String getEntryType();
    public void _setEntryType(IMetadataEntryType entryType);
    public void setEntryType( String pType);

    /**
     * set the entry typeID for this metadata entry.
     */
    public void _setEntryTypeID(long pEntryTypeID);
    public long _getEntryTypeID();

    /**
     * Set the source facility ID.
     * 
     * @param pValue The source facility ID.
     */
    public void setSFID( String pValue ); 
    public String getSFID();

    /**
     * @return The UUID given the type.
     */
    public String getUUID( String pType );
    public EntityUUID[] getUUIDs();

    /**
     * Adds the given UUID to this entity.
     * @param pUUID The UUID candidate. 
     */
    public void addUUID( EntityUUID pUUID ) throws Exception;

    /**
     * Add a UUID of the given type and value to this entity.
     * 
     * @param pType The UUID type
     * @param pValue the UUID value.
     */
    public void addUUID( String pType, String pValue ) throws Exception;

    /**
     * Unlike both addUUID forms, this method declares no checked exception.
     */
    public void setUUIDs(EntityUUID[] UUID);

    public void setTags(String[] pTags);
    public String[] getTags();

    /**
     * List forms of the tag accessors, following the same underscore naming as the typed accessors
     * above.
     */
    public void _setTags( java.util.List pTags );
    public java.util.List _getTags();
    public boolean _hasTag(String pTag);
    public boolean _hasAnyTag(String[] pTag);

    /**
     * @return The cloned object
     */
    public Object clone();

    public IMetadataEntry createEntry();
}
