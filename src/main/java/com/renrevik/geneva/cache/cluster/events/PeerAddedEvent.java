package com.renrevik.geneva.cache.cluster.events;

import java.util.EventObject;

/**
 * <code>PeerAddedEvent</code> is fired when a peer is added.
 */
public class PeerAddedEvent extends EventObject
{
	/**
	 * Construct a <code>PeerAddedEvent</code>.
	 *
	 * @param source
	 */
	public PeerAddedEvent(Object source)
	{
		// EventObject rejects a null source with IllegalArgumentException, so a source is
		// required.
		super(source);
	}
}
