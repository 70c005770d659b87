/*
 * Declares the contract for storing relationship types: lookup by ID or name, listing and
 * searching, saving, deleting, existence checks and validation. Every method takes a DBconnection
 * from the caller, so opening and closing it stays with the caller.
 */
package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.db.DBconnection;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.errors.FactoryValidationException;
import com.renrevik.util.Results;

import java.util.List;

/**
 * Serves as the interface for RelationshipFactory
 */
public interface IRelationshipFactory {
    public RelationshipType getRelationshipType(DBconnection connection, long id);

    public RelationshipType loadRelationshipType(DBconnection connection, long id);

    public RelationshipType[] listRelationshipTypes(DBconnection connection);

    public RelationshipType getRelationshipType(DBconnection connection, String name);

    /**
     * Both search overloads declare the checked LoggableException, so callers must handle it,
     * unlike the lookups by ID or single name.
     */
    public RelationshipType[] findRelationshipTypes(DBconnection connection, String name)
        throws LoggableException;

    public RelationshipType[] findRelationshipTypes(DBconnection connection, String name, boolean exact)
        throws LoggableException;

    public List getAllTypeIDs(DBconnection connection);

    /**
     * This save variant may throw any Exception, while saveRelationshipType below limits its
     * checked failure to FactoryValidationException.
     */
    public boolean _saveRelationshipType(DBconnection connection, RelationshipType type)
        throws Exception;

    public boolean saveRelationshipType(DBconnection connection,
        RelationshipType type) throws FactoryValidationException;

    public boolean deleteRelationshipType(DBconnection connection, long id) throws Exception;

    public boolean relationshipTypeExists(DBconnection connection, String typeName);

    public boolean relationshipTypeExists(DBconnection connection, String typeName, long excludeID);

    public Results validate(DBconnection connection, Object candidate, boolean strict);

    public List getAllIDs(DBconnection connection);

}
