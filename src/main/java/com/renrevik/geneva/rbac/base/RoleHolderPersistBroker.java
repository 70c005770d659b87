/*
 * Loads and saves the links between security users and role types kept in ENTSECUSERROLETYPES,
 * filling RoleHolder objects held in the broker's sandbox. Each retrieve path finds the holder in
 * the sandbox or creates it, adds every linked role type through _addRoleType, then clears the
 * modified flag. Persisting replaces a holder's rows inside one transaction by deleting all rows
 * for the user and then inserting one row per held role type. Both steps run only when
 * hasLock(pLocks, pPersistable) returns true; delete runs the delete step alone in its own
 * transaction.
 */
package com.renrevik.geneva.rbac.base;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.geneva.rbac.base.sandbox.ISandbox;

import java.sql.Date;
import java.util.Iterator;
import java.util.Map;

public class RoleHolderPersistBroker extends DBAccessPersistBroker
{
	/**
	 * Callers append a WHERE clause on ENTSECUSERS.ID or ENTSECUSERS.USERNAME to pick one user.
	 */
	public final String SQL_SELECT_USER = "SELECT USERNAME, ID FROM ENTSECUSERS";
	
	/**
	 * The join already carries a WHERE clause, so narrowing queries must append with AND.
	 * Unfiltered, it yields one row per user and role-type pair.
	 */
	public final String SQL_SELECT_USER_ROLETYPES = "SELECT ENTSECUSERROLETYPES.SECUSERID AS SECUSERID, ENTSECUSERS.USERNAME AS USERNAME, ENTSECUSERROLETYPES.ROLETYPEID AS ROLETYPEID FROM ENTSECUSERROLETYPES, ENTSECUSERS WHERE ENTSECUSERS.ID = ENTSECUSERROLETYPES.SECUSERID";

	RoleHolderPersistBroker()
	{}
	
	/**
	 * Constructor
	 * @param pSandbox
	 */
	public RoleHolderPersistBroker(ISandbox pSandbox)
	{
		super(pSandbox);
	}
	
	/**
	 * Persist modified/created roleholders. All the records will be deleted, then
	 * the updates will be inserted.
	 */
	@Override
	public void persist(IPersistable pPersistable, Map pLocks)
	{
		DBconnection lConn = null;
			
		try
		{
			lConn = new DBconnection("RoleHolderPersistBroker::persist");
			// The transaction starts before the delete so that the delete and the insert commit
			// together. If the insert fails, the rollback restores the old rows instead of leaving
			// the user with none.
			lConn.getNativeConnection().beginTransaction();
		
			deleteRoleTypeToUserRecords(lConn, pPersistable, pLocks);
			createRoleTypeToUserRecords(lConn, pPersistable, pLocks);
			
			lConn.getNativeConnection().commit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			try
			{
				// Rollback errors are swallowed so that the original failure is the one reported
				// in the thrown RuntimeException.
				lConn.getNativeConnection().rollback();
			}
			catch (Exception e2)
			{	
				// do nothing.
			}
			throw new RuntimeException(getClass().getName() + "::persist - " + e.getMessage());
		}
		finally
		{
			if (lConn!=null) lConn.cleanup();
		}		
	}
	
	@Override
	public void persist(Map pMap)
	{
		//not implemented.
	}
	
	/**
	 * Retrieve All Existing RoleHolders.
	 * 
	 */
	@Override
	public void retrieveAll()
	{
		DBconnection lConn = null;
		DBcursorEx lCursor = null;		
		
		String lSQLSelect = null;
		
		boolean lStatus = false;
		
		try
		{
			lConn = new DBconnection("RoleHolderPersistBroker::retrieveAll()");

			lSQLSelect = SQL_SELECT_USER_ROLETYPES;

			lCursor = lConn.getNativeConnection().prepareCursor(lSQLSelect);
			
			lStatus = lCursor.doSelect();

			RoleHolder lRoleHolder = null;
			
			while (lStatus && lCursor.fetch())
			{
				long lId = lCursor.getLong("SECUSERID");
				
				// A user with three role types appears in three rows. The first row creates the
				// holder, and the second and third find that same holder in the sandbox and add to
				// it.
				lRoleHolder = (RoleHolder) mSandbox.getRoleHolder(lId, true);
				if (lRoleHolder==null)
				{
					lRoleHolder = (RoleHolder) mSandbox.createRoleHolder(lId);
				}
				
				// _addRoleType sets mOverride around addRoleType, which throws
				// NoSuchRoleTypeException when the sandbox has no role type of that name.
				// addRoleType also marks the holder modified, so the flag is reset after each add
				// to keep loaded data from looking like a pending change.
				lRoleHolder._addRoleType(getFullyQualifiedRoleTypeName(lCursor.getLong("ROLETYPEID")));
				lRoleHolder.setModified(false);		
			}		
		}
		catch(Exception e)
		{
			throw new RuntimeException("RoleHolderPersistBroker::retrieveAll [" + e.getMessage() + "]");
		}
		finally
		{
			if (lCursor!=null) lCursor.cleanup();
			if (lConn!=null) lConn.cleanup();
		}		
	}
	
