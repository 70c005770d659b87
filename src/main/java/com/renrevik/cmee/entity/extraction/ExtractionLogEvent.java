/*
 * Holds one log entry: an id, the projects-assets id that getExtractionID and setExtractionID
 * expose, the event text and its date. The class is also its own Comparator, so any instance can
 * sort events oldest first.
 */
package com.renrevik.cmee.entity.extraction;

import java.util.Comparator;
import java.util.Date;

public class ExtractionLogEvent
    implements Comparator
{
    long mID;
    long mProjectsAssetsID;
    String mEvent;
    Date mEventDate;

    public ExtractionLogEvent()
    {
    	mID = 0;
    	mProjectsAssetsID = 0;
    	mEvent = null;
    	mEventDate = null;
    }
    
    public ExtractionLogEvent(long pID, long pProjectsAssetsID, Date pDate, String pEvent)
    {
    	mID = pID;
    	mProjectsAssetsID = pProjectsAssetsID;
    	mEvent = pEvent;
    	mEventDate = pDate;
    }
    
    public long getID(){ return mID; }
    public long getExtractionID(){ return mProjectsAssetsID; }
    public String getEvent(){ return mEvent; }
    public Date getEventDate(){ return mEventDate; }
    
    public void setID( long pID ){ mID = pID; }
    public void setExtractionID( long pProjectsAssetsID ){ mProjectsAssetsID = pProjectsAssetsID; }
    public void setEvent( String pEvent ){ mEvent = pEvent; }
    public void setEventDate( Date pEventDate ){ mEventDate = pEventDate; }
    
    /**
     * Both arguments must be ExtractionLogEvent instances with non-null dates, otherwise
     * ClassCastException or NullPointerException is thrown.
     */
    public int compare( Object pObject1, Object pObject2 )
    {
    	return ((ExtractionLogEvent)pObject1).getEventDate().compareTo(((ExtractionLogEvent)pObject2).getEventDate());
    }
    
    public String toString()
    {
    	// A null event or date prints as the word null.
    	return mEvent + " extraction - " + mEventDate;
    }
}
