package com.renrevik.cmee.event;

import com.renrevik.db.DBconnection;

public class Event implements IEvent
{
	private IEventThrowerID thrower;
	
	/**
	 * This factory is shared by every Event. Replacing it through setEventHandlerFactory affects
	 * all events fired afterwards.
	 */
	private static IEventHandlerFactory mEFac = EventHandlerFactory.getInstance();
	
	/**
	 * stuffs a pluggin/stub into the Event Handler Factory.
	 * @return the factory that was used before
	 */
	public static IEventHandlerFactory setEventHandlerFactory( IEventHandlerFactory fac) { 
		IEventHandlerFactory oldEFac = mEFac;
		mEFac = fac;
		return oldEFac;
	}
	
	public Event( IEventThrowerID e) { 
		setEventThrower( e); 
	}	
	
	public void setEventThrower( IEventThrowerID e) { 
		thrower = e; 
	}
	
	public IEventThrowerID getEventThrower() { 
		return thrower; 
	}
	
	public void fire( DBconnection cxn) throws Exception { 
		mEFac.eventFired( cxn, this); 
	}
	
	public String toString() { 
		return "toString is not implemented for class: " + this.getClass().getName(); 
	}
	
	/**
   * Returns the string representation of this event in HTML format
   *
   * @return the html
   */
	public String toHTML() { 
		// For example, "x.Foo was fired by vendor object with ID 7".
		String lRet = this.getClass().getName() + " was fired";
		if( thrower != null) {
			lRet += " by " + thrower.getEntityType() + " object with ID " + thrower.getID();
		}
		return lRet;
	}
}