	/**
	 * Not implemented.
	 */
	@Override
	public void delete(Map pMap)
	{

	}	
	
	/**
	 * Retrieve the RoleHolder by ID.
	 */
	@Override
	public IPersistable retrieve(long pId)
	{
		DBconnection lConn = null;
		DBcursorEx lUserCursor = null;
		DBcursorEx lUserRoleTypesCursor = null;		
		
		RoleHolder lRoleHolder = null;
		
		String lSQLSelect_User_RoleTypes = null;
		
		boolean lStatus = false;
		
		try
		{
			lConn = new DBconnection("RoleHolderPersistBroker::retrieve(long)");

			// SELECT USERNAME, ID FROM ENTSECUSERS WHERE ENTSECUSERS.ID = ?
			lUserCursor = lConn.getNativeConnection().prepareCursor(SQL_SELECT_USER + " WHERE ENTSECUSERS.ID = ?");
			
			lUserCursor.setLong(1, pId);
			
			lStatus = lUserCursor.doSelect();
			
			// A holder is built only when the user row exists, so an unknown id returns null. A
			// user with no role-type rows still gets a holder, but it holds no role types.
			if (lStatus && lUserCursor.fetch())
			{
				long lId = lUserCursor.getLong("ID");
				
				lRoleHolder = (RoleHolder) mSandbox.getRoleHolder(lId, true);
				if (lRoleHolder==null) lRoleHolder = (RoleHolder) mSandbox.createRoleHolder(lId);
				
				// AND is used here because the join query already has a WHERE clause.
				lSQLSelect_User_RoleTypes = SQL_SELECT_USER_ROLETYPES + " AND ENTSECUSERS.ID = ?";
				lUserRoleTypesCursor = lConn.getNativeConnection().prepareCursor(lSQLSelect_User_RoleTypes);
				lUserRoleTypesCursor.setLong(1, pId);			
				lStatus = lUserRoleTypesCursor.doSelect();
				while (lStatus && lUserRoleTypesCursor.fetch())
				{
					lId = lUserRoleTypesCursor.getLong("SECUSERID");			
					lRoleHolder._addRoleType(getFullyQualifiedRoleTypeName(lUserRoleTypesCursor.getLong("ROLETYPEID")));
					lRoleHolder.setModified(false);
				}				
				
			}

		}
		catch(Exception e)
		{
			throw new RuntimeException("PermissionTypePersistBroker::retrieve(long=" + pId + ") [" + e.getMessage() + "]");
		}
		finally
		{
			if (lUserCursor!=null) lUserCursor.cleanup();
			if (lUserRoleTypesCursor!=null) lUserRoleTypesCursor.cleanup();
			if (lConn!=null) lConn.cleanup();
		}
		return lRoleHolder;			
	}

	/**
	 * Retrieve the RoleHolder by user name.
	 */
	@Override
	public IPersistable retrieve(String pIdentifier)
	{
		DBconnection lConn = null;
		DBcursorEx lUserCursor = null;
		DBcursorEx lUserRoleTypesCursor = null;		
		
		RoleHolder lRoleHolder = null;
		String lSQLSelect = null;
		
		boolean lStatus = false;
		
		try
		{
			lConn = new DBconnection("RoleHolderPersistBroker::retrieve(String)");

			// SELECT USERNAME, ID FROM ENTSECUSERS WHERE ENTSECUSERS.USERNAME = ?
			lUserCursor = lConn.getNativeConnection().prepareCursor(SQL_SELECT_USER + " WHERE ENTSECUSERS.USERNAME = ?");
			
			lUserCursor.setString(1, pIdentifier);
			
			lStatus = lUserCursor.doSelect();
			
			if (lStatus && lUserCursor.fetch())
			{
				// The name is resolved to the numeric ID, because the sandbox keys holders by ID.
				long lId = lUserCursor.getLong("ID");
				
				lRoleHolder = (RoleHolder) mSandbox.getRoleHolder(lId, true);
				if (lRoleHolder==null) lRoleHolder = (RoleHolder) mSandbox.createRoleHolder(lId);
				
				lSQLSelect = SQL_SELECT_USER_ROLETYPES + " AND ENTSECUSERS.USERNAME = ?";
				lUserRoleTypesCursor = lConn.getNativeConnection().prepareCursor(lSQLSelect);
				// The role-type query filters by user name again rather than by the ID just read.
				lUserRoleTypesCursor.setString(1, pIdentifier);				
				lStatus = lUserRoleTypesCursor.doSelect();
				while (lStatus && lUserRoleTypesCursor.fetch())
				{
					lRoleHolder._addRoleType(getFullyQualifiedRoleTypeName(lUserRoleTypesCursor.getLong("ROLETYPEID")));
					lRoleHolder.setModified(false);
				}				
				
			}

		}
		catch(Exception e)
		{
			throw new RuntimeException("PermissionTypePersistBroker::retrieve(Sting=" + pIdentifier + ") [" + e.getMessage() + "]");
		}
		finally
		{
			if (lUserCursor!=null) lUserCursor.cleanup();
			if (lUserRoleTypesCursor!=null) lUserRoleTypesCursor.cleanup();
			if (lConn!=null) lConn.cleanup();
		}
		return lRoleHolder;			
	}

	
	/**
	 * Delete the roletype associations of the given roleholder.
	 */
	@Override
	public void delete(IPersistable pPersistable, Map pLocks)
	{
		DBconnection lConn = null;
		
		try
		{
			lConn = new DBconnection("RoleHolderPersistBroker::delete");
			lConn.getNativeConnection().beginTransaction();
			
			deleteRoleTypeToUserRecords(lConn, pPersistable, pLocks);
	
			lConn.getNativeConnection().commit();		
		}
		catch(Exception e)
		{
			// The failure is rolled back and reported to the caller.
			try
			{
				lConn.getNativeConnection().rollback();
			}
			catch (Exception e2)
			{	
				// do nothing.
			}
			throw new RuntimeException(getClass().getName() + "::delete - " + e.getMessage());
		}
		finally
		{
			if (lConn!=null) lConn.cleanup();
		}					
	}
	
