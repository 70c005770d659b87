package com.renrevik.geneva.rbac.base;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.rbac.base.sandbox.ISandbox;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.util.Map;

/**
 * Implementation of <code>IPersistBroker</code> for <code>PermissionType</code>.
 */
public class PermissionTypePersistBroker extends DBAccessPersistBroker {
    /**
     * The table name is also the key passed to getNextID, so new ids come from the sequence kept
     * for this table.
     */
    private static final String TABLENAME = "ENTSECPERMISSIONTYPES";
    /**
     * Shared column list for all three reads; populateObject reads these columns by name, so
     * removing one here makes every read fail there.
     */
    private static final String SQL_SELECT = "SELECT ID, ACTIVESTATUS, CARDINALITY, "
    		+ "NAME, DESCRIPTION, CREATEDDATE, MODIFIEDDATE, CREATEDBY, MODIFIEDBY FROM "
    		+ TABLENAME;
        
    
    /**
     * PersistenceEngine builds brokers with a reflective no-arg newInstance from this package,
     * then supplies the sandbox through setSandbox.
     */
    PermissionTypePersistBroker (){}
    
    public PermissionTypePersistBroker(ISandbox pSandbox) {
        super(pSandbox);
    }
    
    /**
     * Persist the passed in object in this persistence mechanism. The passed in object represents a clean copy
     * of <code>IPersistable</code> within an <code>ISandbox</code> as requested by a client.
     * If the object is modified then one should persist the changes; otherwise, if the object is unmodified,
     * then the object is still considered clean and the persist function should equally do nothing.
     * @param pPersistable The clean copy (detached from a DB connection) of <code>PermissionType</code> to reconcile
     * with this datastore.
     * @param pLocks The locks held for the objects being persisted.
     */
    @Override
    public void persist(IPersistable pPersistable, Map pLocks) {
    	
    	DBconnection lConn = null;
    	PermissionType lPermissionType = (PermissionType) pPersistable;
    	
    	// With no lock held for this object, or no pending change, nothing is written and the call
    	// returns without any signal.
    	if(hasLock(pLocks, pPersistable) && lPermissionType.isModified() ) {
    		try {
		        lConn = new DBconnection("PermissionTypePersistBroker::persist");
		        // An id of 0 marks an object that was never stored; PersistentBase starts mId at
		        // 0.
		        if(lPermissionType.getId() == 0)	//new object
		        {
		        	// The id is set before the insert so the INSERT can carry it. _setId also
		        	// marks the object modified. If the insert then fails, the id is set back to
		        	// 0, so a later persist takes the insert path again.
		        	lPermissionType._setId(lConn.getNextID(TABLENAME));
		        	try {
			        	insert(lConn, lPermissionType);
		        	} catch (RuntimeException eInsert) {
		        		lPermissionType._setId(0);
		        		throw eInsert;
		        	}
		        }
		        else // old object
		        {
		        	update(lConn, lPermissionType);
		        }
    	    } catch (Exception e) {
				// rollback to restore
				e.printStackTrace();
				// Rollback is best effort and its failure is swallowed, so the original exception
				// is the one rethrown. If the connection was never created, this call fails here
				// and is ignored as well.
				try
				{
		    		lConn.getNativeConnection().rollback();	
				}
			    catch (Exception e1) 
			    {
					// ignore
				}
				throw new LoggableException(e);
		    } finally {
		    	// Each call opens its own connection and always releases it here.
		    	if (lConn != null)
					lConn.cleanup();
		    }
    	}
    
    }
    

