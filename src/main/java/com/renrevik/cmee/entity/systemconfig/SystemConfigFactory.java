package com.renrevik.cmee.entity.systemconfig;

import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>SystemConfigFactory</code> loads and saves the system's e-mail form letters
 * and their substitutions.
 *
 */

public class SystemConfigFactory
{
	/**
	 * The single instance is created when the class loads, and the private constructor keeps it
	 * the only one.
	 */
	private static SystemConfigFactory instance = new SystemConfigFactory();

	/**
	 * Gets static instance of factory.
	 */
	public static SystemConfigFactory getInstance()
	{
		return instance;
	}

	private SystemConfigFactory(){}

	
	/**
	 * Returns a list of <code>EmailMessage</code> objects pertaining to the system.
	 */
	public List getEmailMessages(DBconnection pConn)
	{
		DBcursorEx cursor = null;
		List ret = new ArrayList();
		
		try
		{
			cursor = pConn.getNewCursor("1");
			String sql = "";
			boolean rcBool = false;
			
			// Letters are ordered by display name ignoring case. The lowercased display name is
			// also selected but never read.
			sql = "select id, activestatus, name, displayname, subject, mailfrom, message,  description, {fn LCASE(displayname)} " +
				  "from formletters order by {fn LCASE(displayname)}";
			rcBool = cursor.doSelect(sql);

			// If the select fails, the loop is skipped and an empty list is returned. Any
			// exception is logged, and the rows gathered so far are still returned.
			while (rcBool && cursor.fetch())
			{
				long id = cursor.getLong("id");
				int activeStatus = cursor.getInt("activestatus");
				String name = cursor.getString("name");
				String displayName = cursor.getString("displayname");
				String subject = cursor.getString("subject");
				String mailfrom = cursor.getString("mailfrom");
				String message = cursor.getString("message");
				String description = cursor.getString("description");

				// Each letter runs its own substitution query by name. Note that the constructor
				// takes description before subject.
				ret.add(new EmailMessage(id, activeStatus, name, displayName, description, subject,
						mailfrom, message, getSubstitutions(pConn, name)));
			}
		}
		catch(Exception e)  { DebugLog.getInstance().printStackTrace(e); }
		finally
		{
			if(cursor != null) {cursor.cleanup();}
		}

		return ret;
	}

	/**
	 * Returns an empty array, never null, when nothing matches or the query fails. It matches on
	 * the letter name, not the id.
	 */
	private EmailMessageSubstitution[] getSubstitutions(DBconnection pConn, String name)
	{
		DBcursorEx cursor = null;
		List substitutions = new ArrayList();
		
		try
		{
			cursor = pConn.getNewCursor("1");
			String sql = "";
			boolean rcBool = false;
			
			sql = "SELECT s.name AS subname, s.description FROM emailsubstitutions s, formlettersubstitutionindex i, formletters f ";
			sql += "WHERE f.id = i.formletterid AND s.id = i.substitutionid AND f.name = " + cursor.format(name);
			rcBool = cursor.doSelect(sql);

			while (rcBool && cursor.fetch())
				substitutions.add(new EmailMessageSubstitution(cursor.getString("subname"), cursor.getString("description")));
		}
		catch(Exception e)  { DebugLog.getInstance().printStackTrace(e); }
		finally
		{
			if(cursor != null) {cursor.cleanup();}
		}

		EmailMessageSubstitution [] subsArray = new EmailMessageSubstitution[substitutions.size()];
		substitutions.toArray(subsArray);
		return subsArray;
	}
	
	/**
	 * Saves updates to an <code>EmailMessage</code>.
	 * @param message the message that contains updates.
	 * @return true if the updates made it to the data model.
	 */
	public boolean saveEmailMessage(DBconnection pConn, EmailMessage message)
	{
		boolean ret = false;
		
		DBcursorEx cursor = null;
		
		try
		{
			cursor = pConn.getNewCursor("1");
			String sql = "";

			long id = message.getID();
			// An id of -1 marks an unsaved message. A bare row is inserted under a new id so that
			// the update below always has a row to fill. The new id is set on message, so a later
			// save updates this row.
			if(id == -1L) // then this is a new message that wasn't saved before, so insert it and get the ID
			{
				id = pConn.getNextID("FORMLETTERS");

				sql = "insert into FORMLETTERS (id) values (" + cursor.format(id) + ")";
				
				cursor.doSQL(sql);
				message.setID(id);
			}
			
			// The insert cursor is released before it is replaced, because finally only cleans up
			// the last cursor.
			if(cursor != null)
				cursor.cleanup();

			// Display name and description are not written by this update.
			sql = "update formletters set name=?, subject=?, mailfrom=?, activestatus=?, message=? where id=?";
			
			cursor = pConn.getNativeConnection().prepareCursor(sql);
			
			cursor.setString(1, message.getDatabaseName());
			cursor.setString(2, message.getSubject());
			cursor.setString(3, message.getMailFrom());
			cursor.setLong(4, message.getActiveStatus());
			cursor.setString(5, message.getMessage());
			cursor.setLong(6, id);

			cursor.doSQL();
			// This is reached only when the insert, if any, and the update both ran without an
			// exception.
			ret = true;
		}
		catch(Exception e)  { DebugLog.getInstance().printStackTrace(e); }
		finally
		{
			if(cursor != null)
				cursor.cleanup();
		}

		return ret;
	}
}
