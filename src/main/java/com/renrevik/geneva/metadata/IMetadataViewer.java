package com.renrevik.geneva.metadata;

/**
 * Marker interface for metadata viewers.
 */
public interface IMetadataViewer
{    
}
