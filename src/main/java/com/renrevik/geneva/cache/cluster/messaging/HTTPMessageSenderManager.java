package com.renrevik.geneva.cache.cluster.messaging;

import com.renrevik.geneva.cache.cluster.ServerInfo;
import com.renrevik.geneva.cache.cluster.command.ServletComm;
import com.renrevik.log4j.Category;

import java.util.HashMap;
import java.util.Map;

/**
 * <code>HTTPMessageSenderManager</code> keeps one sender thread per peer URL.
 * 
 * Configured by the "maxQueueLength" and "maxFailures" properties.
 */
public class HTTPMessageSenderManager
{
	public static final int DEFAULT_MAX_QUEUE_LENGTH = 4000;
	public static final int DEFAULT_MAX_FAILURES = 10;
	
    private static Category log = Category.getInstance( HTTPMessageSenderManager.class.getName() );
	/**
	 * Created lazily on the first getInstance call, which is synchronized.
	 */
	private static HTTPMessageSenderManager instance = null;
	private Map threads;
	
	private HTTPMessageSenderManager()
	{
			threads = new HashMap();
	}
	
	/** Singleton get instance */
	public synchronized static HTTPMessageSenderManager getInstance()
	{
	    if (instance == null)
	    {
	      instance = new HTTPMessageSenderManager();
	    }
	    return instance;
	}

	/** Gets the message queues */
	public Map getQueues()
	{
		// Returns the live map of sender threads keyed by sync URL, not a copy.
		return threads;
	}
	
	/** Gets the configured max length */
	public static long getMaxQueueLength()
	{
		long lMaxQueueLength = 0;
		Map lParameters = ServletComm.getProperties();
		
		// A missing, empty or unparseable value falls back to 4000. Any parsed value, even zero or
		// negative, is used as is; with 0, a single queued message already exceeds the limit.
		String maxlen = (String) lParameters.get("maxQueueLength");
		if( maxlen != null && maxlen.length() != 0 )
		{
			try
			{
				lMaxQueueLength = Long.parseLong(maxlen);
			}
			catch(Exception e)
			{
				lMaxQueueLength = DEFAULT_MAX_QUEUE_LENGTH;
			}
		}
		else
		{
			lMaxQueueLength = DEFAULT_MAX_QUEUE_LENGTH; //default
		}
		return lMaxQueueLength;
	}
	
	/** Gets the max failures before taking server down */
	public static long getMaxFailures()
	{
		long lMaxFailures = 0;
		Map lParameters = ServletComm.getProperties();
		
		// A missing, empty or unparseable value falls back to 10. With 0, the check failures >= 0
		// always holds, so every send is refused.
		String maxlen = (String) lParameters.get("maxFailures");
		if( maxlen != null && maxlen.length() != 0 )
		{
			try
			{
				lMaxFailures = Long.parseLong(maxlen);
			}
			catch(Exception e)
			{
				lMaxFailures = DEFAULT_MAX_FAILURES;
			}
		}
		else
		{
			lMaxFailures = DEFAULT_MAX_FAILURES; //default
		}
			
		return lMaxFailures;
	}
	
	/** Get the queue by host name */
	public synchronized HTTPMessageSenderThread getThread( String pThreadName )
	{
		
		// One thread per name, started on first use and never removed from the map.
		if( !threads.containsKey(pThreadName))
		{
			// Need to start a new thread
			Thread newThread = new HTTPMessageSenderThread( pThreadName );
			newThread.setName( pThreadName );
			( ( HTTPMessageSenderThread )newThread ).setCacheSyncURL( pThreadName );
			newThread.start();
			threads.put( pThreadName, newThread );
		}
		
		return ( ( HTTPMessageSenderThread )threads.get( pThreadName ) );
	}
	
	/** Send a msg */
	private void sendMessage( ServerInfo pServer, CacheMessage lMessage, boolean pASync )
	{
		String lThreadName = pServer.getCacheSyncURL();
		// The thread is created before the enabled check, so even a disabled server gets one.
		HTTPMessageSenderThread sms = getThread( lThreadName );
		if( !pServer.isEnabled() )
		{
			lMessage.setResult( "Message not sent, server is disabled." );
			return;
		}
		
		// First check if queue exceeds limits
			if( sms.getQueueLength() > getMaxQueueLength() )
			{
				if( pServer.isEnabled() )
				{
					pServer.setEnabled( false );
				}
				lMessage.setResult( "Message no sent, Message queue too long." );
				return;
			}
			else if( sms.getFailureCount() >= getMaxFailures() )
			{
				if( pServer.isEnabled())
				{
					pServer.setEnabled( false );
				}
				lMessage.setResult("Message no sent, Max. failures exceeded.");
				return;
			}
		
			// place on messaging queue
			if( !pASync )
			{
				// Sent on the caller's thread from the head of the queue. On failure the message
				// stays queued and run() retries it.
				sms.callMessage( lMessage );
				return;
			}
			else
			{
				// place on queue for sending to remote server
				sms.addMessage( lMessage );
				return;
			}
	
	}
	
	/** Send a msg */
	public CacheMessage sendMessage( ServerInfo pServer, CacheMessage pMsg )
	{
		boolean lAsync = true;
		// Defaults to asynchronous, also for a message built from a link, which has no parameters.
		// Any "async" value other than "true" (any case) makes the send synchronous.
		String lAsyncValue = pMsg.getParameters() == null ? null : (String)(pMsg.getParameters().get("async"));
		if(lAsyncValue != null)
        {
          lAsync = lAsyncValue.equalsIgnoreCase("true");
        }
        
        sendMessage( pServer, pMsg, lAsync );
		return pMsg;
	}
	
}
