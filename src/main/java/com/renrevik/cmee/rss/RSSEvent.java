package com.renrevik.cmee.rss;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds an event object that will be created as an entry in the rss feed
 * 
 * @hibernate.class table = "RSSEVENTS"
 */
public class RSSEvent
{
    /**
     * A GUID of 0 marks an event not yet stored. RSSEventFactory.save inserts such an event and
     * assigns it the next ID; any other value makes save update the row with that ID.
     */
    protected long      mGUID         = 0;
    protected long    mEntityID     = 0;
    protected Date      mPubdate      = null;
    protected String    mTitle        = null;
    protected String    mDescription  = null;
    protected String    mAuthor       = null;
    protected String    mEntityName   = null;
    protected String    mEntityType   = null;
    
    /**
     * Constructor
     */
    public RSSEvent()
    {
    }
    
    /**
     * Constructor
     */
    public RSSEvent(String pEntityName, String pEntityType)
    {
	// Only the entity fields are set here. Title and description must still be set, because
	// RSSEventFactory.save rejects them when null or empty.
	mEntityName = pEntityName;
	mEntityType = pEntityType;
    }
    
    /**
     * Get GUID property
     * 
     * @hibernate.id column="ID"
     */
    public long getGUID()
    {
        return mGUID;
    }
    
    public void setGUID( long pGuid )
    {
        mGUID = pGuid;
    }
    
    /**
     * Get Title property
     * 
     * @hibernate.property column="TITLE"
     */
    public synchronized String getTitle()
    {
        return mTitle;
    }
    
    public synchronized void setTitle( String pTitle )
    {
        mTitle = pTitle;
    }
    
    /**
     * Get Description property
     * 
     * @hibernate.property column="DESCRIPTION"
     */
    public synchronized String getDescription()
    {
        return mDescription;
    }
    
    public synchronized void setDescription( String pDescription )
    {
        mDescription = pDescription;
    }
    
    /**
     * Get Author property
     * 
     * @hibernate.property column="AUTHOR"
     */
    public synchronized String getAuthor()
    {
        return mAuthor;
    }
    
    public synchronized void setAuthor( String pAuthor )
    {
    	mAuthor = pAuthor;
    }
    
    /**
     * Get EntityName property
     * 
     * @hibernate.property column="ENTITYNAME"
     */
    public synchronized String getEntityName()
    {
        return mEntityName;
    }
    
    public synchronized void setEntityName( String pEntityName )
    {
        mEntityName = pEntityName;
    }
    
    /**
     * Get EntityType property
     *
     * @hibernate.property column="ENTITYTYPE"
     */
    public synchronized String getEntityType()
    {
        return mEntityType;
    }
    
    public synchronized void setEntityType( String pEntityType )
    {
        mEntityType = pEntityType;
    }
    
    /**
     * Get PubDate property, formatted as an RSS date
     * 
     * @hibernate.property column="PUBDATE"
     */
    public String getPubdate()
    {
    	// A new formatter is built on each call because SimpleDateFormat must not be shared
    	// between threads. Day and month names are always English, and the zone is the
    	// default time zone. The pattern gives the day name, the unpadded day of month, the short
    	// month, a four-digit year, 24-hour time and the zone name.
    	SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        // This needs a pubdate. Formatting a null Date throws, and the factory sets the pubdate
        // only from the row it read back.
        return sdf.format(mPubdate);
    }
    
    public void setPubdate( Date pPubdate )
    {
        mPubdate = pPubdate;
    }
	
	/**
	 * Gets the ID of the associated entity
	 *
	 * @hibernate.property column = "ENTITYID"
	 */
	public long getEntityID()
	{
		return mEntityID;
	}

	public void setEntityID(long pEntityID)
	{
		mEntityID = pEntityID;
	}
}
