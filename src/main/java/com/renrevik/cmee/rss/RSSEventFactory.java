/*
 * Stores RSSEvent rows in the RSSEVENTS table and reads them back, building SQL text with values
 * passed through the cursor's format method or appended as numbers. One shared instance comes from
 * getInstance, and every public method is synchronized on it, so calls through that instance run
 * one at a time. save checks the event, opens a cursor and picks the insert path when the GUID is
 * 0 or the update path otherwise; both paths write the database's current time as the publish date
 * and then read it back into the object. load and loadAllEvents turn each fetched row into an
 * event through parseRSSEvent, and the two delete methods remove a row by ID. Failures inside the
 * try blocks are printed and rethrown as LoggableException.
 */
package com.renrevik.cmee.rss;

import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.exception.LoggableException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class RSSEventFactory
{
    // There is only one instance of this class 
    protected static RSSEventFactory Instance = null;
    
    /**
     * Used in every statement here, but saveNewRSSEvent passes its own literal to getNextID, so
     * renaming the table does not change that key.
     */
    private static final String TABLE_NAME             = "RSSEVENTS";
    
    /**
     * Gets instance of this class
     *
     * @return instance of this class
     */
    public static synchronized RSSEventFactory getInstance()
    {
        // If we have no instance yet - create one
        if( Instance == null )
        {
            // The method is static synchronized, so two threads calling at once still produce a
            // single instance.
            Instance = new RSSEventFactory();
        }
        
        // Return the instance
        return Instance; 
    }
    
    /**
     * Save the RSSEvent object into the Database.
     * Inserts a new row when the GUID is 0, otherwise updates the existing row.
     *
     * @param pRssevent -  rss event object to be saved.
     *
     * @throws LoggableException  if the rss event is null or the database operation fails.
     * @throws IllegalArgumentException  if the title or description is null or empty.
     */
    public synchronized void save( DBconnection pConn, RSSEvent pRssevent )     
    {
        // A null event throws LoggableException, while the title and description checks below
        // throw IllegalArgumentException; all three run before any database work.
        if ( pRssevent == null )
            throw new LoggableException( "Illegal Argument encountered in the RSSEvent object: Object can not be null" );
            
        // equalsIgnoreCase with an empty string is true only for the empty string, so a title of
        // spaces passes this check.
        if ( pRssevent.getTitle() == null || pRssevent.getTitle().equalsIgnoreCase( "" ) )
            throw new IllegalArgumentException( "Illegal Argument encountered in the RSSEvent object: Title can not be null or empty" );
            
        if ( pRssevent.getDescription() == null || pRssevent.getDescription().equalsIgnoreCase( "" ) )
            throw new IllegalArgumentException( "Illegal Argument encountered in the RSSEvent object: Description can not be null or empty" );
            
        
        DBcursorEx   lCursor     = null;
        PreparedStatement lPs         = null;
        StringBuffer lSql        = new StringBuffer();
        boolean      lRC         = false;   
        try
        {
            // The cursor is handed to one of the two helpers, which also call cleanup on it in
            // their own finally blocks.
            lCursor = pConn.getNewCursor();
            
        	// GUID 0 marks an event not yet stored: a new RSSEvent() starts at 0 and takes the
        	// insert path, while an event returned by load carries its stored ID and takes the
        	// update path.
        	if (pRssevent.getGUID() == 0)
        	{
            	saveNewRSSEvent(pConn, lCursor, pRssevent);
        	}
        	else
        	{
        		updateExistingEvent(pConn, lCursor, pRssevent);
        	}
            
        }
        
        catch( Exception ex )
        {
            DebugLog.getInstance().printStackTrace( ex );
            // Helper failures already arrive as LoggableException and are wrapped again here, with
            // their stack trace printed a second time.
            throw new LoggableException( "Caught exception when adding a new RSSEvent to database:", ex );
        }
        finally
        {
            if( lCursor != null )
                lCursor.cleanup();
        }
    }
    
    public synchronized RSSEvent load(DBconnection pConn, long pGUID ) 
    {
        DBcursorEx lCursor     = null;
		PreparedStatement lPs         = null;
        StringBuffer lSql        = new StringBuffer();
        RSSEvent lRet       = null;
        boolean      lRC         = false;   
        try
        {
            lCursor = pConn.getNewCursor();
            // These eight columns are exactly the ones parseRSSEvent reads by name, so the two
            // lists must change together.
            lSql.append( "select ID, ENTITYID, ENTITYTYPE, ENTITYNAME, TITLE, DESCRIPTION, AUTHOR, PUBDATE from " + TABLE_NAME +" ");
            lSql.append( "where ID=" + lCursor.format( pGUID ) );
            
            lRC = lCursor.doSelect( lSql.toString() );
            if( lRC )
            {
                // The break keeps only the first row; when no row has this ID the loop never runs
                // and load returns null.
                while (lCursor.fetch())
                {
                    lRet = parseRSSEvent( lCursor );
                    break;
                }
            }				
        }
        
        catch( Exception ex )
        {
            DebugLog.getInstance().printStackTrace( ex );
            throw new LoggableException( "Caught exception when reading an RSSEvent from database:", ex );
        }
        finally
        {
            if( lCursor != null )
                lCursor.cleanup();
        }
        return lRet;
    }
    
    /**
     * Reads the cursor's current row by column name, so the caller must have fetched a row from a
     * select that names all eight columns.
     */
    private RSSEvent parseRSSEvent( DBcursorEx pCursor )
    throws SQLException
    {
        RSSEvent lRet = new RSSEvent();
        
        lRet.setGUID        ( pCursor.getLong( "ID" ) );
        lRet.setEntityID    ( pCursor.getLong( "ENTITYID" ) );
        lRet.setEntityType    ( pCursor.getString( "ENTITYTYPE" ) );
        lRet.setEntityName    ( pCursor.getString( "ENTITYNAME" ) );
        lRet.setTitle        ( pCursor.getString( "TITLE" ) );
        lRet.setDescription   ( pCursor.getString( "DESCRIPTION" ) );
        lRet.setAuthor      ( pCursor.getString( "AUTHOR" ) );
        lRet.setPubdate       ( pCursor.getDate  ( "PUBDATE" ) );
        
        return lRet;
    }
    
    private void saveNewRSSEvent(DBconnection pConn, DBcursorEx pCursor, RSSEvent pRssevent)     
    {
    	StringBuffer lSql        = new StringBuffer();
    	boolean      lRC = false;
        try
        {
            // The new GUID is set on the caller's object only after the insert succeeds, so a
            // failed insert leaves it at 0 and a later save takes the insert path again.
            long lGUID = pConn.getNextID("RSSEVENTS");
            
            // if we here this is going to be an insert
            lSql.append( "insert into "+ TABLE_NAME+" (ID, ENTITYID, ENTITYTYPE, ENTITYNAME, TITLE, DESCRIPTION, AUTHOR, PUBDATE) values (" );
            // Values are appended in the same order as the column list above; the ID comes from
            // getNextID, not from the event.
            lSql.append( pCursor.format( lGUID ) + ", " );
            lSql.append( pCursor.format( pRssevent.getEntityID() ) + ", " );
            lSql.append( pCursor.format( pRssevent.getEntityType() ) + ", " );
            lSql.append( pCursor.format( pRssevent.getEntityName() ) + ", " );
            lSql.append( pCursor.format( pRssevent.getTitle() ) + ", " );
            lSql.append( pCursor.format( pRssevent.getDescription() ) + ", " );
            lSql.append( pCursor.format( pRssevent.getAuthor() ) + ", " );
            
            // The JDBC escape for the current time makes the database set PUBDATE, so any publish
            // date already on the event is not written.
            lSql.append( "{fn now()} " );
            lSql.append( ")" );
            
            pCursor.doSQL( lSql.toString() );
            pRssevent.setGUID( lGUID );
                
            // read back the publish date set by the database
            lSql = new StringBuffer("select ID, PUBDATE from "+ TABLE_NAME +" where ID="+pRssevent.getGUID());
            // If this read-back finds no row, the publish date on the event is left as it was and
            // no error is raised, unlike the update path.
            lRC = pCursor.doSelect( lSql.toString() );
            if (lRC) 
            {
                if ( pCursor.fetch() )	
                {
                	pRssevent.setPubdate(pCursor.getDate("PUBDATE"));
                }
            }

        }
        
        catch( Exception ex )
        {
            DebugLog.getInstance().printStackTrace( ex );
            throw new LoggableException( "Caught exception when adding a new RSSEvent by using saveNEW !!! to database:", ex );
        }
        finally
        {
            // The caller's cursor is cleaned up here even on success, and save cleans it up again
            // afterwards.
            if( pCursor != null )
                pCursor.cleanup();
        }
    }

    private void updateExistingEvent(DBconnection pConn, DBcursorEx pCursor, RSSEvent pRssevent)     
    {
    	StringBuffer lSql        = new StringBuffer();
    	boolean      lRC = false;
    	Date         lPubdate = null;
    	String		lUpdateState = null;
        try
        {
            // if we here this is going to be an update
            lSql = new StringBuffer();
            lSql.append("update "+ TABLE_NAME +" set ");

            // Every update resets PUBDATE to the current time, so saving an existing event moves
            // it to the newest publish date.
            lSql.append("PUBDATE={fn now()}, ") ;
            lSql.append( "ENTITYID=" + pCursor.format( pRssevent.getEntityID() ) + ", ") ;
            lSql.append( "ENTITYTYPE=" + pCursor.format( pRssevent.getEntityType() ) + ", ") ;
            lSql.append( "ENTITYNAME=" + pCursor.format( pRssevent.getEntityName() ) + ", ") ;
            lSql.append( "TITLE=" + pCursor.format( pRssevent.getTitle() ) + ", ") ;
            lSql.append( "DESCRIPTION=" + pCursor.format( pRssevent.getDescription() ) + ", ") ;
            lSql.append( "AUTHOR=" + pCursor.format( pRssevent.getAuthor() ) + " " ) ;
            // If no row has this ID the update changes nothing, and the read-back below then
            // throws.
            lSql.append( "where ID=" + pCursor.format( pRssevent.getGUID() ));
            pCursor.doSQL( lSql.toString() );
                
            lSql = new StringBuffer();
            lSql.append("select ID, PUBDATE from "+ TABLE_NAME +" " );
            lSql.append( "where ID=" + pCursor.format( pRssevent.getGUID() ));
            lRC = pCursor.doSelect( lSql.toString() );
            // fetch is only called when the select succeeded; the exception thrown here is caught
            // by the catch below and wrapped again.
            if (!lRC || !pCursor.fetch()) 
            {
                throw new LoggableException( "Caught exception, no such GUID in database:" + pRssevent.getGUID() );
            }
            lPubdate = pCursor.getDate("PUBDATE");
            pRssevent.setPubdate( lPubdate );
        }
        
        catch( Exception ex )
        {
            DebugLog.getInstance().printStackTrace( ex );
            throw new LoggableException( "Caught exception when updating RSSEvent into database:", ex );
        }
        finally
        {
            if( pCursor != null )
                pCursor.cleanup();
        }
    }
    
    /**
     * Delete the RSSEvent object passed from the Database
     *
     * @throws SQLException
     */
    public synchronized void delete( DBconnection pConn, RSSEvent pRssevent)
        throws SQLException
    {
        DBcursorEx  lCursor     = null;
        String      lSql        = null;
        
        try
        {
            // Both delete methods get their cursor from getCursor, whereas the other methods use
            // getNewCursor.
            lCursor = pConn.getCursor();
            
            // A null event fails here with a NullPointerException, which the catch wraps in
            // LoggableException.
            lSql = "delete from "+ TABLE_NAME +" where ID=" + pRssevent.getGUID();
            
            lCursor.doSQL( lSql );
        }
        
        catch( Exception ex )
        {
            DebugLog.getInstance().printStackTrace( ex );
            throw new LoggableException( "Caught exception at delete(DBconnection pConn, RSSEvent pRssevent)", ex );
        }
        finally
        {
            if ( lCursor != null )
                lCursor.cleanup();
        }
    }
    
    /**
     * Delete the RSSEvent with the given GUID from the Database
     *
     * @throws SQLException
     */
    public synchronized void delete( DBconnection pConn, long pGUID)
        throws SQLException
    {
        DBcursorEx  lCursor     = null;
        String      lSql        = null;
        
        try
        {
            lCursor = pConn.getCursor();
            
            // The long is appended as plain digits, without going through the cursor's format
            // method.
            lSql = "delete from "+ TABLE_NAME +" where ID=" + pGUID;
            
            lCursor.doSQL( lSql );
        }
        
        catch( Exception ex )
        {
            DebugLog.getInstance().printStackTrace( ex );
            throw new LoggableException( "Caught exception at delete(DBconnection pConn, long pGUID)", ex );
        }
        finally
        {
            if ( lCursor != null )
                lCursor.cleanup();
        }
    }
    
    /**
     * Loads all RSSEvent objects of the given entity
     * 
     * @param	pConn - database connection
     * @param	pEntityID - the entityID to load the events for
     *
     * @return the events, or null if there are none
     */
    public synchronized RSSEvent[] loadAllEvents(DBconnection pConn, long pEntityID)
    {
    	DBcursorEx   lCursor     = null;
        StringBuffer lSql        = new StringBuffer();
        ArrayList   ar = new ArrayList();
        boolean      lRC = false;
        
        try
        {
            lCursor = pConn.getNewCursor();
            lSql.append( "select ID, ENTITYID, ENTITYTYPE, ENTITYNAME, TITLE, DESCRIPTION, AUTHOR, PUBDATE from "+ TABLE_NAME +" " );
            // The entity ID is appended as its decimal text, for example 42 gives where
            // ENTITYID=42.
            lSql.append( "where ENTITYID=" + String.valueOf(pEntityID));
            
            lRC = lCursor.doSelect( lSql.toString() );
            // When the select reports failure the loop never runs, and the method returns null as
            // if no events existed.
            while( lRC && lCursor.fetch() )
            {
            		ar.add( parseRSSEvent( lCursor ) );
            }
        	// An entity with no events gives null rather than an empty array, so callers must
        	// check for null; the finally block still cleans up the cursor before returning.
        	if ( ar.isEmpty() )
        	{
        		return null;
        	}
            
        }
        
        catch( Exception ex )
        {
            DebugLog.getInstance().printStackTrace( ex );
            throw new LoggableException( "Caught exception when reading RSSEvents from database using the loadAllEvents method:", ex );
        }
        finally
        {
            if( lCursor != null )
                lCursor.cleanup();
        }
        // Passing a zero-length array makes toArray return a new RSSEvent array sized to the list.
        return (RSSEvent[]) ar.toArray( new RSSEvent[0] );

    }

    
}
