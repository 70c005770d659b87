package com.renrevik.geneva.cache.cluster.messaging;

import com.renrevik.geneva.cache.cluster.command.ServletCacheCommand;
import com.renrevik.log4j.Category;
import com.renrevik.log4j.Priority;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * <code>HTTPMessageSenderThread</code> sends queued messages to one peer over HTTP.
 */
public class HTTPMessageSenderThread extends Thread
{
    private static Category log =  Category.getInstance( HTTPMessageSenderThread.class.getName() );

	/**
	 * Index 0 is the next message to send. An entry is removed only after it is delivered.
	 */
	private List mMessages = Collections.synchronizedList( new ArrayList() ); //Queue
	private long failureCount = 0; 
	private String mName = null;
	private long lastSent = -1;
	private String lastContactResult = null;
	private String lastMessageType = null;
	private String cacheSyncURL = null;
	
	// Name of machine related to this thread
	public HTTPMessageSenderThread( String lName )
	{
		mName = lName;
	}
	
	/** Gets the sync name */
	public String getSyncName()
	{
   		return mName;
   	}
   	
   		/** Gets the cacheSync URL */
	public String getCacheSyncURL()
	{
   		return cacheSyncURL;
   	}
   	
   	/** Sets the cacheSync URL */
	public void setCacheSyncURL( String pCacheSyncURL )
	{
   		cacheSyncURL = pCacheSyncURL;
   	}
	
	/** Gets a copy of the message queue */
	public List getMessageQueue()
	{
		ArrayList messages = new ArrayList();
		// Locked so the copy is not torn by concurrent adds and removes.
		synchronized( mMessages )
		{
			for( int i = 0; i < mMessages.size(); i++ )
			{
				messages.add( mMessages.get( i ));
			}
		}
		return messages;
	}
	
	/** Gets the length of the queue(s) */
	public int getQueueLength()
	{
		return mMessages.size();
	}
	
	/** Last time the thread attempted to send a message succesfully */
	public long getLastActiveTime()
	{
		return lastSent; 
	}
	
	/**
	 * addMessage.
	 * 
	 * @param pMsg 
	 */
	public void addMessage( CacheMessage pMsg )
	{
		log.debug( "Adding message to cache: "  + pMsg.toString() );
		mMessages.add( pMsg );
        log.log( Priority.DEBUG, "HTTPMessageSenderThread: addMessage with CahceMessage, added message to list" );
		return;	
	}
	
	public boolean isActive()
	{
		// The failure count resets on every success, so this means consecutive failures are below
		// the limit. Once false, run() stops sending until resetFailureCount.
		return ( getFailureCount() < HTTPMessageSenderManager.getMaxFailures() );
	}
	
	/** Gets the failure count */
	public long getFailureCount()
	{
   		return failureCount;
   	}
	
	/** Resets the message failure count */
	public void resetFailureCount()
	{
   		this.failureCount = 0;
   	}
	
	public synchronized boolean callMessage( CacheMessage pMsg )
	{
		if( pMsg == null )
		{
			return true;	
		}
			
		// add to front of the queue
		mMessages.add( 0, pMsg );
		log.log( Priority.DEBUG, "HTTPMessageSenderThread: callMessage with CahceMessage, added message to list" );
		return callMessage();
	}

	private String getLink( CacheMessage pMsg )
	{
		String lLink = "";
		
		// Test to see if a link was supplied
			if( pMsg.getLink() != null )
			{
				lLink = pMsg.getLink();
			}
			else
			{
				// Build link from parameters	
				
				Map pParams = pMsg.getParameters();
				String lMessage 	= (String)pParams.get("Message");
				String lCacheName 	= (String)pParams.get("CName");
				String lCacheKey 	= (String)pParams.get("CKey");
				String lCacheValue 	= (String)pParams.get("CValue");
				String lParameters	= (String)pParams.get("ADDITIONAL_PARAMETERS");
				
				lLink += lMessage + "?";
				
				lLink += "serverKey=" + ServletCacheCommand.getLocalServer().getID() + "&";
				
				if(lCacheName != null && lCacheName.length() > 0 )
				{
					// CName is not URL-encoded, unlike CKey and CValue.
					lLink += "CName=" + lCacheName + "&";
				}
				
		        try
				{    
					if(lCacheKey != null && lCacheKey.length() > 0 )
					{
						lLink += "CKey=" + URLEncoder.encode(lCacheKey, "UTF-8") + "&";
					}
					
					// CValue is added even when empty, unlike CName and CKey.
					if(lCacheValue != null )
					{
						lLink += "CValue=" + URLEncoder.encode(lCacheValue, "UTF-8") + "&";
					}
				}
		        catch(UnsupportedEncodingException uee)
			    {
		            uee.printStackTrace();
			    }
		        
		        if(lParameters != null)
				{
					// Appended raw after the last "&", so it must already be encoded query text.
					lLink += lParameters;
				}
			}
		return lLink;
	}
	
