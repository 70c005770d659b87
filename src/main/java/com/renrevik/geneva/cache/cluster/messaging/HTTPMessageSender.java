package com.renrevik.geneva.cache.cluster.messaging;

import com.renrevik.geneva.cache.cluster.ServerInfo;

/**
 * <code>HTTPMessageSender</code> sends messages through the HTTP sender manager.
 */
public class HTTPMessageSender implements IMessageSender 
{

	/**
	 * Delegates to the shared manager and returns the same message object passed in.
	 */
	public CacheMessage sendMessage( ServerInfo pServer, CacheMessage pMsg )
	{
		return HTTPMessageSenderManager.getInstance().sendMessage( pServer, pMsg );
	}
}
