/*
 * Supplies a concrete ICategorizationFactory in which every method throws NotImplementedException
 * before it reads any argument, so nothing is loaded from a database, cached, saved or returned. A
 * subclass overrides only the operations its caller uses, and any other call fails at runtime
 * instead of quietly giving null or false. No method calls another and the class has no fields, so
 * the overloads share no state and need no order of calls.
 */
package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.db.DBconnection;
import com.renrevik.util.Results;
import com.mockobjects.util.NotImplementedException;

import java.util.List;

/**
 * The class is not declared abstract, so it can be created directly or subclassed anonymously.
 * Every interface method already has a body, so a subclass is never forced to override anything,
 * and a missing override only shows up when that particular call is made.
 */
public class AbstractCategorizationFactory implements ICategorizationFactory {
   /**
    * The cache methods are not no-ops: removing an entry or clearing a cache throws. Code that
    * clears caches during setup therefore needs these overridden as well.
    */
   public void removeCategorizationFromCache(DBconnection pConn, Object key) {
      throw new NotImplementedException();
   }

   public void clearCategorizationCache() {
      throw new NotImplementedException();
   }

   /**
    * An overload without a DBconnection is separate from the one that takes a connection, and
    * neither delegates to the other. Overriding getCategorization(conn, id) still leaves
    * getCategorization(id) throwing.
    */
   public Categorization getCategorization(long id) {
      throw new NotImplementedException();
   }

   public Categorization getCategorization(DBconnection conn, long id) {
      throw new NotImplementedException();
   }

   public Categorization loadCategorization(long id) {
      throw new NotImplementedException();
   }

   public Categorization loadCategorization(DBconnection conn, long id) {
      throw new NotImplementedException();
   }

   /**
    * None of the save methods ever produces its boolean result. A caller that checks for false
    * never gets there, because the call ends in the exception first.
    */
   public boolean saveCategorization(Categorization categorization) {
      throw new NotImplementedException();
   }

   public boolean saveCategorization(Categorization categorization, boolean fulltree) {
      throw new NotImplementedException();
   }

   public boolean saveCategorization(DBconnection conn, Categorization cat) {
      throw new NotImplementedException();
   }

   public boolean saveCategorization(DBconnection conn, Categorization cat, boolean fulltree) {
      throw new NotImplementedException();
   }

   public void removeCategorizationTypeFromCache(DBconnection pConn, Object key) {
      throw new NotImplementedException();
   }

   public void clearCategorizationTypeCache() {
      throw new NotImplementedException();
   }

   public CategorizationType getCategorizationType(long id) {
      throw new NotImplementedException();
   }

   public CategorizationType getCategorizationType(DBconnection conn, long id) {
      throw new NotImplementedException();
   }

   public CategorizationType loadCategorizationType(long id) {
      throw new NotImplementedException();
   }

   public CategorizationType loadCategorizationType(long id, boolean fulltree) {
      throw new NotImplementedException();
   }

   public CategorizationType loadCategorizationType(DBconnection conn, long id) {
      throw new NotImplementedException();
   }

   public CategorizationType loadCategorizationType(DBconnection conn, long id, boolean fulltree) {
      throw new NotImplementedException();
   }

   /**
    * Both findCategorizationType overloads throw before name or exact is looked at, so a null or
    * empty name gives the same exception as a valid one.
    */
   public CategorizationType findCategorizationType(DBconnection conn, String name) {
      throw new NotImplementedException();
   }

   public CategorizationType[] findCategorizationType(DBconnection conn, String name, boolean exact) {
      throw new NotImplementedException();
   }

   public Categorization findCategorization(DBconnection conn, long pTypeID, String[] names) {
      throw new NotImplementedException();
   }

   /**
    * The throws Exception clause is never used by this body. The methods with no throws clause
    * compile with the same statement, so the exception must be unchecked. A caller catching
    * Exception will catch it, but one catching only a narrower checked type will not.
    */
   public void saveCategorizationType(CategorizationType type) throws Exception {
      throw new NotImplementedException();
   }

   public void saveCategorizationType(CategorizationType type, boolean fulltree) throws Exception {
      throw new NotImplementedException();
   }

   public void saveCategorizationType(DBconnection conn, CategorizationType type) throws Exception {
      throw new NotImplementedException();
   }

   public void saveCategorizationType(DBconnection conn, CategorizationType type, boolean fulltree) throws Exception {
      throw new NotImplementedException();
   }

   /**
    * The five loadCategorizationsFullTree overloads are independent, like every other family here.
    * A subclass that needs all of these entry points to work must override each one that may be
    * called, not only the widest.
    */
   public List loadCategorizationsFullTree(long categorizationTypeID) {
      throw new NotImplementedException();
   }