	/**
	 * Delete the roletype assoications for the given roleholder.
	 * 
	 * @param pConn
	 * @param pPersistable
	 */
	private void deleteRoleTypeToUserRecords(DBconnection pConn, IPersistable pPersistable, Map pLocks)
	{
		DBcursorEx cursor = null;
		
		String lSQLDeleteAssocPermTypes = null;
			
		// delete all approved roles types.
		if (hasLock(pLocks,pPersistable))
		{
			// Every row for the user is removed, whatever changed. The insert step in persist
			// relies on this to act as a full replacement.
			lSQLDeleteAssocPermTypes = "DELETE FROM ENTSECUSERROLETYPES WHERE SECUSERID = ?";
			
			try
			{
				cursor = pConn.getNativeConnection().prepareCursor(lSQLDeleteAssocPermTypes);
				cursor.setLong(1, pPersistable.getId());			
				cursor.doSQL();			
			}
			catch(Exception e)
			{
				throw new RuntimeException(e.getMessage());
			}
			finally
			{
				if (cursor!=null) cursor.cleanup();
			}	
		}		
	}
	
	/**
	 * Create all roleType to user records for the given roleholder.
	 * 
	 * @param pConn
	 * @param pPersistable
	 * @param pLocks
	 */
	private void createRoleTypeToUserRecords(DBconnection pConn, IPersistable pPersistable, Map pLocks)
	{

		DBcursorEx cursor = null;
		
		String lSQLInsert = "INSERT INTO ENTSECUSERROLETYPES (ROLETYPEID, SECUSERID, CREATEDDATE, MODIFIEDDATE, CREATEDBY, MODIFIEDBY) VALUES (?,?,?,?,?,?)";
	
		Iterator lIteratorRoleTypes = null;
		RoleType lRoleType = null;
		// One timestamp is shared by every row of this call and fills both date columns. Because
		// rows are deleted and reinserted, CREATEDDATE is reset on each persist.
		Date lDate = new Date(System.currentTimeMillis());
		
		try
		{
			if (hasLock(pLocks,pPersistable))
			{
				// The statement is prepared once, and its six parameters are rebound for each role
				// type before each doSQL. pPersistable must be a RoleHolder, or the cast throws.
				cursor = pConn.getNativeConnection().prepareCursor(lSQLInsert);
				
				// getRoleTypes returns the held role types sorted by their natural order, so rows
				// are inserted in that order.
				lIteratorRoleTypes = ((RoleHolder) pPersistable).getRoleTypes();
				while (lIteratorRoleTypes.hasNext())
				{
					lRoleType = (RoleType) lIteratorRoleTypes.next();
					
					cursor.setLong(1, lRoleType.getId());
					cursor.setLong(2, pPersistable.getId());
					cursor.setDate(3, lDate);
					cursor.setDate(4, lDate);
					// mUserName comes from the base broker and is written as both creator and
					// modifier.
					cursor.setString(5, mUserName);
					cursor.setString(6, mUserName);
										
					cursor.doSQL();
				}	
			}			
		}
		catch(Exception e)
		{
			throw new RuntimeException(this.getClass().getName() + "::createRoleTypeToUserRecords - " + e.getMessage());
		}
		finally
		{
			if (cursor!=null) cursor.cleanup();
		}		
	}	
}
