/*
 * Loads, saves and deletes role contexts in the ENTSECROLECONTEXTS table, together with their
 * allowed permission types and their roles. Reads go through SQL_SELECT and populateObject, which
 * fills a RoleContext that the sandbox creates, then loads its permission types and roles on the
 * same connection. Writes run in one transaction per public call: the committable root is saved
 * first, then the object itself if it is not the root. Each save deletes the context's permission
 * type links and inserts the current ones, then hands roles to RolePersistBroker. Deletes remove
 * child rows first and the context row last.
 */
package com.renrevik.geneva.rbac.base;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.rbac.base.sandbox.ISandbox;
import com.renrevik.log4j.Category;

import java.sql.Date;
import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RoleContextPersistBroker
   extends DBAccessPersistBroker
{
   /**
    * Table name passed to getNextID when a new role context needs an id.
    */
   private static final String TABLENAME = "ENTSECROLECONTEXTS";
   /**
    * The columns listed here are the ones populateObject reads, so a column added there must also
    * be added here.
    */
   private static final String SQL_SELECT =
      "SELECT ID, DESCRIPTION, MODIFIEDDATE, PARENTID, " +
      "INHERITROLES, NAME, ROLECONTEXTTYPEID, DISPLAYNAME, " +
      "APPLYTONEW FROM ENTSECROLECONTEXTS";

   static Category log = Category.getInstance(
      RoleContextPersistBroker.class.getName());

   /**
    * Package-private constructor that leaves the sandbox to the superclass default; the retrieve
    * methods dereference mSandbox, so they need a broker built with a sandbox.
    */
   RoleContextPersistBroker()
   {
   }

   public RoleContextPersistBroker(ISandbox pSandbox)
   {
      // The sandbox stored by the superclass is the one that creates and caches every RoleContext
      // this broker loads.
      super(pSandbox);
   }

   /*
    * Not implemented.
    */
   @Override
   public void delete(Map pMap)
   {

   }

   /**
    * Saves the committable root and, if the given object is a different one, that object as well,
    * both on one connection inside a single transaction. Either both saves are committed or the
    * transaction is rolled back.
    */
   @Override
   public void persist(IPersistable pPersistable, Map pLocks)
   {
      DBconnection lConn = null;

      try
      {
         lConn = new DBconnection("RoleContextPersistBroker::persist(IPersistable, Map");
         lConn.getNativeConnection().beginTransaction();
         // The root goes first, so a new root receives its id before a child object is written.
         persist(lConn, pPersistable, pLocks, true, false);

         // if not the committable root, persist the object itself as well
         if (pPersistable != pPersistable.getCommittableRoot())
         {
            persist(lConn, pPersistable, pLocks, false, false);
         }
         // The commit is reached only if every write above succeeded; any exception skips it and
         // goes to the rollback.
         lConn.getNativeConnection().commit();
      }
      catch(Exception e)
      {
         try
         {
            e.printStackTrace();
            log.debug("*** FAILURE - " + e.getMessage());
            // A failure during rollback is swallowed, so the exception that gets wrapped and
            // rethrown is the original one.
            lConn.getNativeConnection().rollback();
         }
         catch(Exception e2) {}
         throw new LoggableException(e);
      }
      finally
      {
         if (lConn != null)
            lConn.cleanup();
      }
   }

   /**
    * Writes one role context: the committable root when getRoot is true, otherwise the given
    * object. The write happens only when the caller holds a lock on it and it is modified, or when
    * isSecuritySetting forces it. An id of 0 means the row does not exist yet, so it is inserted;
    * otherwise it is updated.
    */
   private void persist(DBconnection pConn, IPersistable pPersistable, Map pLocks, boolean getRoot, boolean isSecuritySetting)
   {
      RoleContext lRoleContext = null;

      if (getRoot)
         lRoleContext = (RoleContext)pPersistable.getCommittableRoot();
      else
         lRoleContext = (RoleContext)pPersistable;

      log.debug("roleContextName[" + lRoleContext.getName() + "] roleContextId[" + lRoleContext.getId() + "]");

      if ((hasLock(pLocks, lRoleContext) && lRoleContext.isModified()) || isSecuritySetting)
      {
         try
         {
            // Permission type links are cleared before the insert or update, so that
            // persistPermissionTypes can write the full current set. For example, a context that
            // goes from types {A, B} to {B} ends with only the B row.
            deletePermissionTypes(pConn, lRoleContext.getId());
            if (lRoleContext.getId() == 0)
            {
               // The id is assigned before insert, because insert writes it both as ID and as
               // PARENTID.
               lRoleContext._setId(pConn.getNextID(TABLENAME));
               try
               {
                  insert(pConn, lRoleContext);
               }
               catch(RuntimeException eInsert)
               {
                  // If the insert fails, the id is reset to 0, so the object is still treated as
                  // new and will be inserted again on the next save.
                  lRoleContext._setId(0);
                  throw eInsert;
               }
            }
            else
            {
               update(pConn, lRoleContext);
            }
            // This step runs after insert or update, so the context's id is final before the link
            // rows and role rows reference it.
            persistPermissionTypes(pConn, lRoleContext);
            persistRoles(pConn, lRoleContext, pLocks);
         }
         catch(Exception e)
         {
            throw new LoggableException(e);
         }
      }
   }

   /*
    * Utility used to retrieve a role context from the
    * persistence medium.
    */
   @Override
   public IPersistable retrieve(String pIdentifier)
   {
      DBconnection lConn = null;
      DBcursorEx  lCursor = null;
      RoleContext lRoleContext = null;
      String lSQLSelect = null;
      boolean lStatus = false;

      log.debug("roleContextName[" + pIdentifier + "]");

      try
      {
         lConn = new DBconnection("RoleContextPersistBroker::retrieve(String)");

         lSQLSelect = SQL_SELECT + " WHERE NAME = ?";
         lCursor = lConn.getNativeConnection().prepareCursor(lSQLSelect);
         lCursor.setString(1, pIdentifier);
         lStatus = lCursor.doSelect();

         if (lStatus && lCursor.fetch())
         {
            // Allocate new RoleContext object for Sandbox
            lRoleContext = mSandbox.createRoleContext(pIdentifier);
            populateObject(lConn, lCursor, lRoleContext);
         }
      }
      catch (Exception e)
      {
         throw new LoggableException(e);
      }
      finally
      {
         if (lCursor != null)
            lCursor.cleanup();

         if (lConn != null)
            lConn.cleanup();
      }

      return lRoleContext;
   }

   /**
    * Utility used to retrieve a role context from the persistence medium.
    *
    * @param pId The unique id of the role context to be retrieved.
    *
    **/
   @Override
   public IPersistable retrieve(long pId)
   {
      DBconnection lConn = null;
      DBcursorEx  lCursor = null;
      RoleContext lRoleContext = null;
      String lSQLSelect = null;
      boolean lStatus = false;

      log.debug("roleContextName[" + pId + "]");

      try
      {
         lConn = new DBconnection("RoleContextPersistBroker::retrieve(String)");
         lSQLSelect = SQL_SELECT + " WHERE ID = ?";
         lCursor = lConn.getNativeConnection().prepareCursor(lSQLSelect);
         lCursor.setLong(1, pId);
         lStatus = lCursor.doSelect();

         if (lStatus && lCursor.fetch())
         {
            // Allocate new RoleContext object for Sandbox
            lRoleContext = mSandbox.createRoleContext(lCursor.getString("NAME"));
            populateObject(lConn, lCursor, lRoleContext);
         }
      }
      catch(Exception e)
      {
         throw new LoggableException(e);
      }
      finally
      {
         if (lCursor != null)
            lCursor.cleanup();

         if (lConn != null)
            lConn.cleanup();
      }

      return lRoleContext;
   }

   /**
    * Joins the context to its link rows and the permission type table, and adds each linked type's
    * name to the context. A context with no links returns no rows and gains nothing.
    */
   private void retrievePermissionTypes(DBconnection pConn, RoleContext pRoleContext)
   {
      DBcursorEx lCursor = null;
      boolean lStatus = false;
      String lSQLSelect =
         "SELECT ENTSECROLECONTEXTS.ID, ENTSECROLECONTEXTS.PARENTID, ENTSECROLECONTEXTS.INHERITROLES, " +
         "ENTSECROLECONTEXTS.NAME, ENTSECPERMISSIONTYPES.NAME AS PERMISSIONTYPENAME " +
         "FROM ENTSECROLECONTEXTS, ENTALLOWEDROLECONTEXTPERMTYPES, ENTSECPERMISSIONTYPES " +
         "WHERE ENTALLOWEDROLECONTEXTPERMTYPES.ROLECONTEXTID = ENTSECROLECONTEXTS.ID " +
         "AND ENTSECPERMISSIONTYPES.ID = ENTALLOWEDROLECONTEXTPERMTYPES.PERMISSIONTYPEID " +
         "AND ENTSECROLECONTEXTS.ID = ?";

      try
      {
         lCursor = pConn.getNativeConnection().prepareCursor(lSQLSelect);
         lCursor.setLong(1, pRoleContext.getId());
         lStatus = lCursor.doSelect();

         // lStatus guards fetch, so a failed select simply adds no types.
         while (lStatus && lCursor.fetch())
         {
            pRoleContext._addPermissionType(lCursor.getString("PERMISSIONTYPENAME"));
         }
      }
      catch(Exception e)
      {
         throw new LoggableException(e);
      }
      finally
      {
         if (lCursor != null)
            lCursor.cleanup();
      }
   }
   /*
    * Utility used to retrieve all top level role contexts from the
    * persistence medium.
    */
   @Override
   public void retrieveAll()
   {
      DBconnection lConn = null;

      try
      {
         lConn = new DBconnection("RoleContextPersistBroker::retrieveAll");

         retrieveRoleContexts(lConn);
      }
      catch(Exception e)
      {
         throw new LoggableException(e);
      }
      finally
      {
         if (lConn != null)
            lConn.cleanup();
      }
   }

   /**
    * Top-level contexts are those whose row has ID equal to PARENTID; insert and update both write
    * the context's own id into PARENTID. Names the sandbox already holds are skipped, so existing
    * objects are not reloaded or replaced. Only newly created contexts go into the returned map,
    * keyed by name.
    */
   private Map retrieveRoleContexts(DBconnection pConn)
   {
      DBcursorEx lCursor = null;
      Map lMap = Collections.synchronizedMap(new HashMap());
      RoleContext lRoleContext = null;
      String lSQLSelect = SQL_SELECT + " WHERE ID = PARENTID";

      try
      {
         lCursor = pConn.getNewCursor();
         boolean rc = lCursor.doSelect(lSQLSelect);
         while (rc && lCursor.fetch())
         {
            // The second argument is passed as true here; it is the same lookup the caller uses to
            // detect an existing object.
            lRoleContext = mSandbox.getRoleContext(lCursor.getString("NAME"), true);
            if (lRoleContext == null)
            {
               lRoleContext = mSandbox.createRoleContext(lCursor.getString("NAME"));
               populateObject(pConn, lCursor, lRoleContext);
               lMap.put(lRoleContext.getName(), lRoleContext);
            }
         }
      }
      catch(Exception e)
      {
         throw new LoggableException(e);
      }
      finally
      {
         if (lCursor != null)
            lCursor.cleanup();
      }

      return lMap;
   }

   /**
    * Copies the current cursor row into the context, then loads its permission types and roles.
    * Those child queries use the id, so the id has to be set first. The numeric flags INHERITROLES
    * and APPLYTONEW become true for any non-zero value, for example 1 gives true and 0 gives
    * false.
    */
   private void populateObject(DBconnection pConn, DBcursorEx pCursor, RoleContext pRoleContext)
   {
      try
      {
         pRoleContext._setId(pCursor.getLong("ID"));
         pRoleContext._setLocalName(pCursor.getString("NAME"));
         pRoleContext._setPropagateRolesFromParent(pCursor.getLong("INHERITROLES") != 0);
         pRoleContext._setDesc(pCursor.getString("DESCRIPTION"));
         pRoleContext._setUpdatedDate(pCursor.getDate("MODIFIEDDATE"));
         // The stored integer is resolved to a shared RoleContextType through RoleContextTypes.
         pRoleContext._setRoleContextType(RoleContextTypes.getInstance().getRoleContextType(pCursor.getInt("ROLECONTEXTTYPEID")));

         pRoleContext._setDisplayName(pCursor.getString("DISPLAYNAME"));
         pRoleContext._setApplyToNew((pCursor.getLong("APPLYTONEW") != 0));

         retrievePermissionTypes(pConn, pRoleContext);
         retrieveRoles(pConn, pRoleContext);
      }
      catch(Exception e)
      {
         throw new LoggableException(e);
      }
   }

   /**
    * Roles are loaded by a RolePersistBroker bound to this connection, sandbox and context, so
    * they are read in the same session as the context row.
    */
   private void retrieveRoles(DBconnection pConn, RoleContext pRoleContext)
   {
      RolePersistBroker lRolePersistBroker = new RolePersistBroker(pConn, mSandbox, pRoleContext);
      lRolePersistBroker.retrieveAll();
   }

   /**
    * Role changes are saved through RolePersistBroker on the caller's connection, so they join the
    * transaction that persist opened, and the same lock map governs which roles are written.
    */
   private void persistRoles(DBconnection pConn, RoleContext pRoleContext, Map pLocks)
   {
      RolePersistBroker lRolePersistBroker = new RolePersistBroker(pConn, mSandbox, pRoleContext);

      log.debug("--- roleContextName[" + pRoleContext.getName() + "] roleContextId[" + pRoleContext.getId() + "]");

      lRolePersistBroker.persist(pConn, pLocks);
   }

   /**
    * Inserts a new context row. CREATEDDATE and MODIFIEDDATE both get the same client-side date,
    * and CREATEDBY and MODIFIEDBY both get mUserName.
    */
   private void insert(DBconnection pConn, RoleContext pRoleContext)
   {
      String lSqlInsert =
         "INSERT INTO ENTSECROLECONTEXTS (ID, DESCRIPTION, PARENTID, INHERITROLES, NAME, ROLECONTEXTTYPEID, CREATEDDATE, " +
         "MODIFIEDDATE, CREATEDBY, MODIFIEDBY, DISPLAYNAME, APPLYTONEW, ENTITYTYPE, ENTITYID) " +
         "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      DBcursorEx cursor = null;
      Date lDate = new Date(System.currentTimeMillis());

      try
      {
         log.debug("--- roleContextName[" + pRoleContext.getName() + "] roleContextId[" + pRoleContext.getId() + "]");

         cursor = pConn.getNativeConnection().prepareCursor(lSqlInsert);
         cursor.setLong(1, pRoleContext.getId());
         cursor.setString(2, pRoleContext.getDesc());
         // PARENTID is set to the context's own id, which makes the row match the top-level filter
         // WHERE ID = PARENTID in retrieveRoleContexts.
         cursor.setLong(3, pRoleContext.getId());

         // Booleans are stored as 1 or 0, matching the non-zero test in populateObject.
         long lvalue = (pRoleContext.doesPropagateRolesFromParent() == true)?1:0;
         cursor.setLong(4, lvalue);

         cursor.setString(5, pRoleContext.getLocalName());
         cursor.setInt(6, pRoleContext.getRoleContextType().getValue());

         cursor.setDate(7, lDate);
         cursor.setDate(8, lDate);
         cursor.setString(9, mUserName);
         cursor.setString(10, mUserName);

         cursor.setString(11, pRoleContext.getDisplayName());

         lvalue = (pRoleContext.doesApplyToNew() == true)?1:0;
         cursor.setLong(12, lvalue);

         // ENTITYTYPE and ENTITYID are always written as SQL NULL.
         cursor.setNull(13, Types.VARCHAR);
         cursor.setNull(14, Types.INTEGER);
         cursor.doSQL();

      }
      catch(Exception e)
      {
         throw new LoggableException(e);
      }
      finally
      {
         if (cursor != null)
            cursor.cleanup();
      }
   }

   /**
    * Rewrites every stored field except the created columns. MODIFIEDDATE uses the JDBC escape {fn
    * NOW()}, so the database clock is used rather than the client date that insert writes.
    */
   private void update(DBconnection pConn, RoleContext pRoleContext)
   {
      String lSqlUpdate =
         "UPDATE ENTSECROLECONTEXTS SET PARENTID = ?, DESCRIPTION = ?, " +
         "INHERITROLES = ?, NAME = ?, ROLECONTEXTTYPEID = ?, " +
         "MODIFIEDDATE = {fn NOW()}, MODIFIEDBY = ?, DISPLAYNAME = ?, " +
         "APPLYTONEW = ?, ENTITYTYPE = ?, ENTITYID = ? WHERE ID = ?";

      DBcursorEx cursor = null;

      try
      {
         log.debug("---  roleContextName[" + pRoleContext.getName() + "] roleContextId[" + pRoleContext.getId() + "]");

         cursor = pConn.getNativeConnection().prepareCursor(lSqlUpdate);
         // PARENTID again gets the context's own id, which keeps the row top-level after an
         // update.
         cursor.setLong(1, pRoleContext.getId());
         cursor.setString(2, pRoleContext.getDesc());

         long lvalue = (pRoleContext.doesPropagateRolesFromParent() == true)?1:0;
         cursor.setLong(3, lvalue);

         cursor.setString(4, pRoleContext.getLocalName());

         cursor.setInt(5, pRoleContext.getRoleContextType().getValue());

         cursor.setString(6, mUserName);

         cursor.setString(7, pRoleContext.getDisplayName());

         lvalue = (pRoleContext.doesApplyToNew() == true)?1:0;
         cursor.setLong(8, lvalue);

         cursor.setNull(9, Types.VARCHAR);
         cursor.setNull(10, Types.INTEGER);

         // The WHERE parameter is the eleventh placeholder; adding a SET column shifts it.
         cursor.setLong(11, pRoleContext.getId());
         cursor.doSQL();
      }
      catch(Exception e)
      {
         throw new LoggableException(e);
      }
      finally
      {
         if (cursor != null)
            cursor.cleanup();
      }
   }

   /**
    * Removes every permission type link for the context. Nothing is deleted when the context has
    * no links.
    */
   private void deletePermissionTypes(DBconnection pConn, long pRoleContextId)
   {
      String lSQLDeleteAssocPermTypes = "DELETE FROM ENTALLOWEDROLECONTEXTPERMTYPES WHERE ROLECONTEXTID = ?";
      DBcursorEx cursor = null;

      try
      {
         log.debug("--- roleContextId[" + pRoleContextId + "]");

         cursor = pConn.getNativeConnection().prepareCursor(lSQLDeleteAssocPermTypes);
         cursor.setLong(1, pRoleContextId);
         cursor.doSQL();
      }
      catch(Exception e)
      {
         throw new LoggableException(e);
      }
      finally
      {
         if (cursor != null)
            cursor.cleanup();
      }
   }

   /**
    * Inserts one link row for each permission type currently on the context, all stamped with one
    * date and user. If the map is empty, nothing is inserted, so after deletePermissionTypes the
    * context has no allowed types.
    */
   private void persistPermissionTypes(DBconnection pConn, RoleContext pRoleContext)
   {
      String lSqlInsert = null;
      Date lDate = new Date(System.currentTimeMillis());
      DBcursorEx cursor = null;

      Iterator lIteratorPermissionTypes = pRoleContext.mPermissionTypes.values().iterator();
      lSqlInsert =
         "INSERT INTO ENTALLOWEDROLECONTEXTPERMTYPES (ROLECONTEXTID, PERMISSIONTYPEID, CREATEDDATE, MODIFIEDDATE, CREATEDBY, MODIFIEDBY) " +
         "VALUES(?, ?, ?, ?, ?, ?)";

      try
      {
         // One prepared cursor is reused for every row, with all six parameters rebound on each
         // pass.
         cursor = pConn.getNativeConnection().prepareCursor(lSqlInsert);
         while (lIteratorPermissionTypes.hasNext())
         {
            PermissionType lPermissionType = (PermissionType)lIteratorPermissionTypes.next();

            log.debug("--- roleContextName[" + pRoleContext.getName() + "] roleContextId[" +
                      pRoleContext.getId() + "] permissionTypeName[" + lPermissionType.getName() +
                      "] permissionTypeid[" + lPermissionType.getId() + "]");

            cursor.setLong(1, pRoleContext.getId());
            cursor.setLong(2, lPermissionType.getId());
            cursor.setDate(3, lDate);
            cursor.setDate(4, lDate);
            cursor.setString(5, mUserName);
            cursor.setString(6, mUserName);

            cursor.doSQL();
         }
      }
      catch(Exception e)
      {
         throw new LoggableException(e);
      }
      finally
      {
         if (cursor != null)
            cursor.cleanup();
      }
   }

   /**
    * Deletes all role rows that belong to the context in a single statement.
    */
   private void deleteRoles(DBconnection pConn, long pRoleContextId)
   {
      String lSQLDeleteAssocRoles = "DELETE FROM ENTSECROLES WHERE ROLECONTEXTID = ?";
      DBcursorEx cursor = null;

      try
      {
         cursor = pConn.getNativeConnection().prepareCursor(lSQLDeleteAssocRoles);
         cursor.setLong(1, pRoleContextId);
         cursor.doSQL();
      }
      catch(Exception e)
      {
         throw new LoggableException(e);
      }
      finally
      {
         if (cursor != null)
            cursor.cleanup();
      }
   }

   /**
    * Deletes the permission rows of one role.
    */
   private void deletePermissions(DBconnection pConn, long pRoleId)
   {
      String lSQLDeleteAssocPermTypes = "DELETE FROM ENTSECPERMISSIONS WHERE ROLEID = ?";
      DBcursorEx cursor = null;

      try
      {
         cursor = pConn.getNativeConnection().prepareCursor(lSQLDeleteAssocPermTypes);
         cursor.setLong(1, pRoleId);
         cursor.doSQL();
      }
      catch(Exception e)
      {
         throw new LoggableException(e);
      }
      finally
      {
         if (cursor != null)
            cursor.cleanup();
      }
   }

   /**
    * Deletes the context row only if the caller holds a lock on it and the object is not
    * transient; otherwise it does nothing.
    */
   private void deleteRoleContext(DBconnection pConn, IPersistable pPersistable, Map pLocks)
   {
      String lSQLDeleteRoleContext = "DELETE FROM ENTSECROLECONTEXTS WHERE ID = ?";
      DBcursorEx cursor = null;

      try
      {
         if (hasLock(pLocks, pPersistable) && pPersistable.isTransient() == false)
         {
            cursor = pConn.getNativeConnection().prepareCursor(lSQLDeleteRoleContext);
            cursor.setLong(1, pPersistable.getId());
            cursor.doSQL();
         }
      }
      catch(Exception e)
      {
         throw new LoggableException(e);
      }
      finally
      {
         if (cursor != null)
            cursor.cleanup();
      }
   }

   /**
    * Cascades a delete in order: each role's permissions, then the roles, then the permission type
    * links, then the context row itself. The roles are taken from the in-memory object, so
    * permissions are removed only for roles that the object holds.
    */
   private void delete(DBconnection pConn, IPersistable pPersistable, Map pLocks)
   {
      if (hasLock(pLocks, pPersistable) && pPersistable.isTransient() == false)
      {
         RoleContext lRoleContext = (RoleContext)pPersistable;

         Iterator lIteratorRoles = lRoleContext.getRoles().values().iterator();
         while (lIteratorRoles.hasNext())
         {
            Role lRole = (Role)lIteratorRoles.next();
            deletePermissions(pConn, lRole.getId());
         }

         deleteRoles(pConn, lRoleContext.getId());
         deletePermissionTypes(pConn, lRoleContext.getId());
         deleteRoleContext(pConn, lRoleContext, pLocks);
      }
   }

   /**
    * Deletes the committable root rather than the given object, all inside one transaction that is
    * rolled back on any failure.
    */
   @Override
   public void delete(IPersistable pPersistable, Map pLocks)
   {
      DBconnection lConn = null;

      try
      {
         lConn = new DBconnection("RoleContextPersistBroker::delete(IPersistable, Map)");

         lConn.getNativeConnection().beginTransaction();

         RoleContext lRoleContext = (RoleContext)pPersistable.getCommittableRoot();
         delete(lConn, lRoleContext, pLocks);

         lConn.getNativeConnection().commit();
      }
      catch(Exception e)
      {
         try
         {
            lConn.getNativeConnection().rollback();
         }
         catch(Exception e2) {}
         throw new LoggableException(e);
      }
      finally
      {
         if (lConn != null)
            lConn.cleanup();
      }
   }
}