   public List loadCategorizationsFullTree(long categorizationTypeID, boolean assignedOnly) {
      throw new NotImplementedException();
   }

   public List loadCategorizationsFullTree(DBconnection conn, long categorizationTypeID) {
      throw new NotImplementedException();
   }

   public List loadCategorizationsFullTree(DBconnection conn, long categorizationTypeID, long parentID) {
      throw new NotImplementedException();
   }

   public List loadCategorizationsFullTree(DBconnection conn, long categorizationTypeID, long parentID, boolean assignedOnly) {
      throw new NotImplementedException();
   }

   public List getCategorizationTypes() {
      throw new NotImplementedException();
   }

   public List getCategorizationTypes(DBconnection conn) {
      throw new NotImplementedException();
   }

   public List getAssetAssignableCategorizationTypes(DBconnection conn) {
      throw new NotImplementedException();
   }

   public List getProjectAssignableCategorizationTypes() {
      throw new NotImplementedException();
   }

   public List getProjectAssignableCategorizationTypes(DBconnection conn) {
      throw new NotImplementedException();
   }

   /**
    * The three-argument getCategorizationTypes is not reached from
    * getAssetAssignableCategorizationTypes or getProjectAssignableCategorizationTypes, so the
    * filter flags have no effect on those methods.
    */
   public List getCategorizationTypes(DBconnection conn, boolean assetAssignableOnly, boolean projectAssignableOnly) {
      throw new NotImplementedException();
   }

   public CategorizationType getCategorizationType(DBconnection pConn, String name) {
      throw new NotImplementedException();
   }

   public List getCategorizations(long cattypeid) {
      throw new NotImplementedException();
   }

   public List getCategorizations(long cattypeid, boolean assignedOnly) {
      throw new NotImplementedException();
   }

   public List getCategorizations(long cattypeid, long superid, boolean assignedOnly) {
      throw new NotImplementedException();
   }

   public List getCategorizations(long cattypeid, long superid, long assettypeid, boolean assignedOnly) {
      throw new NotImplementedException();
   }

   public List getCategorizations(DBconnection conn, long cattypeid) {
      throw new NotImplementedException();
   }

   public List getCategorizations(DBconnection conn, long cattypeid, boolean assignedOnly) {
      throw new NotImplementedException();
   }

   public List getCategorizations(DBconnection conn, long cattypeid, long superid, boolean assignedOnly) {
      throw new NotImplementedException();
   }

   public List getCategorizations(DBconnection conn, long cattypeid, long superid, long assettypeid, boolean assignedOnly) {
      throw new NotImplementedException();
   }

   public List getAssignedCategorizationsFullTree(DBconnection conn, long cattypeid, long assettypeid) {
      throw new NotImplementedException();
   }

   public boolean deleteCategorizationType(long id) throws Exception {
      throw new NotImplementedException();
   }

   public boolean deleteCategorizationType(DBconnection conn, long id) throws Exception {
      throw new NotImplementedException();
   }

   /**
    * The array passed to either deleteCategorizations overload is never inspected. A null, empty
    * or duplicate-filled array leads to the same exception, and nothing is deleted.
    */
   public boolean deleteCategorizations(Categorization[] cats) throws Exception {
      throw new NotImplementedException();
   }

   public boolean deleteCategorizations(DBconnection conn, Categorization[] cats) throws Exception {
      throw new NotImplementedException();
   }

   /**
    * setCategorizations leaves both the list and the array untouched, because the exception is
    * raised before either is read.
    */
   public void setCategorizations(List cats, Categorization[] categorizations) {
      throw new NotImplementedException();
   }

   public Categorization[] getAllCategorizations(DBconnection pConn, long catTypeID, boolean active) {
      throw new NotImplementedException();
   }

   public List getAllCategorizationTypeIDs(DBconnection pConn) {
      throw new NotImplementedException();
   }

   public Categorization[] getCategorizationsFullTree(DBconnection pConn, long pID, boolean active) {
      throw new NotImplementedException();
   }

   public Categorization[] getChildren(DBconnection pConn, Categorization cat, boolean active) {
      throw new NotImplementedException();
   }

   /**
    * Neither validator builds a Results. pStrict has no effect, since the exception comes before
    * it is read.
    */
   public Results validateCategorizationType(Object pObjectToValidate, boolean pStrict) {
      throw new NotImplementedException();
   }

   public Results validateCategorization(DBconnection pConn, Object pObjectToValidate, boolean pStrict) {
      throw new NotImplementedException();
   }
}
