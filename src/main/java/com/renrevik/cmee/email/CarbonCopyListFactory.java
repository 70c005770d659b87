package com.renrevik.cmee.email;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.secureuser.SecUserFactory;
import com.renrevik.exception.LoggableException;
import com.renrevik.log4j.Category;
import com.renrevik.registry.savedsearch.SavedSearchFactory;

import java.util.Iterator;
import java.util.Set;

/**
 * Reads and writes per-user CC lists in USERCARBONCOPYEMAILLINK. Each row is keyed by the owning
 * user's id and holds either a CC user id with a null address, or an address with a null CC user
 * id.
 */
public class CarbonCopyListFactory 
{
	protected static String CC_USER_TABLE = "USERCARBONCOPYEMAILLINK";
	protected static String CC_USERID = "ccuserid";
	protected static String CC_EMAILADDR = "ccemailaddress";
	protected static String USERID = "userid";
	public static int MAX_EMAILS = 20;
	protected static CarbonCopyListFactory instance = new CarbonCopyListFactory();
	protected static Category log = Category.getInstance(SavedSearchFactory.class);
	
	
	/**
	 * Gets the instance of CarbonCopyListFactory
	 * 
	 * @return CarbonCopyListFactory The instance of the Carbon Copy List factory
	 */
	public static CarbonCopyListFactory getInstance()
	{
		return instance;
	}
	
	/**
	 * Saves the CarbonCopyList records to the database
	 * 
	 * @param pConn DBconnection The connection to the database
	 * @param pList CarbonCopyList The list to be saved
	 * @param pSecUserID long The user id
	 * @throws Exception
	 */
	public void save(DBconnection pConn, CarbonCopyList pList, long pSecUserID) throws Exception
	{
		try
		{
			// The user is loaded first so that the ISecUser overload can use its id, and its
			// address in the error message.
			save( pConn, pList, SecUserFactory.getInstance().load(pConn, pSecUserID, false ) );
		}
		catch(Exception pEx)
		{
			throw pEx;
		}
	}

	/**
	 * Saves the CarbonCopy list to the database
	 * 
	 * @param conn DBconnection The connection to the database
	 * @param pList CarbonCopyList The list of emails to save
	 * @param pUser ISecUser The user to associate the list with
	 * @throws Exception
	 */
	public void save(DBconnection conn, CarbonCopyList pList, ISecUser pUser) throws Exception
	{
		DBcursorEx lCursor = null;		
		DBcursorEx deleteCursor = null;		
		DBcursorEx updateUserCursor = null;		
		DBcursorEx updateEmailCursor = null;		
		
		 try 
		 {
			 	lCursor = conn.getNewCursor();
			 	
				// Saving replaces the whole list. All rows for the owner are deleted before the
				// current sets are inserted, so an entry removed from the list is gone after the
				// save, and an empty list leaves no rows.
				String lDeleteSQL = "delete from " + CC_USER_TABLE + " where " + USERID + "=?";
				deleteCursor = conn.getNativeConnection().prepareCursor( lDeleteSQL );
				deleteCursor.setLong(1,pUser.getID());
				deleteCursor.doSQL();
				
				// The owner id is formatted into the SQL text. Only the CC user id is bound for
				// each row.
				String lUpdateUserSQL = "insert into " + CC_USER_TABLE + " (" + USERID + ", " + CC_USERID + ", " + CC_EMAILADDR + ") values (" + lCursor.format(pUser.getID()) + ", ?, null)";
				updateUserCursor = conn.getNativeConnection().prepareCursor( lUpdateUserSQL );
				
				Set lUserSet = pList.getUserSet();
			
				Iterator it = lUserSet.iterator();
				while( it.hasNext() )
				{
					ISecUser lUser = (ISecUser) it.next();
					updateUserCursor.setLong(1,lUser.getID() );
					updateUserCursor.doSQL();
				}				
				String lUpdateEmailSQL = "insert into " + CC_USER_TABLE + " (" + USERID + ", " + CC_USERID + ", " + CC_EMAILADDR + ") values (" + lCursor.format(pUser.getID()) + ", null, ?)";
				updateEmailCursor = conn.getNativeConnection().prepareCursor( lUpdateEmailSQL );
				
				Set lEmailSet = pList.getEmailSet();
				
				Iterator emailIt = lEmailSet.iterator();
				while( emailIt.hasNext() )
				{
					String lEmail = (String) emailIt.next();
					updateEmailCursor.setString(1,lEmail );
					updateEmailCursor.doSQL();
				}
		
		 }
		 catch (Exception e) 
		 {
				// Any failure is wrapped, logged and rethrown. The finally block still cleans up
				// every cursor that was opened.
				LoggableException le = new LoggableException("CarbonCopyList: Unable to save Carbon Copy List for user " + pUser.getEmailAddress() , e);
				le.log();
				e.printStackTrace();
				throw le;
		 } 
		 finally 
		 { 
				if ( lCursor != null ) lCursor.cleanup();
				if ( deleteCursor != null ) deleteCursor.cleanup();
				if ( updateUserCursor != null ) updateUserCursor.cleanup();
				if ( updateEmailCursor != null ) updateEmailCursor.cleanup();
		 }
	}
	
