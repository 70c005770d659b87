/*
 * Exposes create, read, update, query and delete of relationship types through a lazily created
 * singleton that holds one RelationshipFactory, obtained in the private constructor. Each call
 * opens a connection from the auth token, validates the token, delegates to the factory and
 * releases the connection in a finally block. Create, update and delete wrap the factory write in
 * beginTransaction and commit. Create and update turn a FactoryValidationException or a false save
 * result into an OpenAPIException, then re-read the stored record on the same connection before
 * returning it.
 */
package com.renrevik.cmee.openapi.service.subsystem;

import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.factory.RelationshipFactory;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.cmee.openapi.query.RelationshipTypeCriteria;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.framework.exception.OpenAPIException;
import com.renrevik.geneva.errors.FactoryValidationException;

/**
 * This subsystem handles RelationshipTypes.
 */
public class RelationshipTypeSubsystem extends SubsystemBase
{
    /**
     * Set by the private constructor and used by every CRUD method below.
     */
    RelationshipFactory relationshipFactory = null;

    /** singleton instance */
    protected static RelationshipTypeSubsystem mInstance = null;

    /**
     * This is the method that you should use to get a singleton instance of this class.
     */
    public static synchronized RelationshipTypeSubsystem getInstance()
    {
        // The method is synchronized, so concurrent first calls still build only one instance.
        if (mInstance == null)
        {
            mInstance = new RelationshipTypeSubsystem();
        }
        return (mInstance);
    }

    private RelationshipTypeSubsystem()
    {
        relationshipFactory = RelationshipFactory.getInstance();
    }

    /**
     * Creates a RelationshipType in the Database
     * @param pAuthToken AuthTokenBean
     * @param pName String
     * @return RelationshipType
     * @throws OpenAPIException
     */
    public RelationshipType relationshipTypeCreate(AuthTokenBean pAuthToken, String pName) throws OpenAPIException
    {
        DBconnection lConn = null;

        try
        {
            lConn = getConnection(pAuthToken);

            validateAuthToken(pAuthToken);

            // Only the name is set on the new entity before it is saved.
            RelationshipType lRelationshipType = new RelationshipType();
            lRelationshipType.setName(pName);
            boolean saved = false;
            beginTransaction(lConn);
            try
            {
                // Validation failures carry their detailed results into the OpenAPIException,
                // while a plain false return below is reported without them.
                saved = relationshipFactory.saveRelationshipType(lConn, lRelationshipType);
            }
            catch (FactoryValidationException e)
            {
                throw new OpenAPIException(OAPIMessages.ERR_RELATIONSHIP_CANNOT_CREATE, e.getResults());
            }
            if (!saved)
                throw new OpenAPIException(OAPIMessages.ERR_RELATIONSHIP_CANNOT_CREATE);

            commit(lConn);

            // The created record is looked up again by name after commit instead of returning the
            // built object, so the caller gets the record as the factory loads it.
            return relationshipFactory.getRelationshipType(lConn, pName);
        }
        catch (OpenAPIException e)
        {
            // Rethrown unchanged so that the specific create messages above are not replaced by
            // ERR_UNKNOWN in the next catch.
            throw e;
        }
        catch (Exception e)
        {
            DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        }
        finally
        {
            // Runs on success and on failure, and is passed lConn even when getConnection threw
            // and it is still null.
            cleanupConnection(lConn);
        }

    }

    /**
     * Reads a RelationshipType from the Database
     * @param pAuthToken AuthTokenBean
     * @param pID long
     * @return RelationshipType
     * @throws OpenAPIException
     */
    public RelationshipType relationshipTypeRead(AuthTokenBean pAuthToken, long pID) throws OpenAPIException
    {
        DBconnection lConn = null;
        try
        {
            lConn = getConnection(pAuthToken);
            validateAuthToken(pAuthToken);
            // With no separate OpenAPIException catch, any exception here, including one from
            // token validation, is rewrapped as ERR_RELATIONSHIP_CANNOT_READ.
            return relationshipFactory.getRelationshipType(lConn, pID);
        }
        catch (Exception e)
        {
            DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(OAPIMessages.ERR_RELATIONSHIP_CANNOT_READ, e);
        }
        finally
        {
            cleanupConnection(lConn);
        }

    }

    /**
     * Updates a RelationshipType in the Database
     * @param pAuthToken AuthTokenBean
     * @param pRelationshipType RelationshipType
     * @return RelationshipType
     * @throws OpenAPIException
     */
    public RelationshipType relationshipTypeUpdate(AuthTokenBean pAuthToken, RelationshipType pRelationshipType)
            throws OpenAPIException
    {
        DBconnection lConn = null;

        try
        {
            lConn = getConnection(pAuthToken);

            validateAuthToken(pAuthToken);

            boolean saved = false;
            beginTransaction(lConn);
            try
            {
                // The same factory save as in create is used, here with the caller's entity as
                // given.
                saved = relationshipFactory.saveRelationshipType(lConn, pRelationshipType);
            }
            catch (FactoryValidationException e)
            {
                throw new OpenAPIException(OAPIMessages.ERR_RELATIONSHIP_CANNOT_UPDATE, e.getResults());
            }
            if (!saved)
            {
                throw new OpenAPIException(OAPIMessages.ERR_RELATIONSHIP_CANNOT_UPDATE);
            }

            commit(lConn);

            // Re-read by the ID of the passed entity after commit, so a freshly loaded object is
            // returned rather than the caller's instance.
            return relationshipFactory.getRelationshipType(lConn, pRelationshipType.getID());
        }
        catch (OpenAPIException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        }
        finally
        {
            cleanupConnection(lConn);
        }

    }

    /**
     * Querys the Database for RelationshipTypes
     * @param pAuthToken AuthTokenBean
     * @param pQuery RelationshipTypeCriteria
     * @return RelationshipType[]
     * @throws OpenAPIException
     */
    public RelationshipType[] relationshipTypeQuery(AuthTokenBean pAuthToken, RelationshipTypeCriteria pQuery)
            throws OpenAPIException
    {
        DBconnection lConn = null;
        try
        {
            lConn = getConnection(pAuthToken);
            validateAuthToken(pAuthToken);
            // Only the name criteria of the query are used, with the third factory argument fixed
            // to false.
            return (relationshipFactory.findRelationshipTypes(lConn, pQuery.getNameCriteria(), false));
        }
        catch (Exception e)
        {
            DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(OAPIMessages.ERR_RELATIONSHIP_CANNOT_QUERY, e);
        }
        finally
        {
            cleanupConnection(lConn);
        }
    }

    /**
     * Deletes a RelationshipType from the Database
     */
    public void relationshipTypeDelete(AuthTokenBean pAuthToken, long pID) throws OpenAPIException
    {
        DBconnection lConn = null;
        try
        {
            lConn = getConnection(pAuthToken);
            validateAuthToken(pAuthToken);
            beginTransaction(lConn);
            // Failures here are wrapped as ERR_RELATIONSHIP_CANNOT_DELETE without printing the
            // stack trace, unlike the other methods.
            relationshipFactory.deleteRelationshipType(lConn, pID);
            commit(lConn);
        }
        catch (Exception e)
        {
            throw new OpenAPIException(OAPIMessages.ERR_RELATIONSHIP_CANNOT_DELETE, e);
        }
        finally
        {
            cleanupConnection(lConn);
        }

    }

}
