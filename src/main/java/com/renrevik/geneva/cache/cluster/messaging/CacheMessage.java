package com.renrevik.geneva.cache.cluster.messaging;

import java.util.Map;

/**
 * <code>CacheMessage</code> is a message sent to cluster peers.
 */
public class CacheMessage implements Cloneable
{

	/** Message ID */
	protected long id;
	
	/** Message key */
	protected String messageKey;
	
	/** Message parameters */
	protected Map parameters;

	/** Time the message was sent */
	protected long sentTime;
	
	/** Time the message was queued */
	protected long queuedTime;
	
	/** Message priority */
	protected int priority;
	
	/** Link to be queued if not to create parameters */
	protected String mLink;
	
	/** Delivered */
	protected boolean mDelivered;
	
	/** Delivery time */
	protected long mDeliveryTime;
	
	/** Length of time the delivery took */
	protected long mDeliveryDuration;
	
	/** Result of sending the message */
	protected String mResult;
	
	/**
	 * Default Constructor
	 */
	public CacheMessage()
	{
		// set values with defaults
		setId(0);
	}

	/**
	 * Constructor with Map
	 */
	public CacheMessage( Map pParams )
	{
		// set values with defaults
		setId(0);
		
		// override defaults
					setMessageKey((String)pParams.get("Message"));
						// The map is stored as given, and its "Message" entry becomes the key. A
						// null map throws NullPointerException.
						setParameters( pParams );
	}

	/**
	 * Constructor
	 */
	public CacheMessage( String pMessage, Map pParams )
	{
		// set values with defaults
		setId(0);
		
		// override defaults
		setMessageKey( pMessage );
		setParameters( pParams );
	}

	/**
	 * Constructor
	 */
	public CacheMessage( String pMessage, String pLink )
	{
		// set values with defaults
		setId(0);
		
		// override defaults
		setMessageKey( pMessage );
		// Parameters stay null here, so the sender builds its request from the link alone.
		setLink( pLink );
	}
	
	/**
	 * Sets the link to send for completed messaging
	 * @param pLink
	 */
	public void setLink( String pLink )
	{
		mLink = pLink;
	}
	
	/**
	 * Gets the link for a completed message.
	 * @return the link the message was constructed with, or null if none was set
	 */
	public String getLink()
	{
		String lLink = null;
		if( mLink != null )
		{
			lLink = mLink;
		}
		return lLink;
	}
	
	/** Gets the message Id */
	public long getId()
	{
   		return id;
   	}
	
	/** Sets the message Id */
	public void setId(long id)
	{
   		this.id = id;
   	}

	/** Gets the message key */
	public String getMessageKey()
	{
   		return messageKey;
   	}
	/** Sets the message key */
	public void setMessageKey( String pMessageKey)
	{
   		messageKey = pMessageKey;
   	}

	/** Gets the message parameters */
	public Map getParameters()
	{
   		return parameters;
   	}
	
	/** Sets the message parameters */
	public void setParameters(Map parameters)
	{
   		this.parameters = parameters;
   	}

	/** Gets the time message was added to queue */
	public long getQueuedTime()
	{
   		return queuedTime;
   	}
	/** Sets the time message added to queue */
	public void setQueuedTime(long pQueuedTime)
	{
   		queuedTime = pQueuedTime;
   	}

	/** Gets the time message was sent */
	public long getSentTime()
	{
   		return sentTime;
   	}
	/** Sets the time message was sent/started processing */
	public void setSentTime( long pSentTime )
	{
   		sentTime = pSentTime;
   	}
	
	/** Gets the message priority */
	public int getPriority()
	{
   		return priority;
   	}
	/** Sets the message priority */
	public void setPriority( int pPriority)
	{
   		priority = pPriority;
   	}
	
	/** See if the message was delivered or not. */
	public boolean isDelivered()
	{
		return mDelivered;
	}
	
	/** Set the message as delivered or not. */
	public void setDelivered( boolean pDelivered)
	{
		mDelivered = pDelivered;
	}
	
	/** Gets the length of time it took to complete a message */
	public long getDeliveryDuration()
	{
   		return mDeliveryDuration;
   	}
	/** Sets the length of time it took to complete a message */
	public void setDeliveryDuration(long pDuration)
	{
   		mDeliveryDuration = pDuration;
   	}
	
	/** Get the message output */
	public String getResult()
	{
   		return mResult;
   	}
	/** Sets the message output
	 * @param pResult
	 */
	public void setResult( String pResult)
	{
   		mResult = pResult;
   	}
	
	/** Get a string representation of the message */
	public String toString()
	{
		String output = "";
		// For example, key "flush" that is not yet delivered gives "flush-false". A null key gives
		// "null-false".
		output += this.getMessageKey() + "-" + this.isDelivered();
		return output;
	}

	/**
	 * @return the delivery time
	 */
	public long getDeliveryTime()
	{
		return mDeliveryTime;
	}

	/**
	 * @param pDeliveryTime
	 */
	public void setDeliveryTime( long pDeliveryTime)
	{
		mDeliveryTime = pDeliveryTime;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone() 
	{
		// The copy is built field by field, but the parameters map is shared, so a change to it is
		// seen by every clone. Delivery flag, result and timings are copied, so each clone then
		// tracks its own delivery.
		CacheMessage lMsg = new CacheMessage();
		lMsg.setId( this.getId() );
		lMsg.setMessageKey( this.getMessageKey() );
		lMsg.setParameters( this.getParameters() );
		lMsg.setSentTime( this.getSentTime() );
		lMsg.setQueuedTime( this.getQueuedTime() );
		lMsg.setPriority( this.getPriority() );
		lMsg.setLink( this.getLink() );
		lMsg.setDelivered( this.isDelivered() );
		lMsg.setDeliveryTime( this.getDeliveryTime() );
		lMsg.setDeliveryDuration( this.getDeliveryDuration() );
		lMsg.setResult( this.getResult() );
		return lMsg;
	}
	
}
