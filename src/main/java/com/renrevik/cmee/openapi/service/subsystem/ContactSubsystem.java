package com.renrevik.cmee.openapi.service.subsystem;

import com.renrevik.cmee.entity.asset.Contact;
import com.renrevik.cmee.factory.ContactFactory;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.cmee.openapi.query.ContactCriteria;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.framework.exception.OpenAPIException;

/**
	* This class is the subservice for the Contact entity.
	*/
public class ContactSubsystem extends SubsystemBase {
	
	
	
  /*****************************************************************
    
  	instance variables
    
  ******************************************************************/
	ContactFactory					contactFactory = null;
	
	protected static ContactSubsystem	mInstance	= null;
	
	/*****************************************************************
		constructor	
	******************************************************************/
	public static synchronized ContactSubsystem getInstance () {
		if (mInstance == null) {
			mInstance = new ContactSubsystem ();
		}
		return mInstance;
	}
	
	private ContactSubsystem () { 
		contactFactory = ContactFactory.getInstance ();
	}
	
	
  
  /*************************************************************

    OPERATIONS - This section of the file contains all of the
    operations that would be exposed to the client

 *************************************************************/
 
public Contact contactCreate ( AuthTokenBean pAuthToken, String pName ) throws OpenAPIException
  {
          
     	
		DBconnection	lConn = null;
		Contact			lRet  = null;
     	   
		// get db connection from the auth token
		try {
			// validate the auth token, set the connection
			lConn = getConnection ( pAuthToken );
			
			// 
			// set the parameters of the item to create
			//
			Contact	lContact = new Contact();
			lContact.setName ( pName );
			
			
			// start the transaction
			beginTransaction ( lConn );
		
			lRet = contactFactory.save( lConn, lContact );
			//commit the changes to the repository.
			commit( lConn );
			
		} catch (Exception e)	{
			// if an exception is caught it is logged and rethrown with an error number
			DebugLog.getInstance().printStackTrace(e);
			
			throw new OpenAPIException( OAPIMessages.ERR_CONTACT_CANNOT_CREATE , e);

		}	finally {
			cleanupConnection( lConn );
		}
		return lRet;
  }
  
  
  
public Contact contactRead ( AuthTokenBean pAuthToken, long pID )
  	throws com.renrevik.framework.exception.OpenAPIException 
  {
    
     	
		DBconnection	lConn = null;
    
		// get db connection from the auth token
		try {
			// authenticate the provided token.
			lConn = getConnection ( pAuthToken );
			
			return contactFactory.get( lConn, pID);
    		
		} catch (Exception e)	{
			// if an exception is caught it is logged and rethrown with an error number
			DebugLog.getInstance().printStackTrace(e);
			
			throw new OpenAPIException( OAPIMessages.ERR_CONTACT_CANNOT_READ , e);

		}	finally {
			cleanupConnection( lConn );
		}
  }
  
public Contact contactUpdate(AuthTokenBean pAuthToken, Contact pContact) 
  	throws com.renrevik.framework.exception.OpenAPIException 
  {	
	  DBconnection			lConn	= null;
		Contact					lRet	  	= null;
   	// get db connection from the auth token
		try {
						
			// authenticate the provided token.
			// validate the auth token, set the connection
			lConn = getConnection ( pAuthToken );
			
			// start the transaction
			beginTransaction ( lConn );
			
			// save the entity 
			lRet = contactFactory.save ( lConn, pContact );
			
			// commit 
			commit ( lConn );
			
    		
		} catch (Exception e)	{
			// if an exception is caught it is logged and rethrown with an error number
			DebugLog.getInstance().printStackTrace(e);
			
			throw new OpenAPIException( OAPIMessages.ERR_CONTACT_CANNOT_UPDATE , e);

		}	finally {
			cleanupConnection( lConn );
		} 
		
		return lRet; 
  }
  
  public void contactDelete(AuthTokenBean pAuthToken, long pID)
  	throws com.renrevik.framework.exception.OpenAPIException 
  {
  	DBconnection	lConn = null;
    
		// get db connection from the auth token
		try {	
			// authenticate the provided token.
			// validate the auth token, set the connection
			lConn = getConnection ( pAuthToken );
			
			// start the transaction
			beginTransaction ( lConn );
			
			// delete the entity 
			contactFactory.delete ( lConn, pID );
			
			// commit 
			commit ( lConn );
			
    	} 
    catch ( Exception e ) {
			// if an exception is caught it is logged and rethrown with an error number
			DebugLog.getInstance().printStackTrace ( e );
			
			throw new OpenAPIException ( 7701 , e );
		} 
    finally {
			cleanupConnection( lConn );
		}
  }
  
public Contact[] contactQuery ( AuthTokenBean pAuthToken, ContactCriteria pQuery )
  	throws com.renrevik.framework.exception.OpenAPIException 
  {
		
		
		DBconnection lConn = null;
    
		// get db connection from the auth token
		try {
			// validate the auth token, set the connection
			lConn = getConnection ( pAuthToken );
			
			return  contactFactory.find( lConn, pQuery.getNameCriteria(), false, false );
    		
		} catch (Exception e)	{
			// if an exception is caught it is logged and rethrown with an error number
			DebugLog.getInstance().printStackTrace(e);
			
			throw new OpenAPIException( OAPIMessages.ERR_CONTACT_CANNOT_QUERY , e);

		}	finally {
			cleanupConnection( lConn );
		}
  }
  
  
   
  
} 

/*****************************************************************
	
		End ContactSubservice
		
******************************************************************/
