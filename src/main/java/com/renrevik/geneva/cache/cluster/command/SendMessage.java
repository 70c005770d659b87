package com.renrevik.geneva.cache.cluster.command;

import com.renrevik.geneva.cache.cluster.messaging.CacheMessage;
import com.renrevik.geneva.cache.cluster.messaging.MessageSenderFactory;
import com.renrevik.log4j.Category;

import java.util.Map;

/**
 * Command for the generic sending of various cache events. 
 * Messages are sent as objects of the 
 * {@link com.renrevik.geneva.cache.cluster.messaging.CacheMessage CacheMessage} type, 
 * built from the command parameters. 
 *
 * @see com.renrevik.geneva.cache.cluster.messaging.CacheMessage
 */
public class SendMessage extends ServletCacheCommand {
	/**
	 * Logger
	 */
    public Category log = Category.getInstance( SendMessage.class );
	
	/**
	 * Name of the message to send.
	 * @see com.renrevik.geneva.cache.cluster.messaging.CacheMessage
 	 */
	String mMessage = null;
	
	/**
	 * Name of the cache, if necessary
	 */
	String mCacheName = null;
	
	/**
	 * Key of the cache object, if necessary
	 */
	String mCacheKey = null;
	
	/**
	 * Value of the cache object, if necessary
	 */
	String mCacheValue = null;
	
	/**
	 * whether or not the message should be sent asynchronously
	 */
	boolean mAsync = false;
	
	/**
     * @see com.renrevik.command.base.ICommand#init(java.util.Map)
     */
	public void init(Map pParameters ) {
	    super.init( pParameters );
    }

	/**
	 * @see com.renrevik.command.base.ICommand#execute(java.lang.Object)
	 */
	public Object execute(Object args) throws Exception {
	    
        MessageSenderFactory.getInstance().sendMessage(new CacheMessage(mParameters));

        return null;
	}
}