	// Sends the message at the head of the queue; on failure the message stays
	// queued and the failure count is incremented
	private synchronized boolean callMessage()
	{
		long starttime = System.currentTimeMillis();
		String lRet = "";
		CacheMessage lMsg = null;
		BufferedReader in = null;
		try
		{
			if(mMessages.size() == 0)
	        {
				log.log( Priority.DEBUG, "Call message: Early exit - No messages in queue" );
	            return true;
	        }
			
			// get message off TOP of the queue 
			lMsg = (CacheMessage)mMessages.get(0);
			if(lMsg == null)
	        {
				log.log( Priority.DEBUG, "Call message: Early exit - Message is null" );
	            return true;
	        }
			
	        // Store message type
			lastMessageType = lMsg.getMessageKey();
	        lastContactResult = "sending " + lastMessageType + " message...";
			String inputLine = null;
		    
			// Generate link for message
			String link = getLink( lMsg );
			// Drops the one trailing "&" that getLink leaves after its last parameter.
			if( link != null && link.endsWith( "&" ))
			{
				link = link.substring( 0, link.length() - 1 );	
			}
			
			// Build connection
			URL externalCache = new URL( getCacheSyncURL() + link );
			
			log.log( Priority.DEBUG, "Call message: Sending: " + externalCache.toString() );
			
			// Set timeouts and establish connection before streaming begins.
			System.getProperties().setProperty("sun.net.client.defaultConnectTimeout", "5000"); // wait 5 seconds for a connection to be established
			System.getProperties().setProperty("sun.net.client.defaultReadTimeout", "5000"); // wait 5 seconds for data to be completly read
			
			log.log( Priority.DEBUG, "Connection and read timeout values set to 5 seconds" );
			
			URLConnection externalCacheConnection = externalCache.openConnection();
			externalCacheConnection.setConnectTimeout( 5000 );
			externalCacheConnection.setReadTimeout( 5000 );
			log.log( Priority.DEBUG, "Connection has been made" );
		    
			 // Stream output back from server and concatenate
			in = new BufferedReader(
					new InputStreamReader(externalCacheConnection.getInputStream()));
		    while ((inputLine = in.readLine()) != null)
		    {
		    	// Lines are rejoined with CRLF, so a non-empty result always ends in CRLF.
		    	lRet +=  inputLine + "\r\n";
		    }
		    
		    in.close(); //Completed
		    log.log( Priority.DEBUG, "Call message: message streamed." );
		 
			// If made it to here no errors
			
			// Set message to delivered
			lMsg.setDelivered( true );
			lMsg.setDeliveryDuration( System.currentTimeMillis() - starttime );
			lMsg.setResult( lRet);
			
			// Reset  because we were successful
			failureCount = 0;
			lastSent = System.currentTimeMillis();
			lastContactResult = lRet;
			
			// Remove first item from queue
			mMessages.remove( 0 );

			log.log( Priority.DEBUG, "Call message: message send completed" );
		}
		catch( Exception e )
		{
				log.log( Priority.DEBUG, "Failed call message: Exception: " + e.getMessage() );
				lastContactResult = e.getClass() + ": " + e.getMessage();
				// increment failure count
				failureCount++;
				lMsg.setDelivered( false );
				lMsg.setDeliveryDuration( System.currentTimeMillis() - starttime );
				lMsg.setResult( lastContactResult );
				yield();
				System.err.println("Cluster - " + e.getMessage() );
				// Returning false ends run()'s inner loop, so the retry waits for the one-second
				// sleep.
				return false;	
		}
		finally
		{
			// reset timeout values
			System.getProperties().setProperty("sun.net.client.defaultConnectTimeout", "-1");
			System.getProperties().setProperty("sun.net.client.defaultReadTimeout", "-1");
			log.log( Priority.DEBUG, "Connection and read timeouts disabled" );
			if( in != null )
			{
				try
				{
					in.close();
				}
				catch( Exception ce )
				{}
			}
		}
			
		return true;
	}

	public String getLastMessageType()
	{
		return lastMessageType;
	}
	
	public String getLastContactResult()
	{
		return lastContactResult;
	}
	
	/**
	 * Thread for each host to remove messages.
	 * @see java.lang.Runnable#run()
	 */
	public void run()
	{
		while( true )
		{
			boolean msgok = true; 
			// Drains the queue until a send fails, the queue empties, or failures reach the
			// maximum. Messages queued while inactive stay until the count is reset.
			while( msgok && getQueueLength() > 0 && isActive() )
			{
				msgok = callMessage();
			}
			
			try
			{
				// Take 1 second nap
				sleep( 1000 );
			}
			catch( Exception e )
			{}
		}

	}
	
}
