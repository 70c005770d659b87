package com.renrevik.geneva.entity;

/**
 * Holds several EntityUUID values alongside one primary numeric id.
 */
public interface IUUIDEntity 
{
    EntityUUID[] getUUIDs() throws Exception;
    void addUUID(EntityUUID pUUID) throws Exception;
    void setUUIDs(EntityUUID[] pUUIDs) throws Exception;    
    long getID();               // returns the primary id of the entity
    void setID(long pId);
    String getEntityType();     // the registered name of the entity
}
