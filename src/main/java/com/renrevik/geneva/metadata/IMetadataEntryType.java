package com.renrevik.geneva.metadata;

import com.renrevik.geneva.entity.IEntity;

/**
 * Definition shared by all entries of one type: whether they are indexed or validated, their
 * content type and escaping, and the indexing class name with its args.
 */
public interface IMetadataEntryType extends IEntity {
    public long getID();

    public void setID(long id);

    public boolean isIndexed();

    public void setIndexed(boolean indexed);

    public boolean isValidated();

    public void setValidated(boolean validated);

    public String getContentType();

    public void setContentType(String contentType);

    public String getEscaping();

    public void setEscaping(String escaping);

    public String getIndexingClassname();

    public void setIndexingClassname(String classname);

    public String getIndexingClassArgs();

    public void setIndexingClassArgs(String args);
    
    /**
     * Get name of metadata entry type. 
     * 
     * @return the name of this IEntryType.
     */
    public String getName();
    
    /**
     * Set name of metadata entry type.  
     * 
     * @param name the entry type name
     */
    public void setName(String name);
}
