/*
 * Holds one event handler entry as a plain value object. The factory fills id, the handler class
 * name, the description and the event type from an eventhandlercatalog row. When the entry is
 * built from an eventhandlers row, the factory also sets recordid and replaces thrower and
 * receiver with that row's origin and interested entities.
 */
package com.renrevik.cmee.event;

/**
 * provides a consistant representation of an eventhandler.
 */
public class EventHandlerID 
{
	long id;
	/**
	 * Zero when only the catalog was read; otherwise the id of the eventhandlers row.
	 */
	long recordid;
	String eventHandler;
	String description;
	String event;
	EventThrowerID thrower;
	EventReceiverID receiver;
	
	/**
	 * Leaves every field at zero or null until the setters are called.
	 */
	public EventHandlerID() {}
	
	public EventHandlerID( long id, long recordid, String eventHandler, String description, String event, EventThrowerID thrower, EventReceiverID receiver) {
		setID( id);
		setRecordID( recordid);
		setEventHandler( eventHandler);
		setDescription( description);
		setEvent( event);
		setThrower( thrower);
		setReceiver( receiver);
	}
	
	public void setID( long l) { id = l; }
	public void setRecordID( long l) { recordid = l; }
	public void setEventHandler( String s) { eventHandler = s; }
	public void setDescription( String s) { description = s; }
	public void setEvent( String s) { event = s; }
	public void setThrower( EventThrowerID s) { thrower = s; }
	public void setReceiver( EventReceiverID s) { receiver = s; }
	public long getID() { return id; }
	public long getRecordID() { return recordid; }
	public String getEventHandler() { return eventHandler; }
	public String getDescription() { return description;	}
	public String getEvent() { return event; }
	public EventThrowerID getThrower() { return thrower; }
	public EventReceiverID getReceiver() { return receiver; }
}
