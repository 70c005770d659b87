package com.renrevik.enterprise.license;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.exception.LoggableException;

/**
 * Reads and writes entapplications rows through a connection the caller supplies. It keeps no
 * per-call state, so one shared instance serves every caller.
 */
public class ApplicationFactory
{
	private static ApplicationFactory instance;

	private ApplicationFactory()
	{
	}

	/**
	 * Gets the singleton instance of the factory.
	 */
	public static synchronized ApplicationFactory getInstance() throws LoggableException
	{
		if (instance == null)
			instance = new ApplicationFactory();
		return instance;
	}


/**
 *
 * Loads an application from the database based on application ID.
 * Returns null if the application ID does not exist in the database.
 *
 */
public IApplication load(DBconnection conn, long id) throws LoggableException
{
	Application	application = null;
	DBcursorEx	cursor = null;

	try
		{
		// No transaction handling, code is stand-alone

		cursor = conn.getNewCursor("ApplicationFactory.load()");
		// When no row matches, selectOne returns false and application stays null, which is the
		// documented not-found result.
		if (cursor.selectOne("SELECT id, shortname, displayname FROM entapplications WHERE id="+cursor.format(id)))
			{	
			application = new Application();
			application.setID(cursor.getLong("id"));
			application.setShortname(cursor.getString("shortname"));
			application.setDisplayname(cursor.getString("displayname"));
			}
		}
	catch (Exception e)
		{
		// Any failure, SQL errors included, is logged here once and then rethrown wrapped, so
		// callers receive an exception that has already been logged.
		LoggableException le = new LoggableException(e);
		le.log();
		throw le;
		}
	finally
		{
		// If getNewCursor throws, cursor is still null, so cleanup is skipped.
		if (cursor != null)
			 cursor.cleanup();
		}

	return application;
}



////////////////////////////////////////////////////////////////////////////


/**
 *
 * Save an application to the database.  If its new, then create entry, update if not.
 * Save a application object.  If the application does not have an ID an ID will be 
 * assigned.  If the application already has an ID the object will just be saved.  The
 * object returned will have an assigned ID.
 */
public IApplication save(DBconnection conn, IApplication application) throws LoggableException
{
	DBcursorEx cursor = null;     // database cursor

	try
		{
		cursor = conn.getNewCursor("ApplicationFactory.save()");
	
		// An ID of 0 marks an unsaved record. A fresh ID is set on the caller's own object only
		// once the INSERT succeeds.
		if (application.getID() == 0)
			{
			StringBuffer	sql = new StringBuffer();;

			//generate an id for this record
			long newID = conn.getNextID("ENTAPPLICATIONS");

			//insert the new application record
			sql = new StringBuffer();
			sql.append("INSERT INTO entapplications (id, shortname, displayname) VALUES (");
			sql.append(cursor.format(newID));
			sql.append(",");
			sql.append(cursor.format(application.getShortname()));
			sql.append(",");
			sql.append(cursor.format(application.getDisplayname()));
			sql.append(")");
			cursor.doSQL(sql.toString());
			application.setID(newID);
			}	
		
		//update the application record
		StringBuffer sql = new StringBuffer();
		sql.append("update entapplications set ");
		sql.append("shortname=");
		sql.append(cursor.format(application.getShortname()));
		sql.append(",");
		sql.append("displayname=");
		sql.append(cursor.format(application.getDisplayname()));
		sql.append(" WHERE id=");
		sql.append(cursor.format(application.getID()));
		cursor.doSQL(sql.toString());

		} 
	catch (Exception e)
		{
		LoggableException le = new LoggableException(e);
		le.log();
		throw le;
		}
	finally
		{
		if (cursor != null)
			cursor.cleanup();
		}

	// The same object that was passed in, now holding its assigned ID.
	return application;
}

}