    /**
     * Writes a new row with both the created and the modified columns stamped with the same date
     * and user (mUserName).
     */
    private void insert(DBconnection pConn, PermissionType pPermissionType) {

		DBcursorEx lCursor = null;
		String lSQLInsert = null;
		// Read once so that CREATEDDATE and MODIFIEDDATE hold the same value.
		java.sql.Date lDate = new java.sql.Date(System.currentTimeMillis());

		lSQLInsert = "INSERT INTO " + TABLENAME
				+ " (ID, ACTIVESTATUS, CARDINALITY, NAME, DESCRIPTION, CREATEDDATE, MODIFIEDDATE, CREATEDBY, MODIFIEDBY) values (?, ?, ?, ?, ?, ?, ?, ?, ?)";        

	    try {
			lCursor = pConn.getNativeConnection().prepareCursor(lSQLInsert);
	
			// Parameter positions follow the column order in the INSERT above; reordering one
			// requires reordering the other.
			lCursor.setLong(1, pPermissionType.getId() );
			lCursor.setInt(2, pPermissionType.getStatus());
			lCursor.setInt(3, pPermissionType.getCardinality());
			lCursor.setString(4, pPermissionType.getName());
			lCursor.setString(5, pPermissionType.getDesc());
			lCursor.setDate(6, lDate);
			lCursor.setDate(7, lDate);
			lCursor.setString(8, mUserName);
			lCursor.setString(9, mUserName);
			
			lCursor.doSQL();
	    } catch (Exception e) {
			throw new LoggableException(e);
		} finally {
			if (lCursor != null)
			    lCursor.cleanup();
	    }
	}

    /**
     * Persists changes to an entity representing an instance of a permission type
     *
     * @param pConn - JDBC connection
     * @param pPermissionType - permission type of interest
     */
	private void update(DBconnection pConn, PermissionType pPermissionType) {
	
		DBcursorEx lCursor = null;
		String lSQLUpdate = null;
		java.sql.Date lDate = new java.sql.Date(System.currentTimeMillis());
	
		// CREATEDDATE and CREATEDBY are left as they are; only the modified date and user are
		// restamped.
		lSQLUpdate = "UPDATE " + TABLENAME + " SET ACTIVESTATUS=?, CARDINALITY=?, " +
				"NAME=?, DESCRIPTION=?, MODIFIEDDATE=?, MODIFIEDBY=? " +
				"WHERE ID=?";        
	
		try {
			lCursor = pConn.getNativeConnection().prepareCursor(lSQLUpdate);	
			lCursor.setInt(1, pPermissionType.getStatus());
			lCursor.setInt(2, pPermissionType.getCardinality());
			lCursor.setString(3, pPermissionType.getName());
			lCursor.setString(4, pPermissionType.getDesc());		
			lCursor.setDate(5, lDate);
			lCursor.setString(6, mUserName);		
			// where
			lCursor.setLong(7, pPermissionType.getId());
			lCursor.doSQL();
		} catch (Exception pException) {
			throw new LoggableException(pException);
		} finally {
			if (lCursor != null)
			lCursor.cleanup();
		}
}


    /**
     * Retrieve the persistable object from persistent store with the passed in name.
     * If no such permission type is found then <code>null</code> should be returned otherwise the persistable
     * object should be returned.
     * @param pIdentifier The name of the permission type.
     * @return The object that was identified by the given name.
     * @see com.renrevik.geneva.rbac.base.PersistenceEngine#retrieve()
     */
    @Override
    public IPersistable retrieve(String pIdentifier) {

    	DBconnection lConn = null;
    	DBcursorEx lCursor = null;
    	PermissionType lPermissionType = null;
    	String lSQLSelect = null;
    	boolean lStatus = false;
    	

	    try {
	    	lConn = new DBconnection("PermissionTypePersistBroker::retrieve(String)");
	    	// Names may repeat. Descending id order plus a single fetch means the row with the
	    	// highest id wins.
	    	lSQLSelect = SQL_SELECT + " WHERE NAME = ? ORDER BY ID DESC" ;
	    	lCursor = lConn.getNativeConnection().prepareCursor(lSQLSelect);
	    	lCursor.setString(1, pIdentifier);
	    	lStatus = lCursor.doSelect();
	    	// A false status or an empty result leaves the return value null.
	    	if (lStatus && lCursor.fetch()) {
	    		// The sandbox creates the object by name, and populateObject then overwrites every
	    		// field, including the name.
	    		lPermissionType = mSandbox.createPermissionType(lCursor.getString("NAME"));

		        populateObject(lCursor, lPermissionType);      
	    	}
	    	    	
    	}  catch (Exception e) {
	        throw new LoggableException(e);
	    } finally {
	        if (lCursor != null)
		        lCursor.cleanup();
		    if (lConn != null)
		    	lConn.cleanup();
	    }
    	
    	
        return lPermissionType;
    }


