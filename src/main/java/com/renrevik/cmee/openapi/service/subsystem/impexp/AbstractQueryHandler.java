/*
 * Base for query parsers: a subclass turns a query string into a NormalizedQuery, using the
 * connection and user ID set beforehand.
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.db.DBconnection;
import com.renrevik.framework.exception.ImportExportException;

/**
 * Base class for handlers that parse a query into a NormalizedQuery.
 */

public abstract class AbstractQueryHandler {

	/**
	 * Stays -1 until setUserID is called.
	 */
	public long mUserID = -1;	
    
    protected DBconnection mConn = null;
    
    /**
     * The caller owns this connection; nothing here closes it.
     */
    public void setConnection(DBconnection pConn){
		mConn = pConn;
	}
	protected DBconnection getConnection(){
		return mConn;
	}
    
	public abstract NormalizedQuery parseQuery( String query ) throws ImportExportException;
	
	protected void setUserID(long pUserID) {
		mUserID = pUserID;
	}
	protected long getUserID() {
		return mUserID;
	}
	
}