	/**
	 * Loads the Carbon Copy List object by its associated user id.
	 * 
	 * @param pConn DBconnection The connection to the database
	 * @param pSecUserID long the user id
	 * @return CarbonCopyList The CarbonCopyList that is associated with the given user id
	 */
	public CarbonCopyList load(DBconnection pConn, long pSecUserID) throws Exception
	{
		ISecUser lUser = SecUserFactory.getInstance().load(pConn, pSecUserID, false);
		
		return load( pConn, lUser );
	}
	
	/**
	 * Loads the Carbon Copy List object by its associated user.
	 * 
	 * @param conn DBconnection The connection to the database
	 * @param pUser ISecUser the user
	 * @return CarbonCopyList The CarbonCopyList that is associated with the given user
	 */
	public CarbonCopyList load(DBconnection conn, ISecUser pUser) throws Exception
	{
		// A null user is rejected before any query runs.
		if(pUser == null)
		{
			LoggableException le = new LoggableException("User passed in is null");
			le.log();
			throw le;
		}

		DBcursorEx lCursor = null;		
		CarbonCopyList lCarbonCopyList = new CarbonCopyList();
		
		 try 
		 {
				String lSelectSQL = "select " + CC_USERID + ", " + CC_EMAILADDR + " from " + CC_USER_TABLE + " where " + USERID + "=?";
				lCursor = conn.getNativeConnection().prepareCursor( lSelectSQL );
				lCursor.setLong(1,pUser.getID() );
		
				boolean rc = lCursor.doSelect();
				while (rc && lCursor.fetch()) 
				{
					long lUserID = lCursor.getLong(CC_USERID);
					String lEmailAddress = lCursor.getString(CC_EMAILADDR);
					
					// A row with a positive CC user id becomes a user. Any other row counts as a
					// plain address and is skipped when the address is null.
					if( lUserID > 0 )
					{
						ISecUser lUser = null;
						
						try
						{
							// A user that fails to load is logged and skipped so the rest of the
							// list still loads. A null result is skipped without logging.
							lUser = SecUserFactory.getInstance().load( conn, lUserID, true );
							
							if( lUser != null )
								lCarbonCopyList.getUserSet().add( lUser );
								
						}
						catch(Exception pEx)
						{
							LoggableException le = new LoggableException("Unable to load user id" + lUserID, pEx);
							le.log();
						}
					}
					else
					{
						if( lEmailAddress != null  )
							lCarbonCopyList.getEmailSet().add( lEmailAddress );
					}
				}
		
		 }
		 catch (Exception e) 
		 {
				LoggableException le = new LoggableException("CarbonCopyList: Unable to save Carbon Copy List for user " + (pUser == null ? "(user is null)" : pUser.getEmailAddress()), e);
				le.log();
				throw le;
		 } 
		 finally 
		 { 
				if ( lCursor != null ) lCursor.cleanup();
		 }
		 
		 return lCarbonCopyList;
	}
	
}