    /**
     * Retrieve the persistable object from persistent store with the passed in id.
     * If no such permission type is found then <code>null</code> should be returned otherwise the persistable
     * object should be returned.
     * @param pId The unique id of the object.
     * @return The object that was identified by the given id.
     * @see com.renrevik.geneva.rbac.base.PersistenceEngine#retrieve()
     */
    @Override
    public IPersistable retrieve(long pId) {

    	DBconnection lConn = null;
    	DBcursorEx lCursor = null;
    	PermissionType lPermissionType = null;
    	boolean lStatus = false;
    	String lSQLSelect = null;
    	

	    try {
	    	lConn = new DBconnection("PermissionTypePersistBroker::retrieve(long)");
	    	lSQLSelect = SQL_SELECT + " WHERE ID = ?" ;
	    	lCursor = lConn.getNativeConnection().prepareCursor(lSQLSelect);
	    	lCursor.setLong(1, pId);
	    	lStatus = lCursor.doSelect();
	    	if (lStatus && lCursor.fetch()) {
	    		lPermissionType = mSandbox.createPermissionType(lCursor.getString("NAME"));

		        populateObject(lCursor, lPermissionType);      
	    	}
	    	    	
    	}  catch (Exception e) {
	        throw new LoggableException(e);
	    } finally {
	        if (lCursor != null)
		        lCursor.cleanup();
		    if (lConn != null)
		    	lConn.cleanup();
	    }
    	
    	
        return lPermissionType;
    }


    
    /**
     * Core function for the <code>PersistenceEngine</code> to retrieve all permission types
     * into the sandbox.
     * @see com.renrevik.geneva.rbac.base.PersistenceEngine#retrieveAll()
     */
    @Override
    public void retrieveAll() {
        
        DBconnection lConn = null;
	    DBcursorEx lCursor = null;
	    PermissionType lPermissionType = null;
    	// No WHERE clause, so every row is loaded, whatever its ACTIVESTATUS.
    	String lSQLSelect = SQL_SELECT;

    	
    	boolean lStatus = false;
	    try {
	    	lConn = new DBconnection("PermissionTypePersistBroker::retrieveAll");
	    	lCursor = lConn.getNativeConnection().prepareCursor(lSQLSelect);
	    	lStatus = lCursor.doSelect();

		    // Creates one sandbox object per row. How a repeated name is handled is left to
		    // createPermissionType.
		    while (lStatus && lCursor.fetch()) {
			    // Create actual object			
			    lPermissionType = mSandbox.createPermissionType(lCursor.getString("NAME"));

			    populateObject(lCursor, lPermissionType);
		    }
	    }
        catch (Exception e) {
	        throw new LoggableException(e);
	    } finally {
	        if (lCursor != null)
		        lCursor.cleanup();
		    if (lConn != null)
		    	lConn.cleanup();
	    }

    }
    
    /**
     * Populate the passed in permissionType
     * 
     * @param pCursor cursor positioned on the row to read
     * @param pPermissionType permissionType that needs to be populated
     */

    private void populateObject(DBcursorEx pCursor, PermissionType pPermissionType) {

		try {
			pPermissionType._setName(pCursor.getString("NAME"));
			// _setId bypasses the clone-only check in PersistentBase but marks the object
			// modified.
			pPermissionType._setId(pCursor.getLong("ID"));
			pPermissionType._setStatus(pCursor.getInt("ACTIVESTATUS"));
			pPermissionType._setCardinality(pCursor.getInt("CARDINALITY"));
			pPermissionType._setDesc(pCursor.getString("DESCRIPTION"));
		   
		    // These two calls must stay after every setter, because _setId sets the modified flag
		    // again.
		    pPermissionType.setTransient(false);
            pPermissionType.setModified(false);
		} catch (Exception e) {
		    throw new LoggableException(e);
		}
	}

    /** Stub to satisfy the IPersistBroker interface.
     * @param pStmt 
     */
    @Override
    public void delete(Map pStmt) {
    }


