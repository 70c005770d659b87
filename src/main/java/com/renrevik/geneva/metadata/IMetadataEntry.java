package com.renrevik.geneva.metadata;

import com.renrevik.geneva.entity.IUUIDEntity;

/**
 * Full metadata entry: the summary fields plus a blob payload that can be set and read as bytes, a
 * stream or text.
 */
public interface IMetadataEntry extends IMetadataSummary, IUUIDEntity {
    public String getBlobAsString();

    // Apply the given character coding
    public String getBlobAsString(String charEncoding);

    public byte[] getBlob();

    public java.io.InputStream getBlobStream();

    public void setBlob(byte[] blob);

    public void setBlob(String pString, String charEncoding);

    public void setBlob(String pString);

    public void setBlob(java.io.InputStream pData);

    public IMetadataSummary cloneSummary();

    /**
     * @return The  ID for the entity type these metadata entries apply to.
     */
    public long getEntityTypeID();

    public String getNamespace();
}
