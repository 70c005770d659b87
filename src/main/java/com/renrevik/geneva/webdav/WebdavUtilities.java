/*
 * Looks up who holds an open lock on a WebDAV resource: it selects the userid from genwebdavlocks
 * for the numeric id and the resource path where unlockdate is null, then loads that user through
 * GenevaUserFactory. Each lockedBy call opens its own connection and cursor and releases both in
 * finally, nulling the fields so the next call starts fresh.
 */
package com.renrevik.geneva.webdav;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.geneva.authorize.GenevaUser;
import com.renrevik.geneva.authorize.GenevaUserFactory;
import com.renrevik.geneva.util.GenevaResources;

import org.apache.webdav.lib.WebdavResource;

public class WebdavUtilities {


	DBconnection conn = null;
	DBcursorEx cursor = null;
	
	public WebdavUtilities() {		
	}
	
	public GenevaUser lockedBy(String webdavid, WebdavResource resource) throws Exception {	
	
		try {
			if ( conn == null ) {
				conn = new DBconnection(this.getClass().getName(), GenevaResources.get("db.owner", "geneva"));
			}
			if ( cursor == null ) {
				cursor = conn.getNewCursor("WebdavXMLLock");
			}
			// the id is parsed as a number so it cannot alter the statement
			String sql = "select userid from genwebdavlocks where webdavid = "+Long.parseLong(webdavid)+" and filepath = "+cursor.format(resource.getPath())+" and unlockdate is null";
			// No matching open lock gives null, not an exception.
			if ( !cursor.selectOne(sql) ) {
				return null;
			}
			return (GenevaUser) GenevaUserFactory.getInstance().get(cursor.getLong("userid"));
		} catch (Throwable e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (cursor != null) {
		    	cursor.cleanup();
		    	cursor = null;
		    }
				
			if ( conn != null ) {
				conn.cleanup();
				conn = null;
			}
		}
	}
	
	public void cleanup() {
		if ( cursor != null ) {
			cursor.cleanup();
		} 
		if ( conn != null ) {
			conn.cleanup();
		}
	}
}
