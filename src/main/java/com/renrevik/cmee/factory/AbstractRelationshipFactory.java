/*
 * Gives an IRelationshipFactory in which every method throws NotImplementedException on entry, so
 * no relationship type is read, saved, validated or deleted through it. A subclass overrides the
 * methods its caller relies on, and the rest fail at runtime.
 */
package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.db.DBconnection;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.errors.FactoryValidationException;
import com.renrevik.util.Results;
import com.mockobjects.util.NotImplementedException;

import java.util.List;

public class AbstractRelationshipFactory implements IRelationshipFactory {
   public RelationshipType getRelationshipType(DBconnection conn, long id) {
      throw new NotImplementedException();
   }

   public RelationshipType getRelationshipType(DBconnection conn, String pName) {
      throw new NotImplementedException();
   }

   public RelationshipType loadRelationshipType(DBconnection conn, long id) {
      throw new NotImplementedException();
   }

   public RelationshipType[] listRelationshipTypes(DBconnection conn) {
      throw new NotImplementedException();
   }

   /**
    * The declared LoggableException is never raised here, so a caller that catches only that type
    * lets the unchecked exception pass through.
    */
   public RelationshipType[] findRelationshipTypes(DBconnection pConn, String name) throws LoggableException {
      throw new NotImplementedException();
   }

   public RelationshipType[] findRelationshipTypes(DBconnection pConn, String name, boolean exact) throws LoggableException {
      throw new NotImplementedException();
   }

   public List getAllTypeIDs(DBconnection pConn) {
      throw new NotImplementedException();
   }

   /**
    * _saveRelationshipType and saveRelationshipType do not call each other, and each throws
    * whatever type is passed. The checked exceptions they declare are never raised here.
    */
   public boolean _saveRelationshipType(DBconnection pConn, RelationshipType type) throws Exception {
      throw new NotImplementedException();
   }

   public boolean saveRelationshipType(DBconnection conn, RelationshipType type) throws FactoryValidationException {
      throw new NotImplementedException();
   }

   public boolean deleteRelationshipType(DBconnection conn, long id) throws Exception {
      throw new NotImplementedException();
   }

   /**
    * relationshipTypeExists never answers, so a duplicate-name check built on it ends in the
    * exception rather than passing or failing on the name.
    */
   public boolean relationshipTypeExists(DBconnection pConn, String name) {
      throw new NotImplementedException();
   }

   public boolean relationshipTypeExists(DBconnection pConn, String name, long excludeID) {
      throw new NotImplementedException();
   }

   public Results validate(DBconnection pConn, Object pObjectToValidate, boolean pStrict) {
      throw new NotImplementedException();
   }

   /**
    * getAllIDs and getAllTypeIDs are separate methods, and each needs its own override.
    */
   public List getAllIDs(DBconnection pConn) {
      throw new NotImplementedException();
   }
}
