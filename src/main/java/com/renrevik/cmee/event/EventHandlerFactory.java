package com.renrevik.cmee.event;

import com.renrevik.cmee.event.handler.EventQueueWrapperHandler;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

import java.util.ArrayList;

public class EventHandlerFactory implements IEventHandlerFactory
{
  private static EventHandlerFactory instance = null;
	
  protected EventHandlerFactory() {}

  /**
   * Created on first call. The constructor is protected so a subclass can extend the factory.
   */
  public static EventHandlerFactory getInstance() {
    if ( instance == null ) 
      instance = new EventHandlerFactory();
    return instance;
  }

  /**
   * Given the database and an event - all of the handlers
   * are fired.
   */
  public void eventFired( DBconnection pConn, IEvent e) throws Exception
  {
		// The thrower must be non-null. A row matches by event class name, thrower type, and
		// either the thrower's id or a null origin id, which marks a registration for any
		// instance.
		DBcursorEx cursor = null;
		try {
			cursor = pConn.getNewCursor();

			String sql  = "select interestedentityid, interestedentitytype, eventhandler from eventhandlers ";
			   sql += "where eventtype = "+cursor.format(e.getClass().getName())+" and ";
			   sql += "originentitytype = "+cursor.format(e.getEventThrower().getEntityType())+" and ";
			   sql += "(originentityid = "+e.getEventThrower().getID()+" or originentityid is null)";

			boolean rc = cursor.doSelect( sql);
			while ( rc && cursor.fetch() ) {
				String lHandlerName = cursor.getString( "eventhandler");
				EventQueueWrapperHandler lEventQueueWrapperHandler = null;
				
				try {
					// The handler class needs a public no-arg constructor. An instantiation or
					// cast failure propagates and stops the remaining handlers.
					EventHandler handler = (EventHandler)Class.forName(lHandlerName).newInstance();
					EventReceiverID receiver = new EventReceiverID( cursor.getLong("interestedentityid"),cursor.getString("interestedentitytype"));
					// The handler is wrapped and fired through the event queue.
					lEventQueueWrapperHandler = new EventQueueWrapperHandler( handler);
					lEventQueueWrapperHandler.init( pConn);
					lEventQueueWrapperHandler.fire( e, receiver, pConn);
				}
				catch( ClassNotFoundException lCNFE) {
					System.out.println("Could not find eventhandler referenced in tables: "+ lHandlerName);
					lCNFE.printStackTrace();
				}
				
			}
		} finally {
			if ( cursor != null ) cursor.cleanup();
		}
  }

  /**
   * Adds a handler to be fired when an event happens.
   * @param event the event type in which this handler is assigned / associated.
   * @param thrower the entityid and entitytype who threw the event (an id of 0 means any thrower of that type)
   * @param receiver the entityid and entitytype who is to receive the fired event (an id of 0 means any receiver of that type)
   * @param handler the handler class
   */
	public void addEventHandler(DBconnection pConn, Class event, EventThrowerID thrower, EventReceiverID receiver, Class handler) throws Exception
	{
		// Duplicate registrations are skipped. The String overload repeats this check.
		if(hasEventHandler(pConn, event, thrower, receiver, handler))
			return;
			
		addEventHandler(pConn, event.getName(), thrower, receiver, handler.getName());
	}

