package com.renrevik.geneva.cache.cluster.messaging;

import com.renrevik.geneva.cache.cluster.ServerInfo;

/**
 * <code>IMessageSender</code> sends cache messages to a peer server.
 */
public interface IMessageSender
{
	
	/**
	 * The HTTP implementation returns the same object it was given.
	 */
	public CacheMessage sendMessage( ServerInfo pServer, CacheMessage pMsg );

}
