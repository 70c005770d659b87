package com.renrevik.geneva.entity;

import com.quanevik.xml.XQLTool;
import com.renrevik.db.DBconnection;

/**
 * This interface defines the minimum requirements for an entity to be portable
 * between systems.
 */
public interface IPortable
{
    /**
     * Gives this entity as XML. fromXML reads it back through an XQLTool. getKey is the
     * distinction that import uses to match entities.
     */
    public String toXML(DBconnection pConn);
    
    /**
     * 
     * @param pConn
     * @param xtool
     * @return
     * @throws Exception
     */
    public boolean fromXML(DBconnection pConn,XQLTool xtool) throws Exception;
    
    /**
     * Accessor for portable keys as they are distinctions that are used for import
     * @return the key
     */
    public String getKey();
    /** 
     * Set the key when it is retrieved from somewhere
     * @param pKey key to set
     */
    
    public void setKey(String pKey);

    /** 
     * Set the entity type
     * @param pEntityType entity type to set
     */
    public void setEntityType(String pEntityType);

    /**
     * Accessor for the entitytype
     * @return entity type string
     */
    public String getEntityType();
}