    /**
     * Delete the passed in <code>IPersistable</code> from this persistence mechanism along
     * with any rows that depend on it.
     * <p>
     * For the base implementation of <code>PermissionType</code>, the following dependent 
     * tables need to be considered depending on the object being deleted:
     * <ul>
     * <li>ENTALLOWEDROLECONTEXTPERMTYPES - table where <code>PERMISSIONTYPEID</code> is the id
     * the <code>PersistentObject.getID()</code> of the <code>PermissionType</code> object being deleted,</li>
     * <li>ENTSECPERMISSIONS - table where <code>PERMISSIONTYPEID</code> is the id
     * the <code>PersistentObject.getID()</code> of the <code>PermissionType</code> object being deleted,</li>
     * <li>ENTSECPERMISSIONTYPES - table where <code>ID</code> is the id
     * the <code>PersistentObject.getID()</code> of the <code>PermissionType</code> object being deleted.</li>
     * </ul>
     * </p>
     * @param pPersistable The persistable object to be removed.
     * @param pLocks The locks held for the objects being deleted.
     */
    @Override
    public void delete(IPersistable pPersistable, Map pLocks) {
    	
        DBconnection  lConn    = null;    
        long          lId      = pPersistable.getId();
        String        lSQLDelete = null;
        PreparedStatement lPreparedDeleteAllowedRoleContextPermTypes = null;
        PreparedStatement lPreparedDeleteSecPermissions = null;
        PreparedStatement lPreparedDeleteSecPermissionTypes = null;
        
	    // A transient object has no rows to remove. As with persist, a missing lock makes this a
	    // silent no-op.
	    if (hasLock(pLocks, pPersistable) && !pPersistable.isTransient()) {
		    try {
		        lConn = new DBconnection("PermissionTypePersistBroker::delete(IPersistable, Map)");
		        // The three deletes share one transaction, so a failure in any of them rolls back
		        // all three.
		        lConn.getNativeConnection().beginTransaction(); // transaction to ensure the data in the dependent table
		        // are deleted
		        
		        // delete from dependent tables first
		        // ENTALLOWEDROLECONTEXTPERMTYPES
		        lSQLDelete = "DELETE FROM ENTALLOWEDROLECONTEXTPERMTYPES WHERE PERMISSIONTYPEID = ?";
		        lPreparedDeleteAllowedRoleContextPermTypes = 
		    			lConn.getNativeConnection().getConnection().prepareStatement(lSQLDelete);
		    	lPreparedDeleteAllowedRoleContextPermTypes.setLong(1, lId);
		    	doPreparedStatement(lPreparedDeleteAllowedRoleContextPermTypes);
		        
		    	// ENTSECPERMISSIONS
		        lSQLDelete = "DELETE FROM ENTSECPERMISSIONS WHERE PERMISSIONTYPEID = ?";
		        lPreparedDeleteSecPermissions = 
		    			lConn.getNativeConnection().getConnection().prepareStatement(lSQLDelete);
		        lPreparedDeleteSecPermissions.setLong(1, lId);
		    	doPreparedStatement(lPreparedDeleteSecPermissions);
		        
		        
		        // then finally delete from this table
		        lSQLDelete = "DELETE FROM ENTSECPERMISSIONTYPES WHERE ID = ?";
		        lPreparedDeleteSecPermissionTypes = 
		    			lConn.getNativeConnection().getConnection().prepareStatement(lSQLDelete);
		        lPreparedDeleteSecPermissionTypes.setLong(1, lId);
		        doPreparedStatement(lPreparedDeleteSecPermissionTypes);		      
		
		        lConn.getNativeConnection().commit();
		
		    } catch (Exception e) {
		        try {
		            lConn.getNativeConnection().rollback();
		        } catch (Exception ex) {
		    	    //ignore
		        }
		        throw new LoggableException(e);
		    } finally {
		        // Close failures are ignored, and the connection cleanup below runs regardless.
		        try {
		    	    if (lPreparedDeleteAllowedRoleContextPermTypes != null)
		    		    lPreparedDeleteAllowedRoleContextPermTypes.close();
		    	    if (lPreparedDeleteSecPermissions != null)
		    		    lPreparedDeleteSecPermissions.close();
		    	    if (lPreparedDeleteSecPermissionTypes != null)
		    		    lPreparedDeleteSecPermissionTypes.close();
		    	    
		    	    
		    	} catch (Exception pException) {
		    		// do nothing
		    	}
		    	if (lConn != null)
		    		lConn.cleanup();
		    }
	    }        
    }
    

}