  /**
   * Adds a handler to be fired when an event happens.
   * @param event the event type in which this handler is assigned / associated.
   * @param thrower the entityid and entitytype who threw the event (an id of 0 means any thrower of that type)
   * @param receiver the entityid and entitytype who is to receive the fired event (an id of 0 means any receiver of that type)
   * @param handler the handler class
   */
	public void addEventHandler( DBconnection pConn, String event, EventThrowerID thrower, EventReceiverID receiver, String handler) throws Exception
	{
		DBcursorEx cursor = null;
		
		if(hasEventHandler(pConn, event, thrower, receiver, handler))
			return;
		
		try
		{			
			cursor = pConn.getNewCursor();
			String sql  = "insert into eventhandlers (id, eventhandler, originentityid, originentitytype, interestedentityid, interestedentitytype, eventtype) values (";
			  sql += cursor.format(pConn.getNextID("EVENTHANDLERS"))+", ";
			  sql += cursor.format(handler)+", ";
			
			// If there is no thrower ID, then the entity is not created or able to be registered.  It must always be an
			// event thrown by any instance of the thrower type.  The ID is therefore defaulted to 0
			if(thrower.getID() != 0)
				sql += cursor.format(thrower.getID())+", ";
			else
				sql += "null, ";
			sql += cursor.format(thrower.getEntityType())+", ";
			// Set the receiver ID to "null" to indicate that the event applies to all instances of this type.
			if(receiver.getID() != 0)
				sql += cursor.format(receiver.getID())+", ";
			else
				sql += "null, ";
			sql += cursor.format(receiver.getEntityType())+", ";
			sql += cursor.format(event)+") ";
			
			cursor.doSQL(sql);
		}
		finally
		{
			if ( cursor != null ) cursor.cleanup();
		}
	}
	
	public boolean hasEventHandler(DBconnection pConn, Class event, EventThrowerID thrower, EventReceiverID receiver, Class handler) throws Exception
	{
		return hasEventHandler(pConn, event.getName(), thrower, receiver, handler.getName());
	}
	
	public boolean hasEventHandler(DBconnection pConn, String event, EventThrowerID thrower, EventReceiverID receiver, String handler) throws Exception
	{
		DBcursorEx cursor = null;

		try
		{
			cursor = pConn.getNewCursor();
			String sql  = "select count(*) as c from eventhandlers where ";
			sql += "eventhandler = "+cursor.format(handler)+" and ";
			// An id of 0 or a null type drops that criterion. So with id 0, an existing row for
			// one specific instance also counts as a duplicate. Thrower and receiver must be
			// non-null here.
			if (thrower.getID() != 0) sql += "originentityid = "+cursor.format(thrower.getID())+" and ";
			if (thrower.getEntityType() != null) sql += "originentitytype = "+cursor.format(thrower.getEntityType())+" and ";
			if (receiver.getID() != 0) sql += "interestedentityid = "+cursor.format(receiver.getID())+" and ";
			if (receiver.getEntityType() != null) sql += "interestedentitytype = "+cursor.format(receiver.getEntityType())+" and ";
			if (event != null) sql += "eventtype = "+cursor.format(event)+" and ";
			// Closes the trailing "and", so the WHERE clause stays valid even when no filter was
			// added.
			sql += "id>0";

			// A failed select counts as no handler.
			return (cursor.selectOne(sql) && cursor.getInt("c")>0);
		}
		finally
		{
			if ( cursor != null ) cursor.cleanup();
		}
	}
	
  /**
   * Returns a list of all of the handlers that meet the specified
   * criteria
   * @param event the event type in which this handler is assigned / associated.
   * @param thrower the entityid and entitytype who threw the event.  A null thrower id and type indicates all events.
   * @param receiver the entityid and entitytype who is to receive the fired event (if null, any receiver)
   * @return an array of instantiated EventHandler objects
   */
  public EventHandler[] getEventHandlers( DBconnection pConn, Class event, EventThrowerID thrower, EventReceiverID receiver) throws Exception
  {
    DBcursorEx cursor = null;
		try {
			cursor = pConn.getNewCursor();
			String sql  = "select eventhandler from eventhandlers where ";
			// A null thrower, receiver or event drops that filter. With all of them null, every
			// registered handler is returned.
			if ( thrower != null && thrower.getID() != 0 ) 
				sql += "originentityid = "+ cursor.format( thrower.getID()) +" and ";
			if ( thrower != null && thrower.getEntityType() != null ) 
				sql += "originentitytype = "+ cursor.format( thrower.getEntityType()) +" and ";
			if ( receiver != null && receiver.getID() != 0) 
				sql += "interestedentityid = "+ cursor.format( receiver.getID()) +" and ";
			if ( receiver != null && receiver.getEntityType() != null) 
				sql += "interestedentitytype = "+ cursor.format( receiver.getEntityType()) +" and ";
			if ( event != null) 
				sql += "eventtype = "+ cursor.format( event.getName()) +" and ";
			sql += "id>0";

			ArrayList list = new ArrayList();
			
			boolean rc = cursor.doSelect( sql);
			while ( rc && cursor.fetch()) {
				// all event handlers are instantiated directly.
				String handler = cursor.getString( "eventhandler");
				// These handlers are neither wrapped nor initialised, unlike in eventFired.
				list.add( (EventHandler) Class.forName(handler).newInstance());			
			}

			return (EventHandler[]) list.toArray( new EventHandler[ list.size() ]);
		} finally {
			if ( cursor != null ) cursor.cleanup();
		}
  }
	
