package com.renrevik.geneva.cache.cluster.messaging;

import com.renrevik.geneva.cache.cluster.ServerInfo;
import com.renrevik.geneva.cache.cluster.command.ServletCacheCommand;

import java.util.Iterator;
import java.util.List;

/**
 * <code>MessageSenderFactory</code> provides the active message sender.
 */
public class MessageSenderFactory
{
	/** Singleton Factory instance */
	protected static MessageSenderFactory instance = new MessageSenderFactory();
	
	/** Message Sender Helper */
	protected IMessageSender mMessagingHelper = null;
	
	/**
	 * Constructor 
	 */
	protected MessageSenderFactory()
	{
		try
		{
			// HTTP is the default sender. If loading fails, mMessagingHelper stays null until
			// setMessagingClass succeeds.
			String regClassName = "com.renrevik.geneva.cache.cluster.messaging.HTTPMessageSender";
			instantiateMessagingClass( regClassName );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Get instance of MessageSenderFactory
	 */
	public static MessageSenderFactory getInstance()
	{
		return instance;
	}
	
	/**
	 * Set the messaging class
	 */
	public void setMessagingClass( String pClassName ) throws Exception
	{
		instantiateMessagingClass( pClassName );
	}
	
	/**
	 * Instantiate IMessageSender
	 */
	protected void instantiateMessagingClass( String pClassName ) throws Exception
	{
		IMessageSender lMsgClass = null;
		// The class needs a public no-arg constructor and must implement IMessageSender. On any
		// failure the current sender is kept.
		Class cls = Class.forName( pClassName );
		lMsgClass = ( IMessageSender )cls.newInstance();

		// only set if no exception
		mMessagingHelper = lMsgClass;
	}
	
	/**
	 * Get the message sender which is active
	 * @return mMessagingHelper
	 */
	public IMessageSender getMessageSender()
	{
		return mMessagingHelper;
	}
	
	public void sendMessage( CacheMessage pMsg )
	{
		List lPeers = ServletCacheCommand.getPeerList();
		
		// see if there are any peers
			if( lPeers == null )
			{
				// A null list sends nothing, and so does an empty one, through the loop below.
				return;
			}
			
		Iterator it = lPeers.iterator();
		while( it.hasNext() ) 
		{
	     	ServerInfo server = ( ServerInfo ) it.next();
		     // send this op to each peer server
				sendMessage( server, ( CacheMessage )pMsg.clone() );
		}	
	}
	
	/**
	 * Send a message the specified server
	 * @param server
	 * @param pMsg
	 */
	public void sendMessage( ServerInfo server, CacheMessage pMsg )
	{
		// dont send to the local server
			if( server.isLocalServer() )
			{
				// The local server is skipped, so a message never goes back to its sender.
				return;
			}
			// send a msg
			getMessageSender().sendMessage( server, pMsg );
	}
	
}
