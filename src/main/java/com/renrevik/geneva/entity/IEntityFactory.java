package com.renrevik.geneva.entity;

import com.renrevik.db.DBconnection;
import com.renrevik.geneva.errors.EntityException;
import com.renrevik.geneva.relationships.ILinkedEntity;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.util.List;

/**
 * This interface defines the interface to a class that will mediate between all the various entity classes and a manager.
 * The general concept is that these factories serve as a single place to perform logic that
 * may affect how objects are populated or generated.  In some circumstances, these will be the same
 * class.  However, by keeping them separate, we allow the logic and where its placed memory or performance logic
 * to be seperated from the entity itself.
 */
public interface IEntityFactory
{
    /**
     * Checks to see if an entity exists or not
     * @param pConn
     * @param pEntityID
     * @return true if exists
     * @throws Exception
     */
    boolean            exists(DBconnection pConn,long pEntityID) throws Exception;

    /**
     * @return an empty entity
     */
    IEntity     getEmptyEntity();
    
    /**
     * Retrieves the specified entity by id
     * @param pEntityID
     * @return
     * @throws EntityException 
     */
    IEntity    get(DBconnection pConn,long pEntityID) throws EntityException;

    /**
     * Retrieves the specified entity by key
     * @param pKey
     * @return
     * @throws EntityException 
     */
    IEntity    get(DBconnection pConn,String pKey) throws EntityException;

    /**
     * retrieve entities by a search object
     * @param pConn
     * @param ppSearch
     * @return
     * @throws EntityException
     */
    List       get(DBconnection pConn, IParameterProvider ppSearch) throws EntityException;

    /**
     * Retrieves all of the entities
     * @param pConn
     * @return
     * @throws EntityException
     */
    List	    getAllEntities(DBconnection pConn) throws EntityException;

    /**
     * Removes the specified entity by id
     * @param pEntityID
     * @throws EntityException 
     */
    void       remove(DBconnection pConn,long pEntityID) throws EntityException;

    /**
     * Modifies the entity with the support of the existance of some linked object
     * @param pConn
     * @param pLinkedEntity
     * @return
     * @throws EntityException
     */
    IEntity modify(DBconnection pConn, ILinkedEntity pLinkedEntity, IParameterProvider pModifications) throws EntityException;

    /**
     * Saves the modifications to and entity
     * @param pConn
     * @param pEntity
     * @return
     * @throws EntityException
     */
    IEntity save(DBconnection pConn,IEntity pEntity) throws EntityException;

    /**
     * Saves the modifications to an entity and its link together
     * @param pLinkedEntity
     * @return
     * @throws EntityException
     */
    IEntity save(DBconnection pConn,ILinkedEntity pLinkedEntity) throws EntityException;
    
    /**
     * Saves a given entity based upon the configuration information
     * @param conn
     * @param pParameters
     * @throws EntityException
     */
    IEntity save(DBconnection conn,IParameterProvider pParameters) throws EntityException;

    /**
     * Removes an entity from the index
     * @param pConn the connection to use
     * @param pId the id to use
     * @throws EntityException if there is a problem
     */
    void removeFromIndex(DBconnection pConn, long pId) throws EntityException;

    /**
     * Adds an entity to the index
     * @param pEntity the entity to add
     * @throws EntityException if there is a problem
     */
    void addToIndex(IEntity pEntity) throws EntityException;

    /**
     * Replaces an existing entity in the index (removes the old object and adds the new.
     * @param pEntity the entity to add
     * @throws EntityException if there is a problem
     */
    void replaceInIndex(IEntity pEntity) throws EntityException;

}
