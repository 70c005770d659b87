package com.renrevik.geneva.rbac.base;

import com.renrevik.geneva.rbac.base.sandbox.ISandbox;

import java.sql.PreparedStatement;
import java.util.Map;

/**
 * Provides useful DB functions
 *
 */
public abstract class DBAccessPersistBroker implements IPersistBroker
{
	protected ISandbox mSandbox;
	protected String mUserName;
	
	//package-private constructor without a sandbox
	DBAccessPersistBroker()
	{
		this(null);	
	}
	/**
	 * Constructor for DBAccessPersistBroker
	 */
	public DBAccessPersistBroker(ISandbox pSandbox)
	{
		super();
		
		try
		{
			mSandbox = pSandbox;
			mUserName = getUserName();
		}
		catch(Exception e)
		{
			throw new RuntimeException(e.getMessage());	
		}
	}


	// @return String the user name used for database access
	private String getUserName()
	{
		return "RBAC";
	}



	/**
	 * @see com.renrevik.geneva.rbac.base.IPersistBroker#persist(IPersistable, Map)
	 */
	public abstract void persist(IPersistable pPersistable, Map pLocks);

	
	public void persist(Map pLocks)
	{
	}

	
	/**
	 * @see com.renrevik.geneva.rbac.base.IPersistBroker#retrieveAll()
	 */
	public abstract void retrieveAll();	
	
	
	/**
	 * @see com.renrevik.geneva.rbac.base.IPersistBroker#delete(IPersistable, Map)
	 */
	public abstract void delete(IPersistable pPersistable, Map pLocks);

	
	public abstract void delete(Map pLocks);


	/**
	 * @see com.renrevik.geneva.rbac.base.IPersistBroker#retrieve(long)
	 */
	public abstract IPersistable retrieve(long pId);
	
	
	/**
	 * @see com.renrevik.geneva.rbac.base.IPersistBroker#retrieve(String)
	 */
	public abstract IPersistable retrieve(String pIdentifier);

	//this executes the statement, and handles close too
	/**
	 * Method doPreparedStatement.
	 * @param pPreparedStatement
	 */
	protected void doPreparedStatement(PreparedStatement pPreparedStatement)
	{
	   doPreparedStatement(pPreparedStatement, true);
	}

	/**
	 * Method doPreparedStatement.
	 * @param pPreparedStatement
	 */
	protected void doPreparedStatement(PreparedStatement pPreparedStatement, boolean pCloseStatement)
	{
		try
		{
			pPreparedStatement.execute();

			if(pCloseStatement)
			{
				pPreparedStatement.close();								
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if(pCloseStatement)
			{
				try
				{
					pPreparedStatement.close();
				}
				catch (Exception lCloseException)
				{
				}
			}
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Method hasLock.
	 * @param pLocks
	 * @param pPersistable
	 * @return boolean true = I hold the lock, false = I do not hold the lock
	 */
	protected boolean hasLock(Map pLocks, IPersistable pPersistable)
	{
		boolean lHasLock = false;
		
		//no locks mean we don't send them in
		if(pLocks == null)
		{
			lHasLock = true;
		}
		else
		{
			if(pLocks.containsKey(pPersistable) == true)
			{
				lHasLock = true;				
			}	
		}
		
		return lHasLock;	
	}
	
	protected String getFullyQualifiedRoleTypeName(long pRoleId)
	{
		RoleType lRoleType = mSandbox.getRoleTypeById(pRoleId);
		
		//not found, retry the lookup with the flag set to false
		if(lRoleType == null)
		{
			lRoleType = mSandbox.getRoleTypeById(pRoleId, false);									
		}
		
		if(lRoleType != null)
		{
			return lRoleType.getName();
		}
		else
		{
			throw new RuntimeException("Unable to load RoleType Id[" + pRoleId + "]");
		}
	}
	
	public void setSandbox(ISandbox pSandbox)
	{
		mSandbox = pSandbox;
	}
}