  /**
   * queries eventhandler table to have *all* event handlers that match the params.
   * <br>this call is expensive! ... each handler is looked up in the catalog!
   */
  public EventHandlerID[] getEventHandlerIDs( DBconnection pConn, EventThrowerID thrower, EventReceiverID receiver) throws Exception
  {
  	// A null handler class means any handler.
  	return getEventHandlerIDs( pConn, null, thrower, receiver);
  }
  
  /**
   * queries eventhandler table to have *all* event handlers that match the params.
   * <br>this call is expensive! ... each handler is looked up in the catalog!
   */
  public EventHandlerID[] getEventHandlerIDs( DBconnection pConn, Class pHandlerClass, EventThrowerID thrower, EventReceiverID receiver) throws Exception
  {
    DBcursorEx cursor = null;
		try {
			cursor = pConn.getNewCursor();
			String sql  = "select id, eventhandler, originentitytype, originentityid, interestedentitytype, interestedentityid from eventhandlers where ";
			if ( pHandlerClass != null) sql += "eventhandler = "+ cursor.format( pHandlerClass.getName()) + " and ";
			if ( thrower != null && thrower.getID() != 0 ) sql += "originentityid = "+ cursor.format( thrower.getID()) +" and ";
			if ( thrower != null && thrower.getEntityType() != null ) sql += "originentitytype = "+ cursor.format( thrower.getEntityType()) +" and ";
			if ( receiver != null && receiver.getID() != 0) sql += "interestedentityid = "+ cursor.format( receiver.getID()) +" and ";
			if ( receiver != null && receiver.getEntityType() != null) sql += "interestedentitytype = "+ cursor.format( receiver.getEntityType()) +" and ";
			sql += "id>0";

			ArrayList list = new ArrayList();
			
			boolean rc = cursor.doSelect( sql);
			while ( rc && cursor.fetch()) {
				String handler = cursor.getString( "eventhandler");
				thrower = new EventThrowerID( cursor.getLong( "originentityid"), cursor.getString("originentitytype"));
				receiver = new EventReceiverID( cursor.getLong( "interestedentityid"), cursor.getString("interestedentitytype"));
				// This runs one catalog query per row. Every registered handler must have a
				// catalog row, or the null result makes setRecordID throw NullPointerException.
				EventHandlerID handlerID = getEventHandlerID( handler, pConn);
				// The record id is the eventhandlers row id, while the id stays the catalog id.
				handlerID.setRecordID( cursor.getLong( "id"));
				handlerID.setThrower( thrower);
				handlerID.setReceiver( receiver);
				list.add( handlerID);
			}

			return (EventHandlerID[]) list.toArray( new EventHandlerID[ list.size() ]);
		} finally {
			if ( cursor != null ) cursor.cleanup();
		}
  }
  
