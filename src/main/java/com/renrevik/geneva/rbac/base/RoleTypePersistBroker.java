/*
 * Loads, saves and deletes trees of role types kept in the ENTSECROLETYPES table, creating the
 * in-memory RoleType objects through the sandbox. A top-level role type is a row whose PARENTID
 * equals its own ID, while any other row points at its parent. Retrieval therefore walks up by
 * PARENTID and down by child queries, recursing until it reaches the top or a leaf. Each public
 * method opens its own DBconnection, hands it to the private helpers and releases it in finally,
 * and persist and delete also run the whole tree walk in one transaction. Writes touch only nodes
 * found in the locks map, and failures inside the try blocks are rethrown as LoggableException.
 */
package com.renrevik.geneva.rbac.base;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.rbac.base.sandbox.ISandbox;

import java.sql.Date;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class RoleTypePersistBroker extends DBAccessPersistBroker {

  /**
   * Also the key passed to getNextID when a new role type needs an ID.
   */
  private static final String TABLENAME = "ENTSECROLETYPES";
  /**
   * Shared column list for every read, with each query appending its own WHERE. populateObject
   * reads exactly these columns by name, so a column added here must also be mapped there.
   */
  private static final String SQL_SELECT =
    "SELECT "
      + "ID, "
      + "PARENTID, "
      + "ACTIVESTATUS, "
      + "NAME, "
      + "DESCRIPTION, "
      + "ISDEFAULTFORNEWUSER, "
      + "MODIFIEDDATE "
      + "FROM "
      + TABLENAME;

  RoleTypePersistBroker() {}

  /**
   * Create an instance of RoleTypePersistBroker.
   * @param pSandbox ISandbox
   */

  public RoleTypePersistBroker(ISandbox pSandbox) {
    super(pSandbox);
  }

  /**
   * Deletes the given roletype from the database
   * @param pConn 
   * @param pRoleType
   */
  private void deleteRoleType(DBconnection pConn, RoleType pRoleType) {

    DBcursorEx lCursor = null;
    String lSQLSelectRoles = null;
    String lSqlDelete = null;
    boolean lStatus = false;
    DBcursorEx lPreparedDeleteSecRoles = null;
    DBcursorEx lPreparedDeleteSecUserRoleTypes = null;
    DBcursorEx lPreparedDeleteSecRoleTypes = null;

    try {
      // Roles are read first because their permissions are matched by role ID. Once the
      // ENTSECROLES rows are deleted below, those IDs could no longer be found through ROLETYPEID.
      lSQLSelectRoles =
              "SELECT "
                + "ID "
                + "FROM "
                + "ENTSECROLES "
                + "WHERE "
                + "ROLETYPEID = ? ";

      lCursor = pConn.getNativeConnection().prepareCursor(lSQLSelectRoles);
      lCursor.setLong(1, pRoleType.getId());
      lStatus = lCursor.doSelect();
      // If the select fails or finds no roles, no permissions are deleted and the method moves
      // straight on to the deletes below.
      while (lStatus && lCursor.fetch()) {
        deletePermissionsFromRole(pConn, lCursor.getLong("ID"));
      }

      // Dependents go first: the roles, then the user links, and the ENTSECROLETYPES row itself
      // last. Child role types are not touched here, because the recursive delete removes them
      // before calling this method.
      lSqlDelete = "DELETE FROM ENTSECROLES WHERE ROLETYPEID = ?";
      lPreparedDeleteSecRoles = pConn.getNativeConnection().prepareCursor(lSqlDelete);
      lPreparedDeleteSecRoles.setLong(1, pRoleType.getId());
      lPreparedDeleteSecRoles.doSQL();

      lSqlDelete = "DELETE FROM ENTSECUSERROLETYPES WHERE ROLETYPEID = ?";
      lPreparedDeleteSecUserRoleTypes = pConn.getNativeConnection().prepareCursor(lSqlDelete);
      lPreparedDeleteSecUserRoleTypes.setLong(1, pRoleType.getId());
      lPreparedDeleteSecUserRoleTypes.doSQL();

      lSqlDelete = "DELETE FROM ENTSECROLETYPES WHERE ID = ?";
      lPreparedDeleteSecRoleTypes = pConn.getNativeConnection().prepareCursor(lSqlDelete);
      lPreparedDeleteSecRoleTypes.setLong(1, pRoleType.getId());
      lPreparedDeleteSecRoleTypes.doSQL();

    } catch (Exception e) {
      throw new LoggableException(e);
    } finally {
      // Cleanup errors from the three delete cursors are swallowed so that the select cursor below
      // is still released.
      try {
        if (lPreparedDeleteSecRoles != null)
          lPreparedDeleteSecRoles.cleanup();
        if (lPreparedDeleteSecUserRoleTypes != null)
          lPreparedDeleteSecUserRoleTypes.cleanup();
        if (lPreparedDeleteSecRoleTypes != null)
          lPreparedDeleteSecRoleTypes.cleanup();
      } catch (Exception e3) {}
      if (lCursor != null) {
        lCursor.cleanup();
      }
    }
  }

  /**
   * Deletes all permissions belonging to the given role
   * @param pConn
   * @param pRoleId
   */
  private void deletePermissionsFromRole(DBconnection pConn, long pRoleId) {
    DBcursorEx cursor = null;
    String lSQLDeletePermissions = "DELETE FROM ENTSECPERMISSIONS WHERE ROLEID = ?";

    try {
      cursor = pConn.getNativeConnection().prepareCursor(lSQLDeletePermissions);
      cursor.setLong(1, pRoleId);
      cursor.doSQL();
    } catch (Exception e) {
      throw new LoggableException(e);
    } finally {
      if (cursor != null) {
        cursor.cleanup();
      }
    }
  }

  /* (non-Javadoc)
  * @see com.renrevik.geneva.rbac.base.DBAccessPersistBroker#delete(java.util.Map)
  */
  @Override
  public void delete(Map pMap) {}

  /**
   * Saves inside one transaction, first the whole tree from the committable root. If the given
   * object is not that root, a second pass starts at the object itself. Both passes share lConn,
   * so a failure in either one rolls back both.
   */
  @Override
  public void persist(IPersistable pPersistable, Map pLocks) {

    DBconnection lConn = null;

    try {
      lConn = new DBconnection("RoleTypePersistBroker::persist(IPersistable, Map");
      lConn.getNativeConnection().beginTransaction();
      persist(lConn, pPersistable, pLocks, true);
      if (pPersistable != pPersistable.getCommittableRoot())
        persist(lConn, pPersistable, pLocks, false);
      lConn.getNativeConnection().commit();

    } catch (Exception e) {
      // After the stack trace is printed, a rollback is tried and the original exception is
      // rethrown inside the inner try. The inner catch turns it into LoggableException, so callers
      // see LoggableException whether or not the rollback succeeds.
      e.printStackTrace();
      try {
        lConn.getNativeConnection().rollback();
        throw e;
      } catch (Exception e2) {
        throw new LoggableException(e);
      }
    } finally {
      if (lConn != null) {
        lConn.cleanup();
      }
    }
  }

  /**
  * Recursively persist the roletypes
  * @param pConn
  * @param pPersistable
  * @param pLocks
  * @param getRoot true = start with the root node, false = start with the input node
  */
  private void persist(DBconnection pConn, IPersistable pPersistable, Map pLocks, boolean getRoot) {

    RoleType lRoleType = null;
    RoleType lChildRoleType = null;
    Iterator lIteratorChildRoleTypes = null;

    // When getRoot is true, the committable root is used so that the walk covers the entire tree.
    // When it is false, only the given node and its subtree are walked.
    if (getRoot)
      lRoleType = (RoleType) pPersistable.getCommittableRoot();
    else
      lRoleType = (RoleType) pPersistable;

    // A node is written only when it is both locked and modified. Its children are visited only
    // inside this branch, so an unlocked or unmodified node also ends the walk for its whole
    // subtree.
    if (hasLock(pLocks, lRoleType) && lRoleType.isModified()) {
      try {
        // An ID of 0 marks a role type that was never saved: it takes the next ID for TABLENAME
        // and is inserted. Any other ID updates the existing row.
        if (lRoleType.getId() == 0L) {
          lRoleType._setId(pConn.getNextID(TABLENAME));
          try {
            insert(pConn, lRoleType);
          } catch (RuntimeException eInsert) {
            // Resetting the ID to 0 on a failed insert keeps the object marked as new. A later
            // persist will then insert it again instead of updating a row that was never created.
            lRoleType._setId(0);
            throw eInsert;
          }
        } else {
          update(pConn, lRoleType);
        }

        // Children are written after their parent, so a parent that was new already holds its ID
        // by the time they are processed.
        lIteratorChildRoleTypes = lRoleType.getChildren().values().iterator();
        while (lIteratorChildRoleTypes.hasNext()) {
          lChildRoleType = (RoleType) lIteratorChildRoleTypes.next();
          persist(pConn, lChildRoleType, pLocks, false);
        }
      } catch (Exception e) {
        throw new LoggableException(e);
      }
    }
  }

  /**
   * Loads one role type by ID, then links its chain of ancestors up to the top-level row and its
   * full tree of descendants. Returns null when no row has that ID.
   */
  @Override
  public IPersistable retrieve(long pId) {

    DBconnection lConn = null;
    DBcursorEx lCursor = null;
    RoleType lRoleType = null;
    String lSQLSelect = null;
    long lParentId = 0L;
    boolean lStatus = false;

    try {
      lConn = new DBconnection("RoleTypePersistBroker::retrieve(long)");

      lSQLSelect = SQL_SELECT + " WHERE ID = ?";
      lCursor = lConn.getNativeConnection().prepareCursor(lSQLSelect);
      lCursor.setLong(1, pId);
      lStatus = lCursor.doSelect();
      if (lStatus && lCursor.fetch()) {
        // NAME is read first because the sandbox creates the object by name. PARENTID is kept for
        // the upward walk.
        lRoleType = mSandbox.createRoleType(lCursor.getString("NAME"));
        lParentId = lCursor.getLong("PARENTID");
        populateObject(lCursor, lRoleType);
        retrieveParentRoleType(lConn, lParentId, lRoleType);
        retrieveChildrenRoleTypes(lConn, lRoleType);
      }
    } catch (Exception e) {
      throw new LoggableException(e);
    } finally {
      if (lCursor != null) {
        lCursor.cleanup();
      }
      if (lConn != null) {
        lConn.cleanup();
      }
    }
    return lRoleType;
  }

  /**
   * Resolves a dot-separated path one segment at a time, preferring objects the sandbox already
   * holds. For "Sales.East.Clerk", "Sales" is looked up in the sandbox, or else as a top-level row
   * by name. Then "Sales.East" is checked in the sandbox, or else as a child named "East" under
   * Sales's ID, and "Sales.East.Clerk" the same way. Any segment that cannot be found returns
   * null.
   */
  @Override
  public IPersistable retrieve(String pIdentifier) {

    DBconnection lConn = null;
    IPersistable lPersistable = null;
    StringTokenizer lStringTokenizer = new StringTokenizer(pIdentifier, ".");
    String lFullyQualifiedRoleTypeName = null;
    String lLocalRoleTypeName = null;
    boolean lLocalized = true;
    RoleType lRoleType0 = null;
    RoleType lRoleType1 = null;

    // Exceptions inside this block are rethrown as LoggableException.
    try {
      lConn = new DBconnection("RoleTypePersistBroker::retrieve(String)");

      // An empty identifier, or one made only of dots, yields no token. Null is returned, and the
      // finally block still releases the connection opened above.
      if (!lStringTokenizer.hasMoreTokens())
        return null;

      lFullyQualifiedRoleTypeName = lStringTokenizer.nextToken();
      lRoleType0 = mSandbox.getRoleType(lFullyQualifiedRoleTypeName, lLocalized);
      if (lRoleType0 == null)
        lRoleType0 =
          (RoleType) retrieveRoleTypeByName(lConn, lFullyQualifiedRoleTypeName);

      if (lRoleType0 == null)
        return null;

      while (lStringTokenizer.hasMoreTokens()) {

        lLocalRoleTypeName = lStringTokenizer.nextToken();
        lFullyQualifiedRoleTypeName =
          lFullyQualifiedRoleTypeName + "." + lLocalRoleTypeName;

        lRoleType1 = mSandbox.getRoleType(lFullyQualifiedRoleTypeName, lLocalized);
        if (lRoleType1 == null)
          lRoleType1 =
            (RoleType) retrieveRoleTypeChild(lConn, lRoleType0, lLocalRoleTypeName);
        if (lRoleType1 == null)
          return null;

        lRoleType0 = lRoleType1;
      }

      // Only the last node on the path gets its descendants loaded here. Nodes earlier on the path
      // do not have their other children fetched.
      if (lRoleType0 != null)
        retrieveChildrenRoleTypes(lConn, lRoleType0);

    } catch (Exception e) {
      throw new LoggableException(e);
    } finally {
      if (lConn != null) {
        lConn.cleanup();
      }
    }
    return lRoleType0;
  }

  /**
   * @param pConn
   * @param pParentRoleType
   * @param pRoleTypeName
   */
  private IPersistable retrieve(
    DBconnection pConn,
    RoleType pParentRoleType,
    String pRoleTypeName) {

    DBcursorEx lCursor = null;
    String lChildName = null;
    RoleType lChildRoleType = null;
    // Same query and linking as retrieveRoleTypeChild: a matched child is created, linked to the
    // parent by name and marked unmodified, otherwise null is returned.
    String lSQLSelect =
      SQL_SELECT + " WHERE PARENTID = ? AND NAME = ?";
    boolean lStatus = false;

    try {
      lCursor = pConn.getNativeConnection().prepareCursor(lSQLSelect);
      lCursor.setLong(1, pParentRoleType.getId());
      lCursor.setString(2, pRoleTypeName);
      lStatus = lCursor.doSelect();
      if (lStatus && lCursor.fetch()) {

        lChildName = lCursor.getString("NAME");
        lChildRoleType = mSandbox.createRoleType(lChildName);
        populateObject(lCursor, lChildRoleType);

        pParentRoleType.setTransient(false);
        lChildRoleType.setTransient(false);
        pParentRoleType._addChild(lChildName);
        pParentRoleType.setModified(false);
        lChildRoleType.setModified(false);

        return lChildRoleType;
      } else {
        return null;
      }
    } catch (Exception e) {
      throw new LoggableException(e);
    } finally {
      if (lCursor != null) {
        lCursor.cleanup();
      }
    }
  }

  /**
   * Loads every top-level role type not yet held by the sandbox, together with each one's full
   * descendant tree. Nothing is returned; the map only serves to walk the roots.
   */
  @Override
  public void retrieveAll() {

    DBconnection lConn = null;
    Map lMap = null;
    RoleType lRoleType = null;

    try {
      lConn = new DBconnection("RoleTypePersistBroker::retrieveAll");
      lMap = retrieveTopLevelRoleTypes(lConn);
      Iterator lTopLevelRoleTypeIterator = lMap.values().iterator();
      while (lTopLevelRoleTypeIterator.hasNext()) {
        lRoleType = (RoleType) lTopLevelRoleTypeIterator.next();
        retrieveChildrenRoleTypes(lConn, lRoleType);
      }
    } catch (Exception e) {
      throw new LoggableException(e);
    } finally {
      if (lConn != null)
        lConn.cleanup();
    }
  }

  /**
   * Retrieve all top level roles, those within the installation that do not have parents.
   * I.e., the ultimate parents of the role type trees.
   * 
   *@param pConn
   *@return
   */
  private Map retrieveTopLevelRoleTypes(DBconnection pConn) {

    DBcursorEx lCursor = null;
    Map lMap = Collections.synchronizedMap(new HashMap());
    RoleType lRoleType = null;
    String lName = null;
    // A self-parented row, where ID equals PARENTID, marks the root of a tree.
    String lSQLSelect = SQL_SELECT + " WHERE ID = PARENTID";
    boolean lStatus = false;

    try {
      lCursor = pConn.getNativeConnection().prepareCursor(lSQLSelect);
      lStatus = lCursor.doSelect();
      while (lStatus && lCursor.fetch()) {
        lName = lCursor.getString("NAME");
        // Names that the sandbox already holds (looked up with the localized flag set) are
        // skipped, so only roots not yet held are created and later expanded.
        if (mSandbox.getRoleType(lName, true) == null) {
          lRoleType = mSandbox.createRoleType(lName);
          populateObject(lCursor, lRoleType);
          lMap.put(lRoleType.getName(), lRoleType);
        }
      }
    } catch (Exception e) {
      throw new LoggableException(e);
    } finally {
      if (lCursor != null) {
        lCursor.cleanup();
      }
    }
    return lMap;
  }

  /**
   * Recursive method for retrieving parent roles
   * 
   * @param pConn
   * @param pParentId
   * @param pRoleType
   */
  private void retrieveParentRoleType(
    DBconnection pConn,
    long pParentId,
    RoleType pRoleType) {

    DBcursorEx lCursor = null;
    String lParentName;
    long lParentId;
    RoleType lParentRoleType = null;
    String lSQLSelect = SQL_SELECT + " WHERE ID = ?";
    boolean lStatus = false;

    // Stops at a top-level row, whose PARENTID is its own ID. For example, with Clerk(7) under
    // East(4) and Sales(1) having PARENTID 1: the call (4, Clerk) loads East, (1, East) loads
    // Sales, and (1, Sales) returns here.
    if (pParentId == pRoleType.getId())
      return;

    try {
      lCursor = pConn.getNativeConnection().prepareCursor(lSQLSelect);
      lCursor.setLong(1, pParentId);

      lStatus = lCursor.doSelect();
      if (lStatus && lCursor.fetch()) {
        lParentName = lCursor.getString("NAME");
        lParentId = lCursor.getLong("PARENTID");
        lParentRoleType = mSandbox.createRoleType(lParentName);
        populateObject(lCursor, lParentRoleType);

        pRoleType.setTransient(false);
        lParentRoleType.setTransient(false);
        // The child is linked to its parent by name, then both modified flags are reset. This way
        // the load leaves nothing for persist to write.
        pRoleType._setParent(lParentName);
        pRoleType.setModified(false);
        lParentRoleType.setModified(false);

        retrieveParentRoleType(pConn, lParentId, lParentRoleType);
      }
    } catch (Exception e) {
      throw new LoggableException(e);
    } finally {
      if (lCursor != null) {
        lCursor.cleanup();
      }
    }
  }

  /**
  * Retrieve only the data for the role type object, i.e. the data within the role type record.
  * This does not recursively retrieve associated roles.
  * @param pConn
  * @param pName
  * @return
  */
  private IPersistable retrieveRoleTypeByName(DBconnection pConn, String pName) {
    DBcursorEx lCursor = null;
    RoleType lRoleType = null;
    // Matches on name among top-level rows only. If several top-level rows share the name, the
    // first one fetched wins.
    String lSQLSelect = SQL_SELECT + " WHERE NAME = ? AND ID = PARENTID";
    boolean lStatus = false;

    try {
      lCursor = pConn.getNativeConnection().prepareCursor(lSQLSelect);
      lCursor.setString(1, pName);
      lStatus = lCursor.doSelect();
      if (lStatus && lCursor.fetch()) {
        lRoleType = mSandbox.createRoleType(lCursor.getString("NAME"));
        populateObject(lCursor, lRoleType);
      }
    } catch (Exception e) {
      throw new LoggableException(e);
    } finally {
      if (lCursor != null) {
        lCursor.cleanup();
      }
    }
    return lRoleType;
  }

  /**
   * Retrieve the named child of the given parent role type, or null if none exists.
   * @param pConn
   * @param pParentRoleType
   * @param pRoleTypeName
   * @return
   */
  private IPersistable retrieveRoleTypeChild(DBconnection pConn, RoleType pParentRoleType, String pRoleTypeName) {

    // Matches the name only under the given parent's ID, so equal names under different parents
    // are kept apart.
    DBcursorEx lCursor = null;
    String lChildName = null;
    RoleType lChildRoleType = null;
    String lSQLSelect = SQL_SELECT + " WHERE PARENTID = ? AND NAME = ?";
    boolean lStatus = false;

    try {
      lCursor = pConn.getNativeConnection().prepareCursor(lSQLSelect);
      lCursor.setLong(1, pParentRoleType.getId());
      lCursor.setString(2, pRoleTypeName);
      lStatus = lCursor.doSelect();
      if (lStatus && lCursor.fetch()) {

        lChildName = lCursor.getString("NAME");
        lChildRoleType = mSandbox.createRoleType(lChildName);
        populateObject(lCursor, lChildRoleType);

        pParentRoleType.setTransient(false);
        lChildRoleType.setTransient(false);
        pParentRoleType._addChild(lChildName);
        pParentRoleType.setModified(false);
        lChildRoleType.setModified(false);
      }
      // Null when no row matched, since lChildRoleType is set only inside the if.
      return lChildRoleType;
    } catch (Exception e) {
      throw new LoggableException(e);
    } finally {
      if (lCursor != null) {
        lCursor.cleanup();
      }
    }
  }

  /**
   * Recursive method to retrieve Children
   * @param pConn
   * @param pParentRoleType
   */
  private void retrieveChildrenRoleTypes(
    DBconnection pConn,
    RoleType pParentRoleType) {

    DBcursorEx lCursor = null;
    String lChildName = null;
    RoleType lChildRoleType = null;
    // The ID != PARENTID condition stops a root from matching itself as its own child. Without it,
    // the recursion below would never end at a top-level row.
    String lSQLSelect = SQL_SELECT + " WHERE ID != PARENTID AND PARENTID = ?";
    boolean lStatus = false;

    try {
      // The recursive call below runs while this cursor is still fetching, so each level of the
      // tree holds its own cursor.
      lCursor = pConn.getNativeConnection().prepareNewCursor(lSQLSelect);
      lCursor.setLong(1, pParentRoleType.getId());
      lStatus = lCursor.doSelect();
      while (lStatus && lCursor.fetch()) {

        lChildName = lCursor.getString("NAME");
        lChildRoleType = mSandbox.createRoleType(lChildName);
        populateObject(lCursor, lChildRoleType);

        pParentRoleType.setTransient(false);
        lChildRoleType.setTransient(false);
        pParentRoleType._addChild(lChildName);
        pParentRoleType.setModified(false);
        lChildRoleType.setModified(false);

        // Depth-first: each child's subtree is fully loaded before the next child row is fetched.
        retrieveChildrenRoleTypes(pConn, lChildRoleType);
      }
    } catch (Exception e) {
      throw new LoggableException(e);
    } finally {
      if (lCursor != null) {
        lCursor.cleanup();
      }
    }
  }

  /**
   * Populate a RoleType object with the data in the cursor.
   * @param pCursor DBcursorEx
   * @param pRoleType RoleType
   */
  private void populateObject(DBcursorEx pCursor, RoleType pRoleType) {

    // The flags are set last, so a RoleType filled from a row reads as stored and unmodified.
    // persist then skips it until it is changed.
    try {
      pRoleType._setId(pCursor.getLong("ID"));
      pRoleType._setLocalName(pCursor.getString("NAME"));
      pRoleType._setStatus(pCursor.getInt("ACTIVESTATUS"));
      pRoleType._setDesc(pCursor.getString("DESCRIPTION"));
      pRoleType._setDefaultForNewUser(pCursor.getBoolean("ISDEFAULTFORNEWUSER"));
      pRoleType._setUpdatedDate(pCursor.getDate("MODIFIEDDATE"));
      pRoleType.setTransient(false);
      pRoleType.setModified(false);

    } catch (Exception e) {
      throw new LoggableException(e);
    }
  }

  /**
   * Both creation and modification dates take the client clock at call time, and the broker's
   * mUserName fills both CREATEDBY and MODIFIEDBY. The parent ID comes from getParent(), which
   * must not return null here.
   */
  private void insert(DBconnection pConn, RoleType pRoleType) {

    DBcursorEx cursor = null;
    String lSQLInsert = null;
    Date lDate = new Date(System.currentTimeMillis());

    lSQLInsert =
      "INSERT INTO "
        + TABLENAME
        + " (ID, PARENTID, ACTIVESTATUS, NAME, DESCRIPTION, ISDEFAULTFORNEWUSER, CREATEDDATE, MODIFIEDDATE, CREATEDBY, MODIFIEDBY) values (?,?,?,?,?,?,?,?,?,?)";

    try {

      cursor = pConn.getNativeConnection().prepareCursor(lSQLInsert);

      cursor.setLong(1, pRoleType.getId());
      cursor.setLong(2, pRoleType.getParent().getId());
      cursor.setInt(3, pRoleType.getStatus());
      cursor.setString(4, pRoleType.getLocalName());
      cursor.setString(5, pRoleType.getDesc());
      cursor.setBoolean(6, pRoleType.isDefaultForNewUser());
      cursor.setDate(7, lDate);
      cursor.setDate(8, lDate);
      cursor.setString(9, mUserName);
      cursor.setString(10, mUserName);

      cursor.doSQL();

    } catch (Exception e) {
      throw new LoggableException(e);

    } finally {
      if (cursor != null) {
        cursor.cleanup();
      }
    }
  }

  /**
   * MODIFIEDDATE is set by the database's NOW() through the JDBC escape, not by the client clock,
   * and CREATEDDATE and CREATEDBY are left unchanged. The last parameter is the row ID used in the
   * WHERE clause.
   */
  private void update(DBconnection pConn, RoleType pRoleType) {
    DBcursorEx cursor = null;
    String lSQLUpdate = null;
    Date lDate = new Date(System.currentTimeMillis());

    lSQLUpdate =
      "UPDATE "
        + TABLENAME
        + " SET PARENTID=?, ACTIVESTATUS=?, NAME=?, DESCRIPTION=?, ISDEFAULTFORNEWUSER=?, MODIFIEDDATE={fn NOW()}, MODIFIEDBY=? "
        + "WHERE ID=?";

    try {
      cursor = pConn.getNativeConnection().prepareCursor(lSQLUpdate);

      cursor.setLong(1, pRoleType.getParent().getId());
      cursor.setInt(2, pRoleType.getStatus());
      cursor.setString(3, pRoleType.getLocalName());
      cursor.setString(4, pRoleType.getDesc());
      cursor.setBoolean(5, pRoleType.isDefaultForNewUser());
      cursor.setString(6, mUserName);
      cursor.setLong(7, pRoleType.getId());

      cursor.doSQL();

    } catch (Exception e) {
      throw new LoggableException(e);

    } finally {
      if (cursor != null) {
        cursor.cleanup();
      }
    }
  }

  /**
   * Recursive routine for deleting roleTypes
   * @param pConn
   * @param pPersistable
   * @param pLocks
   */
  private void delete(DBconnection pConn, IPersistable pPersistable, Map pLocks) {
    // Unlocked or transient nodes are skipped along with their whole subtree.
    if (hasLock(pLocks, pPersistable) && !pPersistable.isTransient()) {
      RoleType lRoleType = (RoleType) pPersistable;

      // Children are deleted first, depth-first, so every descendant's rows are gone before the
      // parent's own rows are deleted.
      Iterator lIteratorRoleTypeChildren = lRoleType.getChildren().values().iterator();
      while (lIteratorRoleTypeChildren.hasNext()) {
        RoleType lChildRoleType = (RoleType) lIteratorRoleTypeChildren.next();
        delete(pConn, lChildRoleType, pLocks);
      }

      deleteRoleType(pConn, lRoleType);
    }
  }

  /* (non-Javadoc)
  * @see com.renrevik.geneva.rbac.base.DBAccessPersistBroker#delete(com.renrevik.geneva.rbac.base.IPersistable, java.util.Map)
  */
  @Override
  public void delete(IPersistable pPersistable, Map pLocks) {

    DBconnection lConn = null;

    try {

      lConn =
        new DBconnection("RoleContextPersistBroker::delete(IPersistable, Map)");
      lConn.getNativeConnection().beginTransaction();

      // Deletion always starts at the committable root rather than at the given object. The whole
      // tree is a candidate, the locks decide what is actually removed, and it all happens in one
      // transaction.
      RoleType lRoleType = (RoleType) pPersistable.getCommittableRoot();
      delete(lConn, lRoleType, pLocks);

      lConn.getNativeConnection().commit();

    } catch (Exception e) {
      // A failure is rolled back and rethrown as LoggableException.
      try {
        // A rollback failure is ignored, so the original exception, not the rollback error, is the
        // one that gets wrapped.
        lConn.getNativeConnection().rollback();
      } catch (Exception e2) {
      }
      throw new LoggableException(e);
    } finally {
      if (lConn != null) {
        lConn.cleanup();
      }
    }
  }
}
