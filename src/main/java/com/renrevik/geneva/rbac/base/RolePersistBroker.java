/*
 * Writes one RoleContext's roles and their permissions to the ENTSECROLES and ENTSECPERMISSIONS
 * tables, and loads them back into that context. The context-level persist first removes deleted
 * roles, or every stored role of the context in security-setting mode. It then persists each role,
 * and each role's persist removes deleted permissions, inserts or updates the role row, and then
 * inserts or updates its permissions. Every write method takes an optional connection: with null
 * it opens its own connection, begins and commits or rolls back its own transaction, and cleans
 * up. Otherwise the caller owns the transaction. Loading fills the context and clears the
 * transient and modified flags, and failures are rethrown as LoggableException.
 */
package com.renrevik.geneva.rbac.base;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.rbac.base.sandbox.ISandbox;
import com.renrevik.geneva.rbac.base.sandbox.SandboxMap;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class RolePersistBroker extends DBAccessPersistBroker {
    private static final String TABLENAME = "ENTSECROLES";
    /**
     * Has no WHERE clause; retrieve and retrieveAll append their own, always filtered by
     * ROLECONTEXTID.
     */
    private static final String SQL_SELECT = "SELECT ID, DESCRIPTION, ROLETYPEID, " +
                                             "ROLECONTEXTID, ACTIVESTATUS, OPERATOR " +
                                             "FROM " + TABLENAME;

    /**
     * Every query and delete is scoped by this context's id, and its security-setting flag
     * switches persisting from incremental to delete-and-reinsert.
     */
    private RoleContext mRoleContext = null;
    /**
     * Read only by retrieveAll, which borrows it and never cleans it up. It may be null, and then
     * retrieveAll opens a connection of its own.
     */
    private DBconnection mConn = null;

    public RolePersistBroker(DBconnection pConn, ISandbox pSandbox, RoleContext pRoleContext) {
        super(pSandbox);
        mConn = pConn;
        mRoleContext = pRoleContext;
    }

    /**
     * Unmodified roles are skipped entirely, so nothing is written for them. pLocks is not read
     * here.
     */
    protected void persist(DBconnection pConn, IPersistable pPersistable, Map pLocks) {
        DBconnection lConn = pConn;
        Role lRole = (Role) pPersistable;
        if (lRole.isModified()) {
            try {

                // A null pConn means this call owns the transaction, so commit, rollback and
                // cleanup below are done only in that case.
                if (pConn == null) {
                    lConn = new DBconnection("RolePersistBroker::persist(IPersistable, Map)");
                    lConn.getNativeConnection().beginTransaction();
                }
                // Removed permissions are deleted before the role row changes, so stale
                // ENTSECPERMISSIONS rows are gone before new ones are inserted.
                deletePermissions(lConn, lRole);
                // Id 0 marks a role never stored, which gets a new id and an INSERT; for example
                // id 0 leads to an insert and id 57 to an update. In security-setting mode even id
                // 57 is reinserted under a fresh id, because persist(DBconnection, Map) has
                // already deleted all of the context's rows.
                if (lRole.getId() == 0 || mRoleContext.isSecuritySetting()) {
                    lRole._setId(lConn.getNextID(TABLENAME));
                    try {
                        insert(lConn, lRole);
                    } catch (RuntimeException eInsert) {
                        // Resetting the id to 0 on a failed insert keeps the role marked as
                        // unstored, so a later persist inserts it again instead of updating a row
                        // that does not exist.
                        lRole._setId(0);
                        throw eInsert;
                    }
                } else {
                    update(lConn, lRole);
                }
                // Permissions go after the role row because their ROLEID column uses the role's
                // id, which may have just been assigned above.
                persistPermissions(lConn, lRole);
                if (pConn == null) {
                    lConn.getNativeConnection().commit();
                }
            } catch (Exception e) {
                try {
                    if (pConn == null) {
                        // A failing rollback is swallowed so that the original exception is the
                        // one wrapped and thrown.
                        lConn.getNativeConnection().rollback();
                    }
                } catch (Exception ex) {
                    //do nothing
                }
                throw new LoggableException(e);
            } finally {
                if (pConn == null) {
                    if (lConn != null) {
                        lConn.cleanup();
                    }
                }
            }
        }
    }

    public void persist(IPersistable pPersistable, Map pLocks) {
        persist(null, pPersistable, pLocks);
    }

    /**
     * Both date columns and both user columns get the same value on insert; mUserName comes from
     * the superclass. The parameter indexes 1 to 10 follow the column order in the statement.
     */
    private void insert(DBconnection pConn, Role pRole) {
        DBcursorEx cursor = null;
        String lSQLInsert = null;
        Date lDate = new Date(System.currentTimeMillis());

        lSQLInsert = "INSERT INTO " + TABLENAME +
                     " (ID, " +
                     "DESCRIPTION, " +
                     "ROLETYPEID, " +
                     "ROLECONTEXTID, " +
                     "ACTIVESTATUS, " +
                     "OPERATOR, " +
                     "CREATEDDATE, " +
                     "MODIFIEDDATE, " +
                     "CREATEDBY, " +
                     "MODIFIEDBY) " +
                     "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        try {
            cursor = pConn.getNativeConnection().prepareCursor(lSQLInsert);
            cursor.setLong(1, pRole.getId());
            cursor.setString(2, pRole.getDesc());
            cursor.setLong(3, pRole.getType().getId());
            cursor.setLong(4, pRole.getRoleContext().getId());
            cursor.setInt(5, pRole.getStatus());
            cursor.setInt(6, pRole.getOperatorType());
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
     * Leaves CREATEDDATE and CREATEDBY untouched and matches the row by ID only. The number of
     * rows affected is not checked.
     */
    private void update(DBconnection pConn, Role pRole) {
        DBcursorEx cursor = null;
        String lSQLUpdate = null;
        Date lDate = new Date(System.currentTimeMillis());

        lSQLUpdate = "UPDATE " + TABLENAME + " SET " +
                     "ROLETYPEID=?, " +
                     "DESCRIPTION=?, " +
                     "ROLECONTEXTID=?, " +
                     "ACTIVESTATUS=?, " +
                     "OPERATOR=?, " +
                     "MODIFIEDDATE=?, " +
                     "MODIFIEDBY=? " +
                     "WHERE ID=?";
        try {
            cursor = pConn.getNativeConnection().prepareCursor(lSQLUpdate);
            cursor.setLong(1, pRole.getType().getId());
            cursor.setString(2, pRole.getDesc());
            cursor.setLong(3, pRole.getRoleContext().getId());
            cursor.setInt(4, pRole.getStatus());
            cursor.setInt(5, pRole.getOperatorType());
            cursor.setDate(6, lDate);
            cursor.setString(7, mUserName);
            cursor.setLong(8, pRole.getId());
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
     * Deletes each role of this context one at a time through deleteRole, which also removes that
     * role's permissions. The deletes run on the same connection while the select cursor is still
     * open.
     */
    private void deleteAllRoles(DBconnection pConn) {
        String lSQLSelect = "SELECT ID FROM ENTSECROLES WHERE ROLECONTEXTID = ?";
        DBcursorEx lCursor = null;
        boolean lStatus = false;
        long lRoleId = 0;

        try {
            lCursor = pConn.getNativeConnection().prepareCursor(lSQLSelect);
            lCursor.setLong(1, mRoleContext.getId());

            lStatus = lCursor.doSelect();
            // A false result from doSelect means there is nothing to fetch, so the loop does not
            // run.
            while (lStatus && lCursor.fetch()) {
                lRoleId = lCursor.getLong("ID");
                deleteRole(pConn, lRoleId);
            }
        } catch (Exception e) {
            throw new LoggableException(e);
        } finally {
            if (lCursor != null) {
                lCursor.cleanup();
            }
        }
    }

    private void deleteRole(DBconnection pConn, Role pRole) {
        deleteRole(pConn, pRole.getId());
    }

    /**
     * Permission rows referencing the role are deleted first, so no ENTSECPERMISSIONS row is left
     * pointing at a removed role id.
     */
    private void deleteRole(DBconnection pConn, long pRoleId) {
        DBcursorEx lPreparedDeleteSecPermissions = null;
        DBcursorEx lPreparedDeleteSecRoles = null;

        String sSQLDelete = null;
        try {
            sSQLDelete = "DELETE FROM ENTSECPERMISSIONS WHERE ROLEID = ?";
            lPreparedDeleteSecPermissions = pConn.getNativeConnection().prepareCursor(sSQLDelete);
            lPreparedDeleteSecPermissions.setLong(1, pRoleId);
            lPreparedDeleteSecPermissions.doSQL();

            sSQLDelete = "DELETE FROM ENTSECROLES WHERE ID = ?";
            lPreparedDeleteSecRoles = pConn.getNativeConnection().prepareCursor(sSQLDelete);
            lPreparedDeleteSecRoles.setLong(1, pRoleId);
            lPreparedDeleteSecRoles.doSQL();
        } catch (Exception e) {
            throw new LoggableException(e);
        } finally {
            if (lPreparedDeleteSecPermissions != null) {
                lPreparedDeleteSecPermissions.cleanup();
            }
            if (lPreparedDeleteSecRoles != null) {
                lPreparedDeleteSecRoles.cleanup();
            }
        }
    }

    /**
     * Both branches below end by persisting every role still in the context, all on the one
     * connection, so a single commit or rollback covers everything.
     */
    protected void persist(DBconnection pConn, Map pLocks) {
        DBconnection lConn = pConn;
        Iterator lMapIterator = mRoleContext.getRoles().values().iterator();
        Iterator lIteratorDeletedRoles = null;
        ArrayList lDeletedArrayList = null;
        SandboxMap lSandboxMap = null;
        Role lRole;

        try {
            if (lConn == null) {
                lConn = new DBconnection("RolePersistBroker::persist(Map)");
                lConn.getNativeConnection().beginTransaction();
            }

            // Security-setting mode wipes every stored role of the context; the loop below then
            // reinserts them all.
            if (mRoleContext.isSecuritySetting()) {
                deleteAllRoles(lConn);
            } else {

                lSandboxMap = mRoleContext.getRolesSandboxMap();
                lIteratorDeletedRoles = lSandboxMap.deletions().values().iterator();
                while (lIteratorDeletedRoles.hasNext()) {
                    lDeletedArrayList = (ArrayList) lIteratorDeletedRoles.next();
                    // Each deletions entry is a list scanned from its last element back, deleting
                    // only the first role found with a nonzero id and then stopping. For example,
                    // for the ids [0, 12, 0] only id 12 is deleted. Roles with id 0 were never
                    // stored, so they have no row to delete.
                    for (int i = lDeletedArrayList.size() - 1; i >= 0; i--) {
                        lRole = (Role) lDeletedArrayList.get(i);
                        if (lRole.mId != 0) {
                            deleteRole(lConn, lRole);
                            break;
                        }
                    }
                }
            }
            while (lMapIterator.hasNext()) {
                lRole = (Role) lMapIterator.next();
                if (mRoleContext.isSecuritySetting()) {
                    // Forcing the modified flag stops persist(DBconnection, IPersistable, Map)
                    // from skipping unchanged roles, which must be reinserted after the wipe.
                    lRole.setModified(true);
                }
                // lConn is passed down so the role writes join this transaction rather than
                // opening their own.
                persist(lConn, lRole, pLocks);
            }
            if (pConn == null) {
                lConn.getNativeConnection().commit();
            }
        } catch (Exception e) {
            if (pConn == null) {
                try {
                    lConn.getNativeConnection().rollback();
                } catch (Exception ex) {
                    //do nothing
                }
            }
            throw new LoggableException(e);
        } finally {
            if (pConn == null) {
                try {
                    // Cleanup failures are swallowed so that they cannot replace an exception
                    // already being thrown.
                    lConn.cleanup();
                } catch (Exception e) {
                    //do nothing
                }
            }
        }
    }

    public void persist(Map pLocks) {
        persist((DBconnection) null, pLocks);
    }

    /**
     * Lookup by identifier is not supported here and always yields null.
     */
    public IPersistable retrieve(String pIdentifier) {
        return null;
    }

    /**
     * Always opens its own connection, even when mConn is set, and returns null when the context
     * has no role with this id.
     */
    public IPersistable retrieve(long pId) {
        DBconnection lConn = null;
        DBcursorEx lCursor = null;
        Role lRole = null;
        String lSQLSelect = null;
        boolean lStatus = false;
        try {
            lConn = new DBconnection("RolePersistBroker::retrieve");
            lSQLSelect = SQL_SELECT + " WHERE ROLECONTEXTID = ? AND ID = ?";
            lCursor = lConn.getNativeConnection().prepareCursor(lSQLSelect);
            lCursor.setLong(1, mRoleContext.getId());
            lCursor.setLong(2, pId);

            lStatus = lCursor.doSelect();
            if (lStatus && lCursor.fetch()) {
                long lId = lCursor.getLong("ID");
                long lRoleTypeId = lCursor.getLong("ROLETYPEID");
                int lOperator = lCursor.getInt("OPERATOR");
                // Roles are keyed in the context by role type name and operator, so the stored
                // type id is turned into that name first.
                String lFullyQualifiedRoleTypeName = getFullyQualifiedRoleTypeName(lRoleTypeId);
                // lRole is the object that is filled and returned, while the context entry
                // registered by _addRole is fetched separately and only has its modified flag
                // cleared.
                lRole = mSandbox.createRole(lFullyQualifiedRoleTypeName, mRoleContext, lOperator);
                mRoleContext.setTransient(false);
                lRole.setTransient(false);
                mRoleContext._addRole(lFullyQualifiedRoleTypeName, lOperator, lId);
                mRoleContext.getRole(lFullyQualifiedRoleTypeName, lOperator).setModified(false);
                populateObject(lConn, lCursor, lRole);
                // The flags are cleared after populating, because persist writes only modified
                // roles; this way a freshly loaded role is not written back on the next persist.
                lRole.setModified(false);
                mRoleContext.setModified(false);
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
        return lRole;
    }

    /**
     * Loads every role of this context. A borrowed mConn is left open for its owner, and a
     * connection opened here is cleaned up in finally.
     */
    public void retrieveAll() {
        DBconnection lConn = null;
        DBcursorEx lCursor = null;
        Role lRole = null;
        String lSQLSelect = null;
        boolean lStatus = false;

        try {
            if (mConn != null) {
                lConn = mConn;
            } else {
                lConn = new DBconnection("RolePersistBroker::retrieveAll");
            }

            lSQLSelect = SQL_SELECT + " WHERE ROLECONTEXTID = ?";
            lCursor = lConn.getNativeConnection().prepareCursor(lSQLSelect);
            lCursor.setLong(1, mRoleContext.getId());

            lStatus = lCursor.doSelect();
            while (lStatus && lCursor.fetch()) {
                long lId = lCursor.getLong("ID");
                long lRoleTypeId = lCursor.getLong("ROLETYPEID");
                int lOperator = lCursor.getInt("OPERATOR");
                String lFullyQualifiedRoleTypeName = getFullyQualifiedRoleTypeName(lRoleTypeId);
                mRoleContext.setTransient(false);
                mRoleContext._addRole(lFullyQualifiedRoleTypeName, lOperator, lId);
                // The role is taken back from the context after _addRole, so the populated object
                // is the one the context holds.
                lRole = mRoleContext.getRole(lFullyQualifiedRoleTypeName, lOperator);
                lRole.setTransient(false);

                populateObject(lConn, lCursor, lRole);
                lRole.setModified(false);
                mRoleContext.setModified(false);

            }
        } catch (Exception e) {
            throw new LoggableException(e);
        } finally {
            if (lCursor != null) {
                lCursor.cleanup();
            }
            if (mConn == null && lConn != null) {
                lConn.cleanup();
            }
        }
    }

    /**
     * Joins to ENTSECPERMISSIONS and ENTSECPERMISSIONTYPES to get each permission's type name,
     * which is the key _addPermission and getPermission use on the role.
     */
    private void retrievePermissions(DBconnection pConn, Role pRole) {
        DBcursorEx lCursor = null;
        RoleContext lRoleContext = null;
        String lSQLSelect = "SELECT ENTSECPERMISSIONS.ID, ENTSECPERMISSIONS.ROLEID, " +
                            "ENTSECPERMISSIONS.PERMISSIONTYPEID, ENTSECPERMISSIONTYPES.NAME PERMISSIONTYPENAME, " +
                            "ENTSECPERMISSIONS.VALUE " +
                            "FROM ENTSECROLES, ENTSECPERMISSIONS, ENTSECPERMISSIONTYPES " +
                            "WHERE ENTSECPERMISSIONS.ROLEID = ENTSECROLES.ID " +
                            "AND ENTSECPERMISSIONTYPES.ID = ENTSECPERMISSIONS.PERMISSIONTYPEID " +
                            "AND ENTSECROLES.ID = ?";

        boolean lStatus = false;

        try {

            lCursor = pConn.getNativeConnection().prepareCursor(lSQLSelect);
            lCursor.setLong(1, pRole.getId());

            Permission lPermission = null;

            lStatus = lCursor.doSelect();
            while (lStatus && lCursor.fetch()) {
                long lPermissionId = lCursor.getLong("ID");
                String lPermissionTypeName = lCursor.getString("PERMISSIONTYPENAME");
                int lPermissionValue = lCursor.getInt("VALUE");
                pRole._addPermission(lPermissionTypeName, lPermissionValue);
                lPermission = pRole.getPermission(lPermissionTypeName);
                lPermission.setTransient(false);
                // The loaded permission is marked stored, given its row id and role, and cleared
                // of its modified flag, so persistPermissions will update it rather than insert
                // it.
                lPermission._setId(lPermissionId);
                lPermission._setRole(pRole);
                lPermission.setModified(false);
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
     * Copies the scalar columns onto the role and then loads its permissions on the same
     * connection. ROLETYPEID and ROLECONTEXTID are not copied here, since the role was already
     * created for that type and context.
     */
    private void populateObject(DBconnection pConn, DBcursorEx pCursor, Role pRole) {
        try {
            pRole._setId(pCursor.getLong("ID"));
            pRole._setOperatorType(pCursor.getInt("OPERATOR"));
            pRole._setStatus(pCursor.getInt("ACTIVESTATUS"));
            pRole._setDesc(pCursor.getString("DESCRIPTION"));
            retrievePermissions(pConn, pRole);

        } catch (Exception e) {
            e.printStackTrace();
            throw new LoggableException(e);
        }
    }

    public void delete(Map pMap) {
    }

    /**
     * Uses the same backward scan as role deletions: within each list, only the last permission
     * with a nonzero id is deleted, because permissions with id 0 have no row.
     */
    private void deletePermissions(DBconnection pConn, Role pRole) {
        SandboxMap lSandboxMapPermissions = pRole.getPermissionsSandboxMap();

        Iterator lIteratorDeletions = lSandboxMapPermissions.deletions().values().iterator();
        Permission lPermission = null;
        ArrayList lDeletedArrayList = null;

        while (lIteratorDeletions.hasNext()) {
            lDeletedArrayList = (ArrayList) lIteratorDeletions.next();
            for (int i = lDeletedArrayList.size() - 1; i >= 0; i--) {
                lPermission = (Permission) lDeletedArrayList.get(i);
                if (lPermission.mId != 0) {
                    deletePermission(pConn, lPermission);
                    break;
                }
            }
        }
    }

    private void deletePermission(DBconnection pConn, Permission pPermission) {
        DBcursorEx cursor = null;
        String lSQLDeletePermission = "DELETE FROM ENTSECPERMISSIONS WHERE ID = ?";

        try {
            cursor = pConn.getNativeConnection().prepareCursor(lSQLDeletePermission);
            cursor.setLong(1, pPermission.getId());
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
     * Permissions with id 0, and in security-setting mode every permission, get a new id and an
     * INSERT. For example, in normal mode ids [0, 31] lead to one insert and one update of row 31.
     */
    private void persistPermissions(DBconnection pConn, Role pRole) {
        Iterator lIteratorPermissionTypes = pRole.getPermissions().values().iterator();
        while (lIteratorPermissionTypes.hasNext()) {
            Permission lPermission = (Permission) lIteratorPermissionTypes.next();

            if (lPermission.getId() == 0 || mRoleContext.isSecuritySetting()) {
                try {
                    lPermission._setId(pConn.getNextID("ENTSECPERMISSIONS"));
                } catch (Exception e) {
                    throw new LoggableException(e);
                }
                insertPermission(pConn, pRole, lPermission);
            } else {
                updatePermission(pConn, pRole, lPermission);
            }
        }
    }

    private void insertPermission(DBconnection pConn, Role pRole, Permission pPermission) {
        DBcursorEx cursor = null;
        Date lDate = new Date(System.currentTimeMillis());
        String lSQLInsert = null;

        try {
            lSQLInsert = "INSERT INTO ENTSECPERMISSIONS " +
                         "(ID, ROLEID, PERMISSIONTYPEID, VALUE, CREATEDDATE, MODIFIEDDATE, CREATEDBY, MODIFIEDBY) " +
                         "VALUES(?,?,?,?,?,?,?,?)";
            cursor = pConn.getNativeConnection().prepareCursor(lSQLInsert);
            cursor.setLong(1, pPermission.getId());
            cursor.setLong(2, pRole.getId());
            cursor.setLong(3, pPermission.getType().getId());
            cursor.setInt(4, pPermission.getValue());
            cursor.setDate(5, lDate);
            cursor.setDate(6, lDate);
            cursor.setString(7, mUserName);
            cursor.setString(8, mUserName);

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
     * Rewrites ROLEID as well, so an existing row follows the role's current id; the row is
     * matched by the permission id.
     */
    private void updatePermission(DBconnection pConn, Role pRole, Permission pPermission) {
        DBcursorEx cursor = null;
        Date lDate = new Date(System.currentTimeMillis());
        String lSQLUpdate = null;

        try {
            lSQLUpdate = "UPDATE ENTSECPERMISSIONS " +
                         "SET ROLEID=?, " +
                         "PERMISSIONTYPEID=?, " +
                         "VALUE=?, " +
                         "MODIFIEDDATE=?, " +
                         "MODIFIEDBY=? " +
                         "WHERE ID=?";
            cursor = pConn.getNativeConnection().prepareCursor(lSQLUpdate);
            cursor.setLong(1, pRole.getId());
            cursor.setLong(2, pPermission.getType().getId());
            cursor.setInt(3, pPermission.getValue());
            cursor.setDate(4, lDate);
            cursor.setString(5, mUserName);
            cursor.setLong(6, pPermission.getId());
            cursor.doSQL();

        } catch (Exception e) {
            // fall back to inserting the permission when the update fails
            insertPermission(pConn, pRole, pPermission);
        } finally {
            if (cursor != null) {
                cursor.cleanup();
            }
        }
    }

    /**
     * Always throws: a role is removed by taking it out of its RoleContext, and persist(Map) then
     * writes that deletion.
     */
    public void delete(IPersistable pPersistable, Map pLocks) {
        throw new LoggableException("Should delete a role by removing it from a RoleContext");
    }
}