  /** 
   * removes one or more event handlers from database.
   * @param pConn connection used to query source tables.
   * @param event event type to remove.  This parameter can be null for all event types.
   */
  public void removeEventHandlers(DBconnection pConn, Class event, IEventThrowerID thrower, IEventReceiverID receiver) throws Exception
  {
  	DBcursorEx cursor = null;
  		
		try
		{			
			cursor = pConn.getNewCursor();
			String sql  = "delete from eventhandlers where ";
			if ( thrower != null && thrower.getID() != 0 ) 
				sql += "originentityid = "+ cursor.format( thrower.getID()) +" and ";
			if ( thrower != null && thrower.getEntityType() != null ) 
				sql += "originentitytype = "+ cursor.format( thrower.getEntityType()) +" and ";
			if ( receiver != null && receiver.getID() != 0) 
				sql += "interestedentityid = "+ cursor.format( receiver.getID()) +" and ";
			if ( receiver != null && receiver.getEntityType() != null) 
				sql += "interestedentitytype = "+ cursor.format( receiver.getEntityType()) +" and ";
			if ( event != null) 
				sql += "eventtype = "+ cursor.format( event.getName()) +" and ";
			sql += "id>0";

			cursor.doSQL(sql);
		}
		finally
		{
			if ( cursor != null ) cursor.cleanup();
		}
  }

  public void removeEventHandler( DBconnection pConn, long id) throws Exception {
  	DBcursorEx cursor = null;
  		
		try
		{			
			cursor = pConn.getNewCursor();
			String sql  = "delete from eventhandlers where ";
			sql += "id = " + id;

			cursor.doSQL(sql);
		}
		finally
		{
			if ( cursor != null ) cursor.cleanup();
		}
  }
  
//------------------------------------------
  public EventHandlerID[] getAvailableEventHandlerIDs(DBconnection pConn, String thrower, String receiver) throws Exception {
  	DBcursorEx cursor = null;
		try {
			cursor = pConn.getNewCursor();
			String sql  = "select id, eventhandler, description, eventtype from eventhandlercatalog where ";
			if ( thrower != null ) sql += "originentitytype = "+ cursor.format( thrower) +" and ";
			if ( receiver != null ) sql += "interestedentitytype = "+ cursor.format( receiver) +" and ";
			sql += "id>0";

			boolean rc = cursor.doSelect( sql);
			ArrayList list = new ArrayList();
			while ( rc && cursor.fetch()) {
				EventHandlerID handler = new EventHandlerID( cursor.getLong("id"), 0, cursor.getString("eventhandler"), cursor.getString("description"), cursor.getString("eventtype"), new EventThrowerID( 0, thrower), new EventReceiverID( 0, receiver));
				list.add( handler);
			}
			return (EventHandlerID[]) list.toArray( new EventHandlerID[ list.size() ]);
		} finally {
			if ( cursor != null ) cursor.cleanup();
		}
  }
  
  public EventHandlerID getEventHandlerID(DBconnection pConn, long id) throws Exception {
  	DBcursorEx cursor = null;
		try {
			cursor = pConn.getNewCursor();
			String sql  = "select eventhandler, originentitytype, interestedentitytype, description, eventtype from eventhandlercatalog where ";
			sql += "id=" + id;
		
			// Returns null when no catalog row has this id.
			if ( cursor.selectOne( sql)) return new EventHandlerID( id, 0, cursor.getString("eventhandler"), cursor.getString("description"), cursor.getString("eventtype"), new EventThrowerID( 0, cursor.getString("originentitytype")), new EventReceiverID( 0, cursor.getString("interestedentitytype")));
			else return null;
		} finally {
			if ( cursor != null ) cursor.cleanup();
		}
  }
  
  /**
   * Looks up the catalog row by handler class name. Returns null when there is none.
   */
  private EventHandlerID getEventHandlerID( String eventHandler, DBconnection conn) throws Exception {
  	DBcursorEx cursor = null; 
		try {
			cursor = conn.getNewCursor();
			String sql = "select id, description, originentitytype, interestedentitytype, eventtype from eventhandlercatalog where ";
			sql += "eventhandler = " + cursor.format( eventHandler);

			if ( cursor.selectOne( sql)) return new EventHandlerID( cursor.getLong("id"), 0, eventHandler, cursor.getString("description"), cursor.getString("eventtype"), new EventThrowerID( 0, cursor.getString("originentitytype")), new EventReceiverID( 0, cursor.getString("interestedentitytype")));
			else return null;
		} finally {
			if ( cursor != null ) cursor.cleanup();
		}
  }
}
